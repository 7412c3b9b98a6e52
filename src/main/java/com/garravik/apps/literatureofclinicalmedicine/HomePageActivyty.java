/*
 * Entry screen with two buttons. One goes straight to MainActivity and the other to LogInActivity;
 * either way this screen finishes, so Back from the next screen does not return here. Before the
 * layout is set, onCreate starts Umeng error reporting and online config, makes the shared Config,
 * and checks for updates unless the intent carries checkUpdate false. LogInActivity passes false
 * when it sends the user back here. onPause and onResume report the screen session to Umeng
 * analytics.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class HomePageActivyty extends FragmentActivity{
	private Button signUp;
	private Button justLook;
	private View.OnClickListener linstener;
	private Rect re;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		// This replaces the Config made by the application class, and both read the same
		// preferences file, so no saved value is lost by the swap.
		LiteratureOfClinicalMedicineApp.config = new Config(
				getApplicationContext());
		// A normal launch has no extra and so checks for updates. A return from login passes false
		// so the check does not run twice.
		if (getIntent().getBooleanExtra("checkUpdate", true)) {
			UmengUpdateAgent.update(this);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);
		linstener = new UserOperationLinstener();
		justLook = (Button) findViewById(R.id.activity_homepage_just_look);
		signUp = (Button) findViewById(R.id.activity_homepage_sign_up);
		signUp.setOnClickListener(linstener);
		justLook.setOnClickListener(linstener);

	}
	
	
		@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}


	private class UserOperationLinstener implements OnClickListener {
			
				@Override
				public void onClick(View v) {
					Intent intent;
					switch (v.getId()) {
					case R.id.activity_homepage_just_look:
						intent =new Intent(HomePageActivyty.this
								.getApplicationContext(), MainActivity.class);
						HomePageActivyty.this.startActivity(intent);
						// Finishing after the start removes this screen from the back stack.
						HomePageActivyty.this.finish();
						break;
					case R.id.activity_homepage_sign_up:
						intent = new Intent(HomePageActivyty.this
								.getApplicationContext(), LogInActivity.class);
						HomePageActivyty.this.startActivity(intent);
						HomePageActivyty.this.finish();
						break;
					default:
						break;
					}
				}
			}
}
