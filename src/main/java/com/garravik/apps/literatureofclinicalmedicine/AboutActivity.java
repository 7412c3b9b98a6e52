/*
 * Shows the about screen under a shared custom title bar: its left button closes the screen and
 * its right button is hidden. One listener serves six rows. Two of them open
 * AboutInformationActivity, passing a page title and address as the title and url extras. The
 * other four only show a toast.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class AboutActivity extends Activity {
	private Button leftButton;
	private TextView title;
	private UserOpertionLinstener linstener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title feature has to be requested before setContentView, and the title layout
		// can only be installed after it. This order is what lets getWindow().findViewById reach
		// the title bar views below.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_about);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_all_title);
		leftButton = (Button) getWindow().findViewById(
				R.id.activity_all_tittle_leftbutton);
		leftButton.setBackgroundResource(R.drawable.back_button);
		title = (TextView) getWindow().findViewById(R.id.activity_all_title);
		title.setText("关于我们");
		// A single listener is shared by every row and tells them apart by view id in onClick, so
		// a new row needs both a registration here and a case there.
		linstener = new UserOpertionLinstener();
		getWindow().findViewById(R.id.activity_all_tittle_right_button)
				.setVisibility(View.GONE);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		findViewById(R.id.activity_about_contact_us).setOnClickListener(
				linstener);
		findViewById(R.id.activity_about_feed_back).setOnClickListener(
				linstener);
		findViewById(R.id.activity_about_give_us_support).setOnClickListener(
				linstener);
		findViewById(R.id.activity_about_opterion_help).setOnClickListener(
				linstener);
		findViewById(R.id.activity_about_terms_of_service).setOnClickListener(
				linstener);
		findViewById(R.id.activity_about_us).setOnClickListener(linstener);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Routes row clicks by view id. Only terms of service and about us have cases; contact,
	 * feedback, support and help fall to default and just show a toast.
	 */
	private class UserOpertionLinstener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.activity_about_terms_of_service:
				// The intent is built from the application context but started through this
				// activity, so it opens in the current task without extra flags.
				intent = new Intent(AboutActivity.this.getApplicationContext(),
						AboutInformationActivity.class);
				intent.putExtra("title", "服务条款");
				intent.putExtra("url",
						"http://www.app-host.example/html/service.html");
				AboutActivity.this.startActivity(intent);
				break;
			case R.id.activity_about_us:
				intent = new Intent(AboutActivity.this.getApplicationContext(),
						AboutInformationActivity.class);
				intent.putExtra("title", "关于我们");
				intent.putExtra("url",
						"http://www.app-host.example/html/about.html");
				AboutActivity.this.startActivity(intent);
				break;
			default:
				Toast.makeText(getApplicationContext(), "功能暂未开放", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}
}
