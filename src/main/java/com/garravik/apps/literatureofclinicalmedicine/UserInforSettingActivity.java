/*
 * Lets the signed-in user view and edit their profile details. On create it asks the server for
 * the current profile while a loading dialog is shown. The network callback posts a message code
 * to MyHandler, which runs on the main thread. The handler fills the fields from the JSON reply
 * and clears the request field. Pressing OK validates the input and then sends the edited fields
 * to the server under a second dialog, and the handler reports the outcome in a toast. The two
 * request fields also act as in-flight flags: while setInforRequest is non-null, another submit is
 * blocked.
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmelin.tools.InputCheck;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequestTask;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UserInforSettingActivity extends Activity{
	/**
	 * Message codes posted by the request callbacks and switched on in MyHandler.handleMessage.
	 * The fetch codes (0 and 2) close dialog 0, and the save codes (1 and 3) close dialog 1.
	 */
	public static final int ACTION_REQUEST_USER_INFOR_SUCCESS = 0;
	public static final int ACTION_REQUEST_SET_USER_INFOR_SUCCESS = 1;
	public static final int ACTION_REQUEST_USER_INFOR_FAILED = 2;
	public static final int ACTION_REQUEST_SET_USER_INFOR_FAILED = 3;

	
	private UserOpertionalLinstener opertionLinstener;
	private Button leftButton;
	private Button rightButton;
	private EditText userName;
	private EditText showName;
	private EditText eMail;
	private EditText telPhone;
	private EditText hospital;
	private EditText department;
	private Button okBtton;
	
	
	/**
	 * Non-null while a fetch or save is outstanding. The handler reads the reply from it and then
	 * sets it back to null.
	 */
	private HttpRequestTask getInforRequest;
	private HttpRequestTask setInforRequest;
	private MyHandler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature throws if it is called after setContentView, and setFeatureInt must
		// come after the content is set, so these three calls have to stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_user_infor_setting);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_all_title);
		this.leftButton = (Button) this.getWindow().findViewById(R.id.activity_all_tittle_leftbutton);
		this.leftButton.setBackgroundResource(R.drawable.back_button);
		this.rightButton = (Button) this.getWindow().findViewById(R.id.activity_all_tittle_right_button);
		this.rightButton.setBackgroundResource(R.drawable.reset_password_button);
		((TextView)this.getWindow().findViewById(R.id.activity_all_title)).setText("修改用户信息");
		// One listener serves the back, reset-password and OK buttons, and tells them apart by
		// view id.
		opertionLinstener = new UserOpertionalLinstener();
		leftButton.setOnClickListener(opertionLinstener);
		rightButton.setOnClickListener(opertionLinstener);
		userName = (EditText) this.findViewById(R.id.activity_user_infor_account);
		showName = (EditText) this.findViewById(R.id.activity_user_infor_setting_show_name);
		eMail = (EditText) this.findViewById(R.id.activity_user_infor_setting_e_mail);
		telPhone = (EditText) this.findViewById(R.id.activity_user_infor_setting_telphone);
		hospital = (EditText) this.findViewById(R.id.activity_user_infor_setting_hospital);
		department = (EditText) this.findViewById(R.id.activity_user_infor_setting_department);
		okBtton = (Button)this.findViewById(R.id.activity_user_infor_setting_ok_button);
		okBtton.setOnClickListener(opertionLinstener);
		getInforRequest = new HttpRequestTask();
		handler = new MyHandler();
		// The callbacks only post message codes, so the views are touched on the thread that built
		// the handler, which is the main thread because it is created in onCreate.
		getInforRequest.setListener(new HttpRequestTask.onRequestFinishedListener() {
			
			@Override
			public void onRequestSuccess() {
				if(getInforRequest!=null)
				handler.sendEmptyMessage(ACTION_REQUEST_USER_INFOR_SUCCESS);
			}
			
			@Override
			public void onRequestFiled() {
				handler.sendEmptyMessage(ACTION_REQUEST_USER_INFOR_FAILED);
			}
		});
		// Dialog 0 stays up until the handler receives either fetch result. The fetch is sent with
		// no parameters.
		this.showDialog(0);
		getInforRequest.sentRequest(0, this.getResources().getString(R.string.hostURL)+"user/user_infor_read.php", null, "utf-8");
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 0 and 1 share one progress layout and differ only in their message text; any other
		// id yields an empty dialog. After the first showDialog, the framework keeps the built
		// dialog per id.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout;
		switch (id) {
		case 0:
			layout = LayoutInflater.from(this).inflate(R.layout.dialog_in_progress, null);
			((TextView)layout.findViewById(R.id.dialog_in_progress_message)).setText("载入中。。。");
			builder.setView(layout);
			break;
		case 1:
			layout = LayoutInflater.from(this).inflate(R.layout.dialog_in_progress, null);
			((TextView)layout.findViewById(R.id.dialog_in_progress_message)).setText("操作中。。。");
			builder.setView(layout);
			break;
		default:
			break;
		}
		return builder.create();
	}
	

	private class UserOpertionalLinstener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_all_tittle_leftbutton:
				UserInforSettingActivity.this.finish();
				break;
			case R.id.activity_all_tittle_right_button:
				Intent intent = new Intent(getApplicationContext(), ResetPassWordActivity.class);
				UserInforSettingActivity.this.startActivity(intent);
				break;
			case R.id.activity_user_infor_setting_ok_button:
				// A submit needs valid input and no save already in flight. A second tap while
				// setInforRequest exists is ignored until the handler clears it.
				if(inputCheck()&&setInforRequest==null){
					UserInforSettingActivity.this.showDialog(1);
					setInforRequest = new HttpRequestTask();
					setInforRequest.setListener(new HttpRequestTask.onRequestFinishedListener() {
						
						@Override
						public void onRequestSuccess() {
							if(setInforRequest!=null)
							handler.sendEmptyMessage(ACTION_REQUEST_SET_USER_INFOR_SUCCESS);
						}
						
						@Override
						public void onRequestFiled() {
							handler.sendEmptyMessage(ACTION_REQUEST_SET_USER_INFOR_FAILED);
							System.out.println("filed");
						}
					});
					// The form fields become request parameters under these keys; the account
					// field is not sent.
					Map<String , String> params = new HashMap<String, String>();
					params.put("user_nice", showName.getText().toString());
					params.put("user_phone", telPhone.getText().toString());
					params.put("user_email", eMail.getText().toString());
					params.put("hospital", hospital.getText().toString());
					params.put("department", department.getText().toString());
					setInforRequest.sentRequest(1, UserInforSettingActivity.this.getResources().getString(R.string.hostURL)+"user/user_infor_setting.php", params, "utf-8");
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	
	
	
	/**
	 * The checks run in order and stop at the first failure, so only one toast appears: first the
	 * e-mail pattern, then the mobile pattern (13 plus any digit, 15 plus any digit but 4, or 18
	 * plus 0 or 5-9, followed by eight digits), then a nickname that is non-blank after trimming.
	 * For example, a valid e-mail and phone with nickname "  " trims to length 0 and fails the
	 * third check.
	 */
	private boolean inputCheck(){
		boolean passed = true;
		if(!InputCheck.check(eMail.getText().toString(), "^(([0-9a-zA-Z]+)|([0-9a-zA-Z]+[_.0-9a-zA-Z-]*[0-9a-zA-Z]+))@([a-zA-Z0-9-]+[.])+([a-zA-Z]{2}|net|com|gov|mil|org|edu|int)$")){
			Toast.makeText(getApplicationContext(), "请输入正确的E_mail地址", Toast.LENGTH_SHORT).show();
			passed = false;
		}else if(!InputCheck.check(telPhone.getText().toString(), "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$")){
			Toast.makeText(getApplicationContext(), "请输入正确的手机号吗", Toast.LENGTH_SHORT).show();
			passed = false;
		}else if(showName.getText().toString().trim().length()<1){
			Toast.makeText(getApplicationContext(), "请输入昵称", Toast.LENGTH_SHORT).show();
			passed = false;
		}
		
		return passed;
	}
	
	
	/**
	 * Runs on the main thread and handles every reply: it closes the matching progress dialog,
	 * parses the JSON held by the finished request and resets that request field.
	 */
	private class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_REQUEST_USER_INFOR_SUCCESS:
				// dismissDialog throws when no dialog with that id has been shown, so its failures
				// are swallowed here and in the cases below.
				try {
					UserInforSettingActivity.this.dismissDialog(0);
				} catch (Exception e) {
				}
				JSONObject jsonobj= JSON.parseObject(getInforRequest.getResult());
				// Only a reply whose success field is 1 fills the form, from its content object.
				// Otherwise the fields stay as they were, and getInforRequest is cleared either
				// way.
				if(jsonobj.getInteger("success")==1){
					jsonobj = jsonobj.getJSONObject("content");
					userName.setText(jsonobj.getString("user_name"));
					showName.setText(jsonobj.getString("niecname"));
					eMail.setText(jsonobj.getString("email"));
					telPhone.setText(jsonobj.getString("phone"));
					hospital.setText(jsonobj.getString("hospital"));
					department.setText(jsonobj.getString("department"));
				}
				getInforRequest =null;
				break;
			case ACTION_REQUEST_SET_USER_INFOR_SUCCESS:
				try {
					UserInforSettingActivity.this.dismissDialog(1);
				} catch (Exception e) {
				}
				// Nulling setInforRequest after the result is read reopens the submit path behind
				// the OK button.
				if(setInforRequest!=null){
					jsonobj = JSON.parseObject(setInforRequest.getResult());
					if(jsonobj.getInteger("success")==1){
						Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
					}
					setInforRequest = null;
				}
				break;
			case ACTION_REQUEST_USER_INFOR_FAILED:
				Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
				try {
					UserInforSettingActivity.this.dismissDialog(0);
				} catch (Exception e) {
				}
				break;
			// Clearing the field lets the user retry the save after a network failure.
			case ACTION_REQUEST_SET_USER_INFOR_FAILED:
				try {
					UserInforSettingActivity.this.dismissDialog(1);
				} catch (Exception e) {
				}
				setInforRequest = null;
				Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call below so the analytics library can time this screen's
		// session.
		MobclickAgent.onPause(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
	}
	
	
}
