/*
 * Shows a list of comments loaded from the server's user/my_commtent.php endpoint, opens the
 * literature a tapped comment belongs to, and deletes a comment after the user confirms. onCreate
 * sends the first request with start 0, and each request listener posts a message code to
 * MyHandler. MyHandler parses the JSON, builds or updates the UserCommentAdapter, and reloads the
 * list after a deletion. When the adapter reports that its last row is showing, MyOnShowLast asks
 * for the next page. The two request fields, the list of loaded comments and the pending delete id
 * are shared by all of these callbacks.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmelin.tools.OnShowLast;
import com.garravik.apps.literatureofclinicalmedicine.adapter.UserCommentAdapter;
import com.garravik.apps.literatureofclinicalmedicine.bean.UserComment;
import com.garravik.apps.literatureofclinicalmedicine.bean.UserCommentView;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequestTask;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowMyCommentActivity extends Activity {
	/**
	 * These are message codes for MyHandler. DELETE_COMMENT_ERQUEST is the only code this class
	 * does not send itself; it must carry the comment id as a long under the key "id" in its data
	 * bundle.
	 */
	public static final int NET_ERROR = 3;
	public static final int REQUEST_SUCCESS = 0;
	public static final int DELETE_COMMENT_ERQUEST=4;
	public static final int REQUEST_GET_MORE_SUCCESS = 1;
	public static final int DELETE_COMMENT_SUCCESS=5;
	public static final int DELETE_COMMENT_FAILED=6;
	private Button leftButton;
	private MyHandler handler = new MyHandler();
	private ListView userComments;
	/**
	 * MyHandler reads the result through these fields, so each field must still point at the task
	 * whose success message is being handled.
	 */
	private HttpRequestTask request, getMoreRequest;
	private MyOnShowLast  onShowLast;
	/**
	 * Holds the comments loaded so far; its size is the start offset for the next page.
	 */
	private List<UserComment> list;
	/**
	 * Set when a delete request arrives and read later when the user confirms, so it must be set
	 * before dialog 100 is shown.
	 */
	private long commentToBeDelete;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom-title windows must be requested before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_show_my_comment);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_all_title);
		leftButton = (Button) getWindow().findViewById(
				R.id.activity_all_tittle_leftbutton);
		leftButton.setBackgroundResource(R.drawable.back_button);
		TextView titleView = (TextView) getWindow().findViewById(
				R.id.activity_all_title);
		titleView.setText("我的评论");
		getWindow().findViewById(R.id.activity_all_tittle_right_button)
				.setVisibility(View.GONE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowMyCommentActivity.this.finish();
			}
		});
		userComments=(ListView) findViewById(R.id.activity_show_my_comment_list);
		userComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows whose view has no tag are ignored. Tagged rows open ShowLiteratureActivity
				// with the comment's tid passed as the extra "id".
				Object o=view.getTag();
				if (o!=null) {
					UserCommentView userCommentView=(UserCommentView) o;
					Intent intent=new Intent(getApplicationContext(), ShowLiteratureActivity.class);
					intent.putExtra("id", userCommentView.tid);
					startActivity(intent);
				}
				
			}
		});
		request = new HttpRequestTask();
		request
				.setListener(new HttpRequestTask.onRequestFinishedListener() {

					@Override
					public void onRequestSuccess() {
						handler.sendEmptyMessage(REQUEST_SUCCESS);
					}

					@Override
					public void onRequestFiled() {
						handler.sendEmptyMessage(NET_ERROR);
						request = null;
					}
				});
		onShowLast=new MyOnShowLast();
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", "0");
		// This progress dialog is dismissed by MyHandler on either REQUEST_SUCCESS or NET_ERROR.
		showDialog(0);
		request.sentRequest(
				0,
				getResources().getString(R.string.hostURL)
						+ "user/my_commtent.php", params, "utf-8");
	}
	/*弹出对话框*/
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Id 0 builds the progress dialog and id 100 builds the delete confirmation; any other id
		// yields an empty dialog.
		switch (id) {
		case 0:
			View v = LayoutInflater.from(this).inflate(
					R.layout.dialog_in_progress, null);
			TextView textView = (TextView) v
					.findViewById(R.id.dialog_in_progress_message);
			textView.setText("载入中。。。");
			builder.setView(v);
			break;
		case 100:
			builder.setTitle("删除评论");
			builder.setMessage("确定要删除这条评论吗");
			// The negative button is the one that sends the delete; the positive button only
			// closes the dialog.
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// This local task shadows the field, so deleting does not replace the
							// list's load task; its outcome arrives only as a message.
							HttpRequestTask request = new HttpRequestTask();
							request.setListener(new HttpRequestTask.onRequestFinishedListener() {
								
								@Override
								public void onRequestSuccess() {
									handler.sendEmptyMessage(DELETE_COMMENT_SUCCESS);
								}
								
								@Override
								public void onRequestFiled() {
									handler.sendEmptyMessage(DELETE_COMMENT_FAILED);
								}
							});
							HashMap<String, String> params=new HashMap<String, String>();
							params.put("mid", ""+commentToBeDelete);
							request.sentRequest(0, getResources().getString(R.string.hostURL)+"user/del-commtent.php", params, "utf-8");
						}
					});
			builder.setPositiveButton("取消", null);
			break;

		default:
			break;
		}

		return builder.create();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The Umeng analytics pause and resume calls are paired with the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/* 处理请求结果和删除评论的消息 */
	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// The handler was created on the main thread, so these cases run there even though the
			// request callbacks post from elsewhere.
			switch (msg.what) {
			case REQUEST_SUCCESS:
				try {
					JSONObject jsonObject = JSON.parseObject(request
							.getResult());
					// A success value of 1 replaces the whole list and installs a new adapter,
					// which also resets paging. A missing "success" key unboxes null, throws, and
					// falls into the error toast.
					if (jsonObject.getInteger("success") == 1) {
						list = JSON.parseArray(
								jsonObject.getString("content"), UserComment.class);
						UserCommentAdapter adapter=new UserCommentAdapter(list, getApplicationContext());
						adapter.setHandler(handler);
						adapter.setOnShowLast(onShowLast);
						userComments.setAdapter(adapter);
					} else {
						Toast.makeText(getApplicationContext(), "未知错误",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "未知错误",
							Toast.LENGTH_SHORT).show();
				}
				// dismissDialog throws if dialog 0 was never shown, as happens on the reload after
				// a delete; that exception is deliberately swallowed.
				try {
					dismissDialog(0);
				} catch (Exception e) {
				}
				break;
			case NET_ERROR:
				Toast.makeText(getApplicationContext(), "网络暂时无连接",
						Toast.LENGTH_SHORT).show();
				// stop the list's loading state
				UserCommentAdapter temp = (UserCommentAdapter) userComments
						.getAdapter();
				if (temp != null) {
					temp.setAutoLoading(false);
					temp.setLoading(false);
				}
				try {
					dismissDialog(0);
				} catch (Exception e) {
				}
				break;
			case REQUEST_GET_MORE_SUCCESS:
				try {
					JSONObject jsonObject = JSON.parseObject(getMoreRequest
							.getResult());
					// The field is cleared once its result has been read, so a later page request
					// starts from a fresh task.
					getMoreRequest = null;
					if (jsonObject.getInteger("success") == 1) {
						List<UserComment> tempList = JSON.parseArray(
								jsonObject.getString("content"), UserComment.class);
						UserCommentAdapter adapter = (UserCommentAdapter) userComments
								.getAdapter();
						// For example, with 20 comments loaded and a page of 10 returned, the list
						// grows to 30, and the next request asks for start 30.
						list.addAll(tempList);
						adapter.setList(list);
						adapter.setLoading(false);
					} else if (jsonObject.getInteger("success") == 2) {
						UserCommentAdapter adapter = (UserCommentAdapter) userComments
								.getAdapter();
						adapter.setAutoLoading(false);
						adapter.setLoading(false);
					} else {
						UserCommentAdapter adapter = (UserCommentAdapter) userComments
								.getAdapter();
						adapter.setAutoLoading(false);
						adapter.setLoading(false);
					}
				} catch (Exception e) {
					UserCommentAdapter adapter = (UserCommentAdapter) userComments
							.getAdapter();
					adapter.setAutoLoading(false);
					adapter.setLoading(false);
				}
				break;
			case DELETE_COMMENT_ERQUEST:
				// The id is stored here so the confirmation dialog can read it when the user
				// accepts.
				commentToBeDelete=msg.getData().getLong("id");
				showDialog(100);
				break;
			case DELETE_COMMENT_SUCCESS:
				Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
				// After a deletion the list is reloaded from start 0 without the progress dialog.
				// REQUEST_SUCCESS then rebuilds the adapter, which drops any pages loaded beyond
				// the first.
				request=new HttpRequestTask();
				request
				.setListener(new HttpRequestTask.onRequestFinishedListener() {

					@Override
					public void onRequestSuccess() {
						handler.sendEmptyMessage(REQUEST_SUCCESS);
					}

					@Override
					public void onRequestFiled() {
						handler.sendEmptyMessage(NET_ERROR);
						request = null;
					}
				});
				Map<String, String> params = new HashMap<String, String>();
				params.put("start", "0");
				request.sentRequest(
						0,
						getResources().getString(R.string.hostURL)
								+ "user/my_commtent.php", params, "utf-8");
				break;
			case DELETE_COMMENT_FAILED:
				Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
	
	private class MyOnShowLast implements OnShowLast{

		@Override
		public void onShowLast(int type) {
			// Only type 0 fetches another page; every other type is ignored.
			switch (type) {
			case 0:
				getMoreRequest = new HttpRequestTask();
				getMoreRequest
						.setListener(new HttpRequestTask.onRequestFinishedListener() {

							@Override
							public void onRequestSuccess() {
								handler.sendEmptyMessage(REQUEST_GET_MORE_SUCCESS);
							}

							@Override
							public void onRequestFiled() {
								// On failure, NET_ERROR clears the adapter's loading flags so the
								// list stops waiting for this page.
								getMoreRequest = null;
								handler.sendEmptyMessage(NET_ERROR);
							}
						});
				Map<String, String> params = new HashMap<String, String>();
				// The offset is the current list size; for example, 20 loaded comments send
				// start=20.
				params.put("start", "" + list.size());
				getMoreRequest.sentRequest(0, getResources().getString(
						R.string.hostURL)
						+ "user/my_commtent.php", params, "utf-8");
				break;

			default:
				break;
			}
		}
		
	}
}
