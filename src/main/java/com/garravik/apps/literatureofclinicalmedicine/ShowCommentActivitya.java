/*
 * Shows the comment list for one item, whose id arrives as the "id" intent extra, and lets the
 * user post a new comment on it. Each network call goes through an HttpRequestTask whose listener
 * only posts a message code to MyHandler, which then reads that task's result, parses the JSON and
 * updates the shared commentList and the list adapter. The first load in onCreate and each
 * pull-to-refresh fetch from offset 0 and replace the list, while MyOnShowLast fetches from the
 * current list size and appends. A successful post triggers a refresh so the list is reloaded.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmelin.tools.OnShowLast;
import com.garravik.apps.literatureofclinicalmedicine.adapter.CommentListAdapter;
import com.garravik.apps.literatureofclinicalmedicine.bean.CommentsInfor;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequestTask;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequestTask.onRequestFinishedListener;
import com.garravik.apps.literatureofclinicalmedicine.widget.PullToUpdateListView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ShowCommentActivitya extends Activity {
	/**
	 * Kept as a field so a successful post can call refresh() directly and reload the list.
	 */
	private MyOnRefresh refresher;
	/**
	 * Holds the current first-page request; the handler reads its result when the success message
	 * arrives, so it is replaced by each refresh before the request is sent.
	 */
	private HttpRequestTask request;
	private PullToUpdateListView commentListView;
	private OnShowLast onShowLast;
	private View commentBar;
	/**
	 * Null until the first page parses; each first-page load replaces it and each load-more adds
	 * to it in place.
	 */
	private List<CommentsInfor> commentList;
	private View menu;
	private Button commentButton;
	private Button sentButton;
	private Button leftButton;
	private TextView tittle;
	private UserOpertionLinstener linstner;
	/**
	 * Message codes sent by the request listeners and dispatched in MyHandler; each must stay
	 * distinct from the others.
	 */
	public final static int REQUEST_COMMENT_LIST_SUCCESS = 0;
	public final static int REQUEST_COMMENT_LIST_FILED = 3;
	public final static int REQUEST_MORE_OMMENT_LIST_SUCCESS = 1;
	public final static int REQUEST_MORE_OMMENT_LIST_FILLED = 2;
	public final static int REQUEST_COMMENT_SUCCESS = 4;
	public final static int REQUEST_COMMENT_FILED = 5;
	private MyHandler handler;
	private EditText commentEditText;
	private InputMethodManager imm;
	/**
	 * The handler reads this task's result on load-more success, so each load-more assigns a new
	 * task here before sending.
	 */
	private HttpRequestTask getMoreRequest;
	/**
	 * Taken from the intent extra, 0 when absent, and sent as "tid" with every request.
	 */
	private long id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = this.getIntent().getLongExtra("id", 0);

		// requestWindowFeature must run before setContentView, and setFeatureInt after it, or the
		// custom title is not applied.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_show_comment);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_all_title);
		linstner = new UserOpertionLinstener();
		leftButton = (Button) this.getWindow().findViewById(
				R.id.activity_all_tittle_leftbutton);
		leftButton.setBackgroundResource(R.drawable.back_button);
		tittle = (TextView) this.getWindow().findViewById(
				R.id.activity_all_title);
		tittle.setText("评论列表");
		commentButton = (Button) this
				.findViewById(R.id.activity_show_comment_menu_comment);

		sentButton = (Button) this
				.findViewById(R.id.activity_show_comment_sent_comment_button);

		commentEditText = (EditText) this
				.findViewById(R.id.activity_show_comment_comment_edittext);

		menu = this.findViewById(R.id.activity_show_comment_menu);
		commentBar = this.findViewById(R.id.activity_show_comment_comment);
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.getWindow()
				.findViewById(R.id.activity_all_tittle_right_button)
				.setVisibility(View.GONE);
		refresher = new MyOnRefresh();
		commentListView = (PullToUpdateListView) this
				.findViewById(R.id.activity_show_comment_list_view);
		commentListView.setRefresher(refresher);
		// commentList is still null at this point; the adapter receives the real list through
		// setList once the first page is handled.
		CommentListAdapter adapter = new CommentListAdapter(commentList,
				getApplicationContext());
		commentListView.setAdapter(adapter);

		handler = new MyHandler();

		// 设置Adapter的最后一个view显示时的监听器
		onShowLast = new MyOnShowLast();
		// The adapter calls this listener when its last row is shown, which starts a load-more
		// request.
		adapter.setOnShowLast(onShowLast);
		// 设置监听器
		leftButton.setOnClickListener(linstner);
		commentButton.setOnClickListener(linstner);
		sentButton.setOnClickListener(linstner);

		request = new HttpRequestTask();
		request.setListener(new onRequestFinishedListener() {
			@Override
			public void onRequestSuccess() {
				handler.sendEmptyMessage(REQUEST_COMMENT_LIST_SUCCESS);
			}

			@Override
			public void onRequestFiled() {
				handler.sendEmptyMessage(REQUEST_COMMENT_LIST_FILED);
			}
		});

		// 准备提交的参数
		Map<String, String> map = new HashMap<String, String>();
		map.put("tid", id + "");
		// Offset 0 asks for the first page, the same request that a pull-to-refresh sends.
		map.put("start", "0");

		request.sentRequest(
				0,
				this.getResources().getString(R.string.hostURL)
						+ "user/all_commtent.php", map, "utf-8");
		// Shows the loading dialog built by onCreateDialog case 0; the handler dismisses it on
		// both success and failure.
		this.showDialog(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 gets the progress layout; any other id yields a dialog with no content set.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ShowCommentActivitya.this);
		switch (id) {
		case 0:
			View v = LayoutInflater.from(this).inflate(
					R.layout.dialog_in_progress, null);
			((TextView) v.findViewById(R.id.dialog_in_progress_message))
					.setText("载入中。。。");
			builder.setView(v);
		}

		return builder.create();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics agent is paused here and resumed in onResume, so the two calls stay
		// paired.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and may touch views
	 * whatever thread the request callbacks come from.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_COMMENT_LIST_SUCCESS:
				try {
					JSONObject result = JSON.parseObject(request
							.getResult());
					// A reply counts as valid only when "success" is 1, with "content" holding a
					// JSON array of comments; any exception in parsing still ends the refresh
					// state through the catch.
					if (result.getInteger("success") == 1) {
						// 获得JSONArray
						String content = result.getString("content");
						commentList = JSON.parseArray(content,
								CommentsInfor.class);
						// 获得一个实例
						CommentListAdapter sAdapter = (CommentListAdapter) commentListView
								.getAdapter();
						// 为其列表值赋值
						sAdapter.setList(commentList);
						request = null;

						commentListView.refreshCompleted();
						// Re-enables load-more after a fresh first page, since a failed or empty
						// load-more turns auto-loading off.
						sAdapter.setAutoLoading(true);
						sAdapter.setLoading(false);
					} else {
						commentListView.refreshCompleted();
					}
				} catch (Exception e) {
					commentListView.refreshCompleted();

				}
				// dismissDialog throws when no dialog with id 0 has been shown, so the call is
				// wrapped and the exception ignored.
				try {
					ShowCommentActivitya.this.dismissDialog(0);
				} catch (Exception e) {
				}
				break;
			case REQUEST_COMMENT_LIST_FILED:
				commentListView.refreshCompleted();
				try {
					ShowCommentActivitya.this.dismissDialog(0);
				} catch (Exception e) {
				}
				Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT)
						.show();
				break;
			case REQUEST_MORE_OMMENT_LIST_SUCCESS:
				try {
					// Appends to the same list object the adapter already holds and hands it back,
					// e.g. 20 loaded plus 10 more gives 30 rows.
					JSONObject result = JSON
							.parseObject(getMoreRequest.getResult());
					if (result.getInteger("success") == 1) {
						String stringContent = result.getString("content");
						List<CommentsInfor> moreList = JSON.parseArray(
								stringContent, CommentsInfor.class);

						commentList.addAll(moreList);

						CommentListAdapter sadapter = (CommentListAdapter) commentListView
								.getAdapter();
						sadapter.setList(commentList);

						CommentListAdapter adapter = (CommentListAdapter) commentListView
								.getAdapter();
						adapter.setList(commentList);
						adapter.setLoading(false);
					} else {

						CommentListAdapter sadapter = (CommentListAdapter) commentListView
								.getAdapter();
						sadapter.setList(commentList);

						CommentListAdapter adapter = (CommentListAdapter) commentListView
								.getAdapter();
						adapter.setLoading(false);
						adapter.setAutoLoading(false);
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "未知错误",
							Toast.LENGTH_SHORT).show();
					CommentListAdapter adapter = (CommentListAdapter) commentListView
							.getAdapter();
					adapter.setLoading(false);
					adapter.setAutoLoading(false);
				}

				break;
			// A network failure on load-more also disables auto-loading until the next full
			// refresh re-enables it.
			case REQUEST_MORE_OMMENT_LIST_FILLED:
				Toast.makeText(getApplicationContext(), "网络错误",
						Toast.LENGTH_SHORT).show();
				CommentListAdapter adapter = (CommentListAdapter) commentListView
						.getAdapter();
				adapter.setLoading(false);
				adapter.setAutoLoading(false);
				break;

			case REQUEST_COMMENT_SUCCESS:
				Toast.makeText(getApplicationContext(), "评论成功",
						Toast.LENGTH_SHORT).show();
				// Reloads from offset 0 so the new comment shows in the list.
				refresher.refresh();
				break;
			case REQUEST_COMMENT_FILED:
				Toast.makeText(getApplicationContext(), "网络错误",
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The first back press only closes the open comment bar and restores the menu,
			// consuming the event; otherwise default back handling runs.
			if (commentBar.getVisibility() == View.VISIBLE) {
				commentBar.setVisibility(View.INVISIBLE);
				menu.setVisibility(View.VISIBLE);
				return true;
			}
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	private class UserOpertionLinstener implements View.OnClickListener {

		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			switch (v.getId()) {
			// Swaps the menu for the input bar and brings up the keyboard on the edit text.
			case R.id.activity_show_comment_menu_comment:
				menu.setVisibility(View.INVISIBLE);
				commentBar.setVisibility(View.VISIBLE);

				imm.showSoftInput(commentEditText, InputMethodManager.SHOW_FORCED);

				imm.toggleSoftInputFromWindow(
						commentEditText.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);

				commentEditText.requestFocus();
				break;
			case R.id.activity_all_tittle_leftbutton:
				ShowCommentActivitya.this.finish();
				break;
			case R.id.activity_show_comment_sent_comment_button:
				// The keyboard and bar are hidden before the text is checked, and the field is
				// cleared in both branches below.
				imm.hideSoftInputFromWindow(
						commentEditText.getWindowToken(), 0);
				commentBar.setVisibility(View.INVISIBLE);
				menu.setVisibility(View.VISIBLE);
				String string = commentEditText.getText().toString();
				// Text that is empty after trim, such as "   ", is rejected with a toast and no
				// request is sent.
				if (string != null && string.trim().length() > 0) {
					// This local task shadows the field, so the first-page request the handler
					// reads is left untouched; posting only needs the message code, not the
					// result.
					HttpRequestTask request = new HttpRequestTask();
					request.setListener(new onRequestFinishedListener() {
						@Override
						public void onRequestSuccess() {
							handler.sendEmptyMessage(REQUEST_COMMENT_SUCCESS);
						}

						@Override
						public void onRequestFiled() {
							handler.sendEmptyMessage(REQUEST_COMMENT_FILED);
						}
					});
					// 准备提交的参数
					Map<String, String> map = new HashMap<String, String>();
					map.put("tid", id + "");
					map.put("content", string);
					request.sentRequest(1,
							getResources().getString(R.string.hostURL)
									+ "user/post_commtent.php", map, "utf-8");
				} else {
					Toast.makeText(getApplicationContext(), "内容不能为空",
							Toast.LENGTH_SHORT).show();
				}
				commentEditText.setText("");
				break;
			}
		}

	}

	// 下拉刷新时的事件监听器
	private class MyOnRefresh implements PullToUpdateListView.onRefresh {

		@Override
		public void refresh() {
			// Assigns the field before sending, because the success case in the handler reads the
			// result from this field.
			request = new HttpRequestTask();
			request.setListener(new onRequestFinishedListener() {

				@Override
				public void onRequestSuccess() {
					handler.sendEmptyMessage(REQUEST_COMMENT_LIST_SUCCESS);
				}

				@Override
				public void onRequestFiled() {
					handler.sendEmptyMessage(REQUEST_COMMENT_LIST_FILED);
				}
			});
			Map<String, String> map = new HashMap<String, String>();
			map.put("tid", id + "");
			map.put("start", "0");
			request.sentRequest(
					0,
					ShowCommentActivitya.this.getResources().getString(
							R.string.hostURL)
							+ "user/all_commtent.php", map, "utf-8");
		}

	}

	// 当最后一条显示时的监听器的实现，用于在页面滑到最后时自动加载更多评论
	private class MyOnShowLast implements OnShowLast {

		@Override
		public void onShowLast(int begin) {
			getMoreRequest = new HttpRequestTask();
			getMoreRequest.setListener(new onRequestFinishedListener() {

				@Override
				public void onRequestSuccess() {
					handler.sendEmptyMessage(REQUEST_MORE_OMMENT_LIST_SUCCESS);
				}

				@Override
				public void onRequestFiled() {
					handler.sendEmptyMessage(REQUEST_MORE_OMMENT_LIST_FILLED);
				}
			});

			Map<String, String> map = new HashMap<String, String>();
			map.put("tid", id + "");
			// The offset is the number of comments already loaded, e.g. 20 loaded gives start
			// "20", so the reply holds the comments after those.
			map.put("start", commentList.size() + "");

			getMoreRequest.sentRequest(
					0,
					ShowCommentActivitya.this.getResources().getString(
							R.string.hostURL)
							+ "user/all_commtent.php", map, "utf-8");
		}

	}
}
