/*
 * Login screen. It checks that both fields are filled, saves the typed name as the remembered
 * account, and posts the name and password to the login path under the hostURL string through
 * HttpRequestTask. The request callbacks do no UI work themselves and only send one of the three
 * message codes to MyHandler. MyHandler dismisses progress dialog 0, then shows an error toast, or
 * on success stores the password and session id in the application's static fields and leaves the
 * screen. Back, from the key or the title button, restarts HomePageActivyty with checkUpdate false
 * instead of just finishing.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garravik.apps.literatureofclinicalmedicine.bean.UserInfor;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequestTask;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequestTask.onRequestFinishedListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class LogInActivity extends Activity {
	private EditText userName;
	private EditText passWord;
	private Button okButton;
	private Button cancleButton;
	private Button back;
	private View.OnClickListener linstener;
	private HttpRequestTask request;
	private Handler handler;

	/**
	 * Message codes sent from the request callbacks to MyHandler; the three values only need to be
	 * distinct.
	 */
	public static final int LOG_IN_SUCCESS = 0;
	public static final int LOG_IN_FILED = 1;
	public static final int LOG_IN_PASSWORD_ERROR = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_in);
		linstener = new UserOperationLinstener();
		// No custom title feature is requested here, so the title bar views are looked up in the
		// content layout, which must contain those ids.
		back = (Button) findViewById(R.id.activity_all_tittle_leftbutton);
		back.setBackgroundResource(R.drawable.back_button);
		((TextView) findViewById(R.id.activity_all_title)).setText("用户登陆");
		findViewById(R.id.activity_all_tittle_right_button).setVisibility(
				View.GONE);
		userName = (EditText) findViewById(R.id.activity_log_in_username_edittext);
		passWord = (EditText) findViewById(R.id.activity_log_in_password_edittext2);
		okButton = (Button) findViewById(R.id.activity_log_in_ok_button1);
		cancleButton = (Button) findViewById(R.id.activity_log_in_sign_up_button1);
		findViewById(R.id.activity_log_in_sign_up_forgetpassword)
				.setOnClickListener(linstener);
		okButton.setOnClickListener(linstener);
		cancleButton.setOnClickListener(linstener);
		back.setOnClickListener(linstener);
		// Prefills the account saved by the last login attempt. config must already be set by the
		// application class or HomePageActivyty, or this call fails.
		userName.setText(LiteratureOfClinicalMedicineApp.config
				.getUserAccount());
		// Made on the UI thread, so every message is handled there and MyHandler may touch views
		// and dialogs.
		handler = new MyHandler();
	}

	/**
	 * Dialog 0 is the progress dialog from the login dialog layout, shown for each attempt and
	 * dismissed by MyHandler. Other ids give an empty dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Builder builder = new Builder(this);
		switch (id) {
		case 0:
			View v = LayoutInflater.from(this).inflate(
					R.layout.dialog_log_in, null);
			builder.setView(v);
			break;
		default:
			break;
		}
		return builder.create();
	}

	/**
	 * Every Back event is consumed: the key-down is swallowed, and on key-up the home screen is
	 * started without an update check and this one finished. Other keys get the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_UP) {
				Intent intent = new Intent(getApplicationContext(),
						HomePageActivyty.class);
				intent.putExtra("checkUpdate", false);
				startActivity(intent);
				finish();
			}
			break;
		default:
			result = super.dispatchKeyEvent(event);
			break;
		}
		return result;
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


	/**
	 * Trimming is only for the emptiness test. The values sent are untrimmed, so a name typed with
	 * surrounding spaces passes and is sent with them.
	 */
	private boolean checkInput() {
		if (userName.getText().toString().trim().length() < 1) {
			Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (passWord.getText().toString().trim().length() < 1) {
			Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent for a network failure or for a reply that is not the expected JSON.
			case LOG_IN_FILED:
				try {
					dismissDialog(0);
				} catch (Exception e) {
					// the dialog may not be showing
				}
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				break;
			case LOG_IN_SUCCESS:
				// Recreates the user holder if it was cleared, so the password store below cannot
				// hit a null.
				if (LiteratureOfClinicalMedicineApp.userInfor == null) {
					LiteratureOfClinicalMedicineApp.userInfor = new UserInfor();
				}
				// The password is kept in memory because ResetPassWordActivity checks the old
				// password against it.
				LiteratureOfClinicalMedicineApp.userInfor.password = passWord
						.getText().toString();
				// request still points to the task that just reported, so this is the session id
				// of this login.
				LiteratureOfClinicalMedicineApp.SESSID = request.getSessid();
				// new defaults to true, so an ordinary login opens MainActivity with userID 1. A
				// caller that passes false only returns to the screen beneath; both paths finish
				// this screen below.
				if (getIntent().getBooleanExtra("new", true)) {
					Intent intent = new Intent(getApplicationContext(),
							MainActivity.class);
					intent.putExtra("userID", 1);
					startActivity(intent);
				}else {
					LogInActivity.this.finish();
				}
				try {
					dismissDialog(0);
				} catch (Exception e) {
					// the dialog may not be showing
				}
				LogInActivity.this.finish();
				break;
			// The server answered, but its success value was not 1.
			case LOG_IN_PASSWORD_ERROR:
				try {
					dismissDialog(0);
				} catch (Exception e) {
					// the dialog may not be showing
				}
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.username_or_passeord_error),Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	}

	private class UserOperationLinstener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			// The dialog is shown before the request starts so it is already up when a callback
			// dismisses it. The name is remembered even if the login then fails.
			case R.id.activity_log_in_ok_button1:
				if (checkInput()) {
					showDialog(0);
					LiteratureOfClinicalMedicineApp.config
							.setUserAccount(userName.getText().toString());
					// A new task is made for each tap and the field overwritten, so the success
					// branch reads the session id of the latest task.
					request = new HttpRequestTask();
					request
							.setListener(new onRequestFinishedListener() {

								@Override
								public void onRequestSuccess() {
									System.out.println(request.getResult());
									String result = request.getResult();
									try {
										JSONObject json = JSON.parseObject(result);
										// A success value of 1 means logged in and any other
										// number means a wrong name or password. A missing key
										// makes getInteger give null and the unboxing throw, and
										// unparsable text throws in parseObject; both land in the
										// catch as a failure.
										if (json.getInteger("success") == 1) {
											handler
													.sendEmptyMessage(LOG_IN_SUCCESS);
										} else {
											handler
													.sendEmptyMessage(LOG_IN_PASSWORD_ERROR);
										}
									} catch (Exception e) {
										// a reply that is not the expected JSON counts as failed
										handler.sendEmptyMessage(LOG_IN_FILED);
									}
								}

								@Override
								public void onRequestFiled() {
									Log.i("LOG_IN", "filed");
									handler.sendEmptyMessage(LOG_IN_FILED);
								}
							});
					Map<String, String> params = new HashMap<String, String>();
					params.put("username", userName.getText().toString());
					params.put("password", passWord.getText().toString());
					// The parameters and charset name go to HttpRequestTask, which reports back
					// only through the listener set above.
					request
							.sentRequest(
									1,
									getResources().getString(R.string.hostURL)
											+ "user/user_enter.php", params,
									"utf-8");
				}
				break;
			// Same route as the Back key, so both ways out return to the home screen without a
			// second update check.
			case R.id.activity_all_tittle_leftbutton:
				intent = new Intent(getApplicationContext(),
						HomePageActivyty.class);
				intent.putExtra("checkUpdate", false);
				LogInActivity.this.finish();
				startActivity(intent);
				break;
			// Sign-up opens on top without finishing this screen, so Back from it comes back here.
			case R.id.activity_log_in_sign_up_button1:
				intent = new Intent(getApplicationContext(), SignUpActivity.class);
				startActivity(intent);
				break;
			case R.id.activity_log_in_sign_up_forgetpassword:
				Toast.makeText(getApplicationContext(), "功能暂未开放", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
