/*
 * Changes the logged-in user's password. On OK it checks that the new password is not blank, that
 * it matches the repeat field, and that the old one equals the password LogInActivity kept in
 * memory; only then does it show progress dialog 0 and post the new password to the reset path
 * under hostURL. The request callbacks send 0 for a reply or 1 for a network failure to MyHandler.
 * MyHandler parses the reply, reports the outcome by toast and clears request. While request is
 * set, taps on OK are ignored, so the field also marks a change in progress.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequestTask;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequestTask.onRequestFinishedListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ResetPassWordActivity extends Activity {
	private EditText oldPassWrod;
	private EditText newPassWord;
	private EditText reNewPassWord;
	private Button leftButton;
	private UserOpertionLinstener linstener;
	private Button rightButton;
	private Button okButton;
	private HttpRequestTask request;
	private MyHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as the custom title feature requires; the title layout
		// and its views are set up after the content.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_reset_password);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_all_title);
		leftButton = (Button) getWindow().findViewById(
				R.id.activity_all_tittle_leftbutton);
		((TextView) getWindow().findViewById(R.id.activity_all_title))
				.setText("修改密码");
		getWindow().findViewById(R.id.activity_all_tittle_right_button)
				.setVisibility(View.GONE);
		leftButton.setBackgroundResource(R.drawable.back_button);
		linstener = new UserOpertionLinstener();
		leftButton.setOnClickListener(linstener);
		oldPassWrod = (EditText) findViewById(R.id.activity_reset_password_old_password);
		newPassWord = (EditText) findViewById(R.id.activity_reset_password_new_password);
		reNewPassWord = (EditText) findViewById(R.id.activity_reset_password_re_new_password);
		okButton = (Button) findViewById(R.id.activity_user_reset_password_ok_button);
		okButton.setOnClickListener(linstener);
		// Made on the UI thread, so the handler can safely show toasts and dismiss the dialog.
		handler = new MyHandler();
	}

	/**
	 * Dialog 0 is the progress dialog shown while a change request runs. Other ids give an empty
	 * dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Builder builder = new Builder(this);
		switch (id) {
		case 0:
			View v = LayoutInflater.from(this).inflate(
					R.layout.dialog_in_progress, null);
			((TextView) v.findViewById(R.id.dialog_in_progress_message))
					.setText("操作中。。。");
			builder.setView(v);
			break;
		default:
			break;
		}
		return builder.create();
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


	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A reply arrived. A success value of 1 means changed, and the new password replaces
			// the in-memory copy, so a later change checks against it. A null or unparsable
			// result, or a missing success key, throws and goes to the catch.
			case 0:
				try {
					JSONObject json = JSON.parseObject(request.getResult());
					if (json.getInteger("success") == 1) {
						LiteratureOfClinicalMedicineApp.userInfor.password = newPassWord
								.getText().toString();
						Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT)
								.show();
					}
					dismissDialog(0);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "位置错误", Toast.LENGTH_SHORT).show();
					try {
						dismissDialog(0);
					} catch (Exception e1) {
						// the dialog may not be showing
					}
				}
				// Clearing request lets OK start a new attempt. Both outcomes must do this, or
				// every later tap would be ignored.
				request = null;
				break;
			case 1:
				try {
					dismissDialog(0);
				} catch (Exception e) {
					// the dialog may not be showing
				}
				Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
				request = null;
				break;
			default:
				break;
			}
		}

	}

	public class UserOpertionLinstener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_all_tittle_leftbutton:
				ResetPassWordActivity.this.finish();
				break;
			case R.id.activity_user_reset_password_ok_button:
				// A non-null request means one is already in flight, so repeat taps do nothing.
				if (request == null) {
					// Only the new password is tested for blank. A whitespace-only value counts as
					// blank, but any other value is sent untrimmed.
					if (newPassWord.getText().toString().trim().length() == 0) {
						Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					// Exact comparison, so a difference in case or spacing counts as a mismatch.
					if (newPassWord.getText().toString().equals(
							reNewPassWord.getText().toString())) {
						// The old password is checked only against the value saved at login,
						// without a server call. A mismatch stops here and sends nothing.
						if (LiteratureOfClinicalMedicineApp.userInfor.password
								.equals(oldPassWrod.getText().toString())) {
							request = new HttpRequestTask();
							request
									.setListener(new onRequestFinishedListener() {

										@Override
										public void onRequestSuccess() {
											handler
													.sendEmptyMessage(0);
										}

										@Override
										public void onRequestFiled() {
											handler.sendEmptyMessage(1);
										}
									});
							// Only the new password goes into the request parameters.
							Map<String, String> params = new HashMap<String, String>();
							params.put("password", newPassWord.getText()
									.toString());
							// request was assigned just above, so a second tap while the dialog is
							// up is already ignored.
							showDialog(0);
							request
									.sentRequest(
											1,
											getResources().getString(
													R.string.hostURL)
													+ "user/resetpwd.php",
											params, "utf-8");
						} else {
							Toast.makeText(getApplicationContext(), "旧密码不正确",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "重复密码不一致", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			default:
				break;
			}
		}

	}
}
