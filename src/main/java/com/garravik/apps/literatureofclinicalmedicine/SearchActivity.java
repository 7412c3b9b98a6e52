/*
 * Lets the user type a keyword, posts it to the server's search endpoint, and shows the JSON reply
 * in a list whose rows open literature or periodical screens. A press on the search button builds
 * an HttpRequestTask whose listener only posts message codes to MyHandler, so parsing and view
 * updates happen in the handler. The searchRequest field is the shared state: it is non-null while
 * a search is in flight, which blocks a second search, and the handler clears it on success or
 * failure. Dialog 0 is the progress dialog shown before sending, and dialog 1 is the login prompt.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import android.annotation.SuppressLint;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garravik.apps.literatureofclinicalmedicine.adapter.SearchResultAdapter;
import com.garravik.apps.literatureofclinicalmedicine.bean.DocView;
import com.garravik.apps.literatureofclinicalmedicine.bean.PerView;
import com.garravik.apps.literatureofclinicalmedicine.bean.SearchResult;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequestTask;

import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends Activity {

	/**
	 * Message codes read by MyHandler: the request listener sends 0 or 1, and 2 only redraws the
	 * list. The same handler is handed to the adapter in onCreate.
	 */
	public static final int ACTION_REQUEST_SEARCH_SUCCESS = 0;
	public static final int ACTION_REQUEST_SEARCH_FAILED = 1;
	public static final int ACTION_REFRESH = 2;

	private Button backButton;
	private Button serachButton;
	private ListView serachResultList;

	@SuppressLint("NewApi")
	private InputMethodManager imm;
	private EditText searchSrc;
	private MyHandler handler;
	private SearchResult resultList;
	private SearchResultAdapter adapter;
	/**
	 * Set when a search starts and reset by the handler, so the click handler can tell whether a
	 * request is still pending.
	 */
	private HttpRequestTask searchRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and its layout is
		// set after it; the window rejects a feature request made once content exists.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_search);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_all_title);
		// 设置标题
		backButton = (Button) getWindow().findViewById(
				R.id.activity_all_tittle_leftbutton);
		backButton.setBackgroundResource(R.drawable.back_button);

		((TextView) getWindow().findViewById(R.id.activity_all_title))
				.setText("搜索");
		// Only the left back button is used on this screen, so the right title button is removed
		// from the layout.
		getWindow().findViewById(R.id.activity_all_tittle_right_button)
				.setVisibility(Button.GONE);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		serachButton = (Button) findViewById(R.id.activity_search_search_button);
		serachResultList = (ListView) findViewById(R.id.activity_search_list_view);

		adapter = new SearchResultAdapter(getApplicationContext());
		serachResultList.setAdapter(adapter);

		serachResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row carries a DocView or a PerView as its tag, and the tag's type, not the
				// position, decides which screen opens.
				Object tag = view.getTag();
				Intent intent;
				if (tag instanceof DocView) {
					DocView doc = (DocView) tag;
					if (doc != null) {
						// Without a session id, only documents whose publics is 1 open. For
						// example, SESSID null and publics 0 shows the login prompt, dialog 1,
						// instead.
						if (null==LiteratureOfClinicalMedicineApp.SESSID&&doc.publics!=1) {
							showDialog(1);
						} else {
							intent = new Intent(getApplicationContext(),
									ShowLiteratureActivity.class);
							intent.putExtra("id", doc.id);
							startActivity(intent);
						}
					}
				} else if (tag instanceof PerView) {
					PerView pv = (PerView) tag;
					// With state 0 the screen gets type 0 and the pTtitle text as its title; any
					// other state sends type 1 with the wTitle text.
					if (pv.state==0) {
						if (pv != null) {
							intent = new Intent(getApplicationContext(),
									ShowPeriodicalContentActivity.class);
							intent.putExtra("ID", pv.id);
							intent.putExtra("type", 0);
							intent.putExtra("title", pv.pTtitle.getText());
							startActivity(intent);
						}
					} else {
						if (pv != null) {
							intent = new Intent(getApplicationContext(),
									ShowPeriodicalContentActivity.class);
							intent.putExtra("ID", pv.id);
							intent.putExtra("type", 1);
							intent.putExtra("title",pv.wTitle.getText());
							startActivity(intent);
						}
					}
				}

			}
		});
		searchSrc = (EditText) findViewById(R.id.activity_search_edit_text);
		handler = new MyHandler();
		adapter.setHandler(handler);
		UserOperationLinstener linstener = new UserOperationLinstener();
		serachButton.setOnClickListener(linstener);
		backButton.setOnClickListener(linstener);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		View v;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 0:
			v = LayoutInflater.from(this).inflate(R.layout.dialog_in_progress,
					null);
			((TextView) v.findViewById(R.id.dialog_in_progress_message))
					.setText("请稍后。。。");
			builder.setView(v);
			break;
		case 1:
			builder.setTitle("你还没有登录");
			builder.setMessage("现在登录？");
			builder.setNegativeButton("登录",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(getApplicationContext(),
									LogInActivity.class);
							// The login screen is opened with new set to false; the search screen
							// stays underneath.
							intent.putExtra("new", false);
							startActivity(intent);
						}
					});
			// No listener is set, so this button only closes the dialog.
			builder.setPositiveButton("再看看", null);
			break;
		default:
			break;
		}
		return builder.create();
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_REQUEST_SEARCH_SUCCESS:
				try {
					// dismissDialog throws if dialog 0 was never shown, so that error is ignored.
					dismissDialog(0);
				} catch (Exception e) {
				}
				try {
					// The reply is parsed twice: once to read the success flag, then into
					// SearchResult. A missing success key or a body that is not JSON throws, and
					// the catch shows the generic error toast instead.
					if (JSON.parseObject(searchRequest.getResult()).getInteger(
							"success") == 1) {
						resultList = JSON.parseObject(searchRequest.getResult(),
								SearchResult.class);
						adapter.setResult(resultList);
					} else {
						Toast.makeText(getApplicationContext(), "没有匹配的结果",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "未知错误",
							Toast.LENGTH_SHORT).show();

				}
				// Reset on both outcomes so the next button press can start a new search.
				searchRequest = null;
				break;
			case ACTION_REQUEST_SEARCH_FAILED:
				try {
					dismissDialog(0);
				} catch (Exception e) {
				}
				Toast.makeText(getApplicationContext(), "网络错误",
						Toast.LENGTH_SHORT).show();
				searchRequest = null;
				break;
			case ACTION_REFRESH:
				adapter.notifyDataSetChanged();
				break;
			}
		}

	}

	private class UserOperationLinstener implements View.OnClickListener {

		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_all_tittle_leftbutton:
				finish();
				break;
			case R.id.activity_search_search_button:
				// The keyboard is hidden on every press, even while a search is still running.
				imm.hideSoftInputFromWindow(searchSrc.getWindowToken(), 0);
				if (searchRequest == null) {
					String keyword = searchSrc.getText().toString();
					// Only an empty or all-blank keyword is rejected. For example, " a " trims to
					// length 1 and passes, and the text is sent untrimmed.
					if (keyword.trim().length() < 1) {
						Toast.makeText(getApplicationContext(), "关键字不能少于2个字符",
								Toast.LENGTH_SHORT).show();
						return;
					}
					searchRequest = new HttpRequestTask();
					searchRequest
							.setListener(new HttpRequestTask.onRequestFinishedListener() {

								@Override
								public void onRequestSuccess() {
									handler.sendEmptyMessage(ACTION_REQUEST_SEARCH_SUCCESS);
								}

								@Override
								public void onRequestFiled() {
									handler.sendEmptyMessage(ACTION_REQUEST_SEARCH_FAILED);
								}
							});
					Map<String, String> params = new HashMap<String, String>();
					params.put("content", searchSrc.getText().toString());
					// The progress dialog is shown before sending, so the handler's
					// dismissDialog(0) finds it when either callback arrives.
					showDialog(0);
					searchRequest.sentRequest(0,
							getResources().getString(R.string.hostURL)
									+"text/seo.php",
							params, "utf-8");
				}
				// The list is redrawn on every press, whether or not a search started and before
				// any result comes back.
				serachResultList.invalidate();
				serachResultList.invalidateViews();
				break;
			}
		}

	}
}
