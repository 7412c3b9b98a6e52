/*
 * Registration form. Submitting runs inputCheck, which stops at the first bad field with a toast.
 * If no request is in flight, the field values are posted to the registration endpoint and a
 * progress dialog is shown. The reply's integer "success" code is sent directly as the handler
 * message code. MyHandler closes the dialog and shows a toast per code, finishing the activity on
 * 255. The `request` field serves as the in-flight guard: it is set on submit and cleared in both
 * callbacks.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garmelin.tools.InputCheck;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequestTask;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class SignUpActivity extends Activity{

	private EditText userName;
	private EditText passWord;
	private EditText rePassWord;
	private EditText e_mail;
	private EditText telPhoen;
	private EditText showName;
	private EditText hospital;
	private EditText department;
	private Button signUp;
	private Button back;
	
	private CheckBox tearmOfService;
	private CheckBox cb1;
	
	
	private MyHandler handler;
	/**
	 * Null means no registration is in flight; a non-null value makes further submit taps do
	 * nothing.
	 */
	private HttpRequestTask request = null;
	/**
	 * 0 is posted locally for transport or parse failures. 252 to 255 are the server's "success"
	 * values, used unchanged as message codes; for example a reply of 253 shows the e-mail-taken
	 * toast.
	 */
	public static final int REQUEST_CODE_NET_ERROR = 0;
	public static final int REQUEST_CODE_USERNAME_AND_E_MAIL_ERROR = 252;
	public static final int REQUEST_CODE_E_MAIL_ERROR = 253;
	public static final int REQUEST_CODE_USERNAME_ERROR = 254;
	public static final int REQUEST_CODE_SUCCESS = 255;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout includes the title views itself, so plain findViewById finds them.
		setContentView(R.layout.activity_sign_up);
		back = (Button)findViewById(R.id.activity_all_tittle_leftbutton);
		back.setBackgroundResource(R.drawable.back_button);
		findViewById(R.id.activity_all_tittle_right_button).setVisibility(View.GONE);
		TextView tv = (TextView)findViewById(R.id.activity_all_title);
		tv.setText(getResources().getString(R.string.sign_up));
		
		userName = (EditText)findViewById(R.id.activity_sign_up_username);
		passWord = (EditText)findViewById(R.id.activity_sign_up_password);
		rePassWord = (EditText)findViewById(R.id.activity_sign_up_username_repassword);
		e_mail = (EditText)findViewById(R.id.activity_sign_up_username_e_mail);
		telPhoen = (EditText)findViewById(R.id.activity_sign_up_telphone);
		showName = (EditText)findViewById(R.id.activity_sign_up_show_name);
		hospital = (EditText)findViewById(R.id.activity_sign_up_hospital);
		department = (EditText)findViewById(R.id.activity_sign_up_department);
		tearmOfService = (CheckBox)findViewById(R.id.activity_sign_up_terms_of_service_checkbox);
		signUp = (Button)findViewById(R.id.activity_sign_up_ok_button1);
		// One listener serves the back button, the terms text and the submit button, dispatching
		// on the view id.
		UserOpertionLinstener linstener = new UserOpertionLinstener();
		findViewById(R.id.activity_sign_up_terms_of_service_textview).setOnClickListener(linstener);
		signUp.setOnClickListener(linstener);
		back.setOnClickListener(linstener);
		handler = new MyHandler();
	}
	
	//用户相关操作的点击监听
	private class UserOpertionLinstener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_all_tittle_leftbutton:
				finish();
				break;
			case R.id.activity_sign_up_terms_of_service_textview:
				// Opens AboutInformationActivity with the "title" and "url" extras so the terms
				// page is shown there.
				Intent intent = new Intent(getApplicationContext(),AboutInformationActivity.class);
				intent.putExtra("title", "服务条款");
				intent.putExtra("url", "http://service.example/html/service.html");
				startActivity(intent);
				break;
			case R.id.activity_sign_up_ok_button1:
				// Validation runs first, so its toasts appear even while a request is in flight;
				// only the send is blocked.
				if(inputCheck() && request==null){
					  showDialog(0);
						request = new HttpRequestTask();
						request.setListener(new HttpRequestTask.onRequestFinishedListener(){

							@Override
							public void onRequestSuccess() {
								// 服务器返回的success码即为handler的消息码
								try {
									// A code that matches no case falls to the handler's default,
									// which only closes the dialog.
									handler.sendEmptyMessage(JSON.parseObject(request.getResult()).getInteger("success"));
								} catch (Exception e) {
									// a reply that is not the expected JSON counts as a network error
									handler.sendEmptyMessage(REQUEST_CODE_NET_ERROR);
								}
								// Cleared after the result has been read, which allows a new
								// submission once this one has been answered.
								request = null;
							}
							@Override
							public void onRequestFiled() {
								handler.sendEmptyMessage(REQUEST_CODE_NET_ERROR);
								request = null;
							}
						});
						// The repeated password and the checkbox are only checked locally and are
						// never sent.
						Map<String, String> params = new HashMap<String, String>();
						params.put("user_name", userName.getText().toString());
						params.put("user_pass", passWord.getText().toString());
						params.put("user_email", e_mail.getText().toString());
						params.put("user_phone", telPhoen.getText().toString());
						params.put("user_nice", showName.getText().toString());
						params.put("hospital", hospital.getText().toString());
						params.put("department", department.getText().toString());
					
						request.sentRequest(1, getResources().getString(R.string.hostURL)+"user/registration.php", params, "utf-8");
				}
				break;

			default:
				break;
			}
		}
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 0:
			View v = LayoutInflater.from(this).inflate(R.layout.dialog_log_in, null);
			TextView message = (TextView)v.findViewById(R.id.dialog_log_ig_message);
			message.setText("提交中，请稍后。。。");
			builder.setView(v);
			break;

		default:
			break;
		}
		return builder.create();
	}
	
	//输入信息的合法性检查
	private boolean inputCheck(){
		// Checks in order: non-blank user name, password length 6 to 12, matching repeat, e-mail
		// pattern, phone pattern, non-blank nickname, accepted terms. Hospital and department are
		// not checked and may be empty.
		if(userName.getText().toString().trim().length()<1)
		{
			Toast.makeText(getApplicationContext(), "请输入用户名", Toast.LENGTH_SHORT).show();
			return false;
		}
		else
		{
			if(!InputCheck.checkLength(passWord.getText().toString(), 6, 12))
			{
				Toast.makeText(getApplicationContext(), "密码英文6-12位的数字/字母", Toast.LENGTH_SHORT).show();
				return false;
			}
			else
			{
				if(!InputCheck.checkEqual(passWord.getText().toString(),(rePassWord.getText().toString())))
				{
					Toast.makeText(getApplicationContext(), "重复密码不正确", Toast.LENGTH_SHORT).show();
					return false;
				}
				else
				{
					// The local part is alphanumeric, or starts and ends alphanumeric with _ . -
					// allowed between. One or more dot-ended domain labels follow, then a
					// two-letter ending or one of the listed words.
					if(!InputCheck.check(e_mail.getText().toString(), "^(([0-9a-zA-Z]+)|([0-9a-zA-Z]+[_.0-9a-zA-Z-]*[0-9a-zA-Z]+))@([a-zA-Z0-9-]+[.])+([a-zA-Z]{2}|net|com|gov|mil|org|edu|int)$")){
						Toast.makeText(getApplicationContext(), "请输入正确的E_mail地址", Toast.LENGTH_SHORT).show();
						return false;
					}
					else if(!InputCheck.check(telPhoen.getText().toString(), "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$")){
						Toast.makeText(getApplicationContext(), "请输入正确的手机号吗", Toast.LENGTH_SHORT).show();
						return false;
					}
					else
					{
						if(showName.getText().toString().trim().length()<1)
						{
							Toast.makeText(getApplicationContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
							return false;
						}
						else
						{
							// The terms checkbox is checked last, so its toast shows only once
							// every field is valid.
							if(!tearmOfService.isChecked())
							{
								Toast.makeText(getApplicationContext(), "请阅读并同意服务条款", Toast.LENGTH_SHORT).show();
								return false;
							}
						}
					}
				}
			}
		}
		return true;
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
	
	//处理请求结果
	private class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// Every code, including unknown ones, closes the progress dialog first; the exception
			// dismissDialog throws when no dialog was shown is swallowed.
			try {
				dismissDialog(0);
			} catch (Exception e) {
				}
			
			switch (msg.what) {
			case REQUEST_CODE_SUCCESS: //注册成功
				Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
				// Only a successful registration closes the form; every other code keeps the input
				// for another try.
				finish();
				break;
			// Covers both a failed request and a reply that was not JSON with an integer
			// "success".
			case REQUEST_CODE_NET_ERROR: //网络错误
				Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
				break;
			case REQUEST_CODE_USERNAME_AND_E_MAIL_ERROR: //邮箱和用户名重复
				Toast.makeText(getApplicationContext(), "用户名重复,该邮箱已被注册", Toast.LENGTH_SHORT).show();
				break;
			case REQUEST_CODE_E_MAIL_ERROR : //邮箱重复
				Toast.makeText(getApplicationContext(), "该邮箱已被注册", Toast.LENGTH_SHORT).show();
				break;
			case REQUEST_CODE_USERNAME_ERROR: //用户名重复
				Toast.makeText(getApplicationContext(), "用户名重复", Toast.LENGTH_SHORT).show();
				break;

			// Any other code gets no toast; only the dialog is closed.
			default:
				break;
			}
			
		}
		
	}
}
