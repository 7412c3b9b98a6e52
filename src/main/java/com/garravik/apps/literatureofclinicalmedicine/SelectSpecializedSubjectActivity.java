/*
 * Loads the subject list from the server, lets the user tick any subjects, and sends the ticked
 * type ids back to the server. onCreate sends the list request straight away behind progress
 * dialog 0, and MyHandler turns the reply into subjectList and hands it to the adapter. Row
 * clicks, row checkboxes and the select-all title checkbox all edit the checked flag on
 * subjectList entries and set changed, which also swaps the left button's image to a save icon.
 * The left button then either sends the save request behind dialog 1 or, if nothing changed,
 * closes the screen. A successful save clears changed again.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garravik.apps.literatureofclinicalmedicine.adapter.SubjectSelectListAdapter;
import com.garravik.apps.literatureofclinicalmedicine.bean.SubjectInfo;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequestTask;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择专科
 */
public class SelectSpecializedSubjectActivity extends Activity {

	/**
	 * Codes the two request listeners post to MyHandler: 0 and 1 for loading the list, 2 and 3 for
	 * saving.
	 */
	private static final int ACTION_REQUEST_SUCCESS = 0;
	private static final int ACTION_REQUEST_FAILED = 1;
	private static final int ACTION_REQUEST_SAVE_SUCCESS = 2;
	private static final int ACTION_REQUEST_SAVE_FAILED = 3;
	private Button leftButton;
	private CheckBox rightButton;
	private TextView title;
	private HttpRequestTask request;
	private HttpRequestTask saveRequest;
	private MyHandler myHandler;
	private View.OnClickListener linstener;
	private ListView subjectListView;
	private List<SubjectInfo> subjectList;
	/**
	 * True from the first edit to the selection until a save succeeds. It decides whether the left
	 * button saves or finishes.
	 */
	private boolean changed=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_subject_select);
		linstener = new UserOperationLinstener();
		subjectListView = (ListView) findViewById(R.id.activity_subject_select_list);
		leftButton = (Button) findViewById(R.id.activity_all_tittle_leftbutton);
		title = (TextView) getWindow().findViewById(R.id.activity_all_title);
		title.setText(getResources().getString(R.string.subject_choice));
		leftButton.setOnClickListener(linstener);
		rightButton=(CheckBox)findViewById(R.id.activity_all_tittle_right_button);
		// The adapter starts with no list, and the handler fills it once loading ends. It is final
		// so the select-all listener below can redraw it.
		final SubjectSelectListAdapter adapter=new SubjectSelectListAdapter(null,getApplicationContext());
		adapter.setLinstener(new MyCheckBoxOclickstener());
		// Select-all sets every loaded entry's flag to 1 or 0 to match the title checkbox and then
		// redraws. Before the list loads, only changed and the button image are updated.
		rightButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changed=true;
				leftButton.setBackgroundResource(R.drawable.save_button);
				if(isChecked)
				{
					if(subjectList!=null)
					{
						int size=subjectList.size();
						for(int i=0;i<size;i++)
						{
							subjectList.get(i).setChecked(1);
						}
					}
					adapter.notifyDataSetChanged();
				}
				else
				{
					if(subjectList!=null)
					{
						int size=subjectList.size();
						for(int i=0;i<size;i++)
						{
							subjectList.get(i).setChecked(0);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		subjectListView.setAdapter(adapter);
		request = new HttpRequestTask();
		myHandler = new MyHandler();
		subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				changed=true;
				leftButton.setBackgroundResource(R.drawable.save_button);
				// The row's checkbox and its subjectList entry are flipped together so the view
				// and the data agree. position is used as a direct index into subjectList.
				CheckBox cb=(CheckBox)view.findViewById(R.id.activity_subject_select_list_item_checkbox);
				if(cb.isChecked())
				{
					cb.setChecked(false);
					subjectList.get(position).setChecked(0);
				}
				else
				{
					cb.setChecked(true);
					subjectList.get(position).setChecked(1);
				}
			}
		});
		request.setListener(new HttpRequestTask.onRequestFinishedListener() {

			@Override
			public void onRequestSuccess() {
				myHandler.sendEmptyMessage(ACTION_REQUEST_SUCCESS);
			}

			@Override
			public void onRequestFiled() {
				myHandler.sendEmptyMessage(ACTION_REQUEST_FAILED);
			}
		});
		// Dialog 0 is shown before sending so the handler can dismiss it when either callback
		// arrives.
		showDialog(0);
		request.sentRequest(0,
				getResources().getString(R.string.hostURL) + "text/type_list.php",
				null, "utf-8");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		View v;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		v = LayoutInflater.from(this).inflate(R.layout.dialog_in_progress, null);
		switch (id) {
		case 0:
			((TextView) v.findViewById(R.id.dialog_in_progress_message))
					.setText("载入中。。。");
			break;
		case 1:
			((TextView) v.findViewById(R.id.dialog_in_progress_message))
					.setText("保存中。。。");
		default:
			break;
		}
		builder.setView(v);
		return builder.create();
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			JSONObject object;
			switch (msg.what) {
			// 获取列表成功
			case ACTION_REQUEST_SUCCESS:

				object = JSON.parseObject(request.getResult());
				// Only a success value of 1 replaces subjectList; any other value leaves the list
				// empty but still dismisses dialog 0.
				if (object.getInteger("success") == 1) {

					// content holds a JSON array, which fastjson maps into SubjectInfo objects.
					subjectList = JSON.parseArray(object.getString("content"),
							SubjectInfo.class);

					SubjectSelectListAdapter adapter = (SubjectSelectListAdapter) subjectListView
							.getAdapter();
					adapter.setList(subjectList);
				}
				try {
					dismissDialog(0);
				} catch (Exception e) {
				}
				break;
			// 获取请求失败或者保存请求失败
			case ACTION_REQUEST_FAILED:
			case ACTION_REQUEST_SAVE_FAILED:
				// This branch handles both load and save failures, so both dialogs are dismissed,
				// and the error from dismissing one that was never shown is ignored. changed stays
				// true, so the next left-button press sends the save again.
				try {
					dismissDialog(0);
				} catch (Exception e) {
				}
				try {
					dismissDialog(1);
				} catch (Exception e) {
				}
				break;
			case ACTION_REQUEST_SAVE_SUCCESS:
				System.out.println(saveRequest.getResult());
				Toast.makeText(getApplicationContext(), "保存成功",
						Toast.LENGTH_SHORT).show();
				// The back icon and changed=false make the left button close the screen again.
				leftButton.setBackgroundResource(R.drawable.back_button);
				changed=false;
				try {
					dismissDialog(1);
				} catch (Exception e) {
				}
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics agent records when each visit starts and
		// ends.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 管理用户操作
	 */
	private class UserOperationLinstener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_all_tittle_leftbutton:
				// With no list loaded there is nothing to save, and the button closes the screen.
				if(changed && subjectList!=null)
				{
					saveRequest = new HttpRequestTask();
					saveRequest
							.setListener(new HttpRequestTask.onRequestFinishedListener() {

								@Override
								public void onRequestSuccess() {
									myHandler
											.sendEmptyMessage(ACTION_REQUEST_SAVE_SUCCESS);
								}

								@Override
								public void onRequestFiled() {
									myHandler
											.sendEmptyMessage(ACTION_REQUEST_SAVE_FAILED);
								}
							});
					Map<String, String> parmas = new HashMap<String, String>();
					// Ticked type ids are joined with commas and the trailing comma is dropped.
					// For example, ids 3 and 7 give "3,7", and no ticks give an empty string.
					StringBuilder sb = new StringBuilder();
					for(SubjectInfo si:subjectList)
					{
						if(si.getChecked()==1)
							sb.append(si.getType_id()+",");
					}
					if(sb.length()>0)
						sb.deleteCharAt(sb.length()-1);
					parmas.put("type_id", sb.toString());
					System.out.println(sb.toString());
					
					saveRequest.sentRequest(0,
							getResources().getString(R.string.hostURL) + "text/up_type.php",
							parmas, "utf-8");
					// Dialog 1 is shown after sending, and the handler dismisses it on either
					// outcome.
					showDialog(1);
				
				}
				else
				{
					finish();
				}
				break;
			}
		}
	}
	public class MyCheckBoxOclickstener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			// A CompoundButton has already toggled when onClick runs, so isChecked is the new
			// state. The Integer tag is the row's position in subjectList.
			CheckBox cb=(CheckBox)v;
			changed=true;
			leftButton.setBackgroundResource(R.drawable.save_button);
			if(cb.isChecked())
			{
				subjectList.get((Integer)cb.getTag()).setChecked(1);
			}
			else
			{
				subjectList.get((Integer)cb.getTag()).setChecked(0);
			}
		}
		
	}
}
