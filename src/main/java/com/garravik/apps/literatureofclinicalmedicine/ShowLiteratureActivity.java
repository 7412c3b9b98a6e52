/*
 * Shows one article fetched by the id passed in the intent. onCreate posts that id to the content
 * endpoint and shows loading dialog 2, and the shared Handler turns the reply into the title,
 * source, time, comment count and HTML shown in the WebView. The click listener, the dialogs and
 * each network callback report back through that Handler by message code, so view changes happen
 * on the thread that created it. After each page load, injected scripts wire every image to the
 * Java object registered as Image, fit images to the page width and apply the stored font size.
 * Collecting, commenting and sharing all act on the same id.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garravik.apps.literatureofclinicalmedicine.bean.LiteratureContent;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequestTask;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socom.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示文献信息
 */
@SuppressLint("NewApi")
public class ShowLiteratureActivity extends Activity {
	/**
	 * Message codes for the collect request; the literals 0 (article loaded), 100 and 200 (comment
	 * sent or not) share the same handler.
	 */
	public static final int REQUEST_COLLECT_SUCCESS = 1;// 收藏成功
	public static final int REQUEST_COLLECT_FILED = 2;// 收藏失败
	public static final int REQUEST_NET_ERROR = 3;// 访问网络发送错误
	public static final int REQUEST_CANCLE_COLLECT_SUCCESS = 4;// 取消收藏
	public static final int REQUEST_FAILED = 5;// 请求失败
	/**
	 * One listener instance serves every button, and its onClick picks the action by view id.
	 */
	private MyUserOpertionLinstener userOpertionLinstener;
	private Button leftButton;
	/**
	 * Fetches the article; handler case 0 reads its result after onRequestSuccess posts message 0.
	 */
	private HttpRequestTask request;
	private Handler handler;
	private TextView tittle;
	private TextView periodicalName;
	private TextView author;
	private TextView time;
	private View menu;
	private View comment;
	private Button rightButton;// 查看评论
	private Button commentButton;// 评论
	private Button collectButton;// 收藏
	private Button fontSizeButton;// 字体大小
	private Button shareButton;// 分享
	private Button sentCommentButton;
	private EditText commentEditText;
	/**
	 * Article id from the intent; it is sent as tid in every request and passed on to the comment
	 * screen.
	 */
	private Long id;
	private InputMethodManager imm;
	private HttpRequestTask commentRequest;
	/**
	 * Non-null while a collect request is in flight; the handler sets it back to null on each
	 * collect outcome so a later tap can send again.
	 */
	private HttpRequestTask collectRequest;
	private WebView content;
	/**
	 * Mirrors the server's collect state: it is set from the loaded article, then flipped by reply
	 * codes 1 and 2, and only changes the button image.
	 */
	private boolean collected = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView and filled by
		// setFeatureInt after it for the shared title layout to appear.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_showliterature);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.activity_all_title);
		leftButton = (Button) getWindow().findViewById(
				R.id.activity_all_tittle_leftbutton);
		leftButton.setBackgroundResource(R.drawable.back_button);
		rightButton = (Button) getWindow().findViewById(
				R.id.activity_all_tittle_right_button);
		TextView title = (TextView) getWindow().findViewById(
				R.id.activity_all_title);
		title.setText("文献内容详情");
		rightButton.setBackgroundResource(R.drawable.show_comment_button);
		// ---------------------------------
		userOpertionLinstener = new MyUserOpertionLinstener();
		rightButton.setOnClickListener(userOpertionLinstener);
		// ---------------------------------------------------
		tittle = (TextView) findViewById(R.id.activity_showliterature_literatue_tittle);
		author = (TextView) findViewById(R.id.activity_showliterature_literatue_author);
		time = (TextView) findViewById(R.id.activity_showliterature_literatue_time);
		periodicalName = (TextView) findViewById(R.id.activity_showliterature_literatue_periodical);
		content = (WebView) findViewById(R.id.activity_showliterature_content);
		// The custom client adds the page hooks (image taps, resizing, font size) once loading
		// ends, and it hands link taps to outside apps.
		content.setWebViewClient(new MyWebViewClicent());
		// ----------------------------------------------
		content.addJavascriptInterface(new ImageOnClickLinstener(), "Image");
		this.menu = findViewById(R.id.activity_showliterature_menu);
		this.comment = findViewById(R.id.activity_showliterature_comment);
		commentButton = (Button) findViewById(R.id.activity_showliterature_menu_comment);
		commentButton.setOnClickListener(userOpertionLinstener);
		this.sentCommentButton = (Button) this
				.findViewById(R.id.activity_showliterature_sent_comment_button);
		sentCommentButton.setOnClickListener(userOpertionLinstener);
		this.commentEditText = (EditText) this
				.findViewById(R.id.activity_showliterature_comment_edittext);
		// getExtras() must be non-null, so callers have to start this screen with extras; a
		// missing "id" key reads as 0.
		this.id = this.getIntent().getExtras().getLong("id");
		this.imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.collectButton = (Button) this
				.findViewById(R.id.activity_showliterature_menu_collect);
		collectButton.setOnClickListener(userOpertionLinstener);
		this.fontSizeButton = (Button) this
				.findViewById(R.id.activity_showliterature_menu_font_size);
		this.shareButton = (Button) this
				.findViewById(R.id.activity_showliterature_menu_share);
		fontSizeButton.setOnClickListener(userOpertionLinstener);
		shareButton.setOnClickListener(userOpertionLinstener);
		leftButton.setOnClickListener(userOpertionLinstener);
		// Created here on the UI thread, so messages posted from request callbacks are handled
		// where views may be touched.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REQUEST_COLLECT_FILED:
					Toast.makeText(getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT).show();
					collectRequest = null;
					break;
				case REQUEST_COLLECT_SUCCESS:
					collected = true;
					Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
					collectRequest = null;
					collectButton
							.setBackgroundResource(R.drawable.collect_button_collected);
					break;
				case REQUEST_NET_ERROR:
					Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
					collectRequest = null;
					// dismissDialog can throw for a dialog id it does not manage, and this code is
					// shared with collect failures, so any exception is ignored.
					try {
						dismissDialog(2);// 取消加载页面
					} catch (Exception e) {
					}
					break;
				case REQUEST_CANCLE_COLLECT_SUCCESS:
					Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT).show();
					collected = false;
					collectRequest = null;
					collectButton
							.setBackgroundResource(R.drawable.collect_button);
					break;
				case REQUEST_FAILED:
					try {
						dismissDialog(2);// 取消加载页面
					} catch (Exception e) {
					}
					break;
				// Article reply holds success and a content object; only success == 1 fills the
				// views, and after the if the loading dialog is dismissed either way.
				case 0:
					JSONObject jsonObject = JSON.parseObject(request
							.getResult());
					if (jsonObject.getShort("success") == 1) {
						LiteratureContent literatureContent = JSON
								.parseObject(jsonObject.getString("content"),
										LiteratureContent.class);
						tittle.setText(literatureContent.getTitle());
						author.setText("来源：" + literatureContent.getAuthor());
						rightButton.setText(literatureContent
								.getComment_count() + "");
						periodicalName.setText("发表时间："
								+ literatureContent.getTime());
						// 用WebView显示内容
						content.getSettings().setDefaultTextEncodingName(
								"utf-8");
						content.getSettings().setJavaScriptEnabled(true);
						// The hostURLimage base lets relative image paths in the article HTML
						// resolve; JavaScript is enabled first so the scripts injected in
						// onPageFinished run.
						content.loadDataWithBaseURL(getResources().getString(
								R.string.hostURLimage), literatureContent
								.getContent(), "text/html", "utf-8", null);
						collected = literatureContent.getCollected();
						if (collected)
							collectButton
									.setBackgroundResource(R.drawable.collect_button_collected);
					}
					try {
						dismissDialog(2);// 取消加载页面
					} catch (Exception e) {
					}
					break;
				// Outcomes of posting a comment, sent by commentRequest's listener.
				case 100:
					Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
					break;
				case 200:
					Toast.makeText(getApplicationContext(), "失败", Toast.LENGTH_SHORT).show();
				default:
					break;
				}
			}
		};
		request = new HttpRequestTask();
		request.setListener(new HttpRequestTask.onRequestFinishedListener() {

			@Override
			public void onRequestSuccess() {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onRequestFiled() {
				handler.sendEmptyMessage(REQUEST_FAILED);
			}
		});
		// The article request carries only tid; the loading dialog is shown right after sending
		// and is dismissed by handler case 0 or REQUEST_FAILED.
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", id + "");
		request.sentRequest(
				0,
				getResources().getString(R.string.hostURL)
						+ "text/text_conntent.php", params, "utf-8");
		showDialog(2);// 加载中。。。
	}

	/**
	 * Menu items 0 and 1 open dialog ids 0 (font size) and 1 (share), the same dialogs the bottom
	 * menu buttons open.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			showDialog(0);
			break;
		case 1:
			showDialog(1);
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it opens, and clearing first keeps the two items from
		// being added again.
		menu.clear();
		menu.add(0, 0, 0, "字体大小");
		menu.add(0, 1, 0, "分享");
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids are 0 for font size, 1 for share targets and 2 for loading; a builder is made
		// in every case, so an unknown id still yields an empty dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 0:// 字体大小
			builder.setTitle("字体大小");
			builder.setItems(new String[] { "小", "中", "大" },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Maps the choice index to pixels as (which + 2) * 8: small 16, medium
							// 24, large 32. It is applied now and saved to config so
							// onPageFinished reapplies it on later loads.
							setTextSize((which + 2) * 8);
							LiteratureOfClinicalMedicineApp.config
									.setFontSize((which + 2) * 8);
						}
					});
			break;
		case 1:// 分享
			builder.setTitle("分享到");
			builder.setItems(new String[] { "腾讯微博", "新浪微博", "人人网", "短信分享" },
					new DialogInterface.OnClickListener() {
						// The social service is fetched once when this listener is built;
						// showDialog keeps the dialog after first creation, so later shares reuse
						// it.
						UMSocialService controller = UMServiceFactory
								.getUMSocialService(
										"Android", RequestType.SOCIAL);

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Log.LOG = true;
							// Only the OAuth result is reported to the user; onAuthenticated does
							// nothing.
							SocializeListeners.DirectShareListener directShareListener = new SocializeListeners.DirectShareListener() {
								@Override
								public void onAuthenticated(SHARE_MEDIA platform) {
								}
								@Override
								public void onOauthComplete(String usid,
										SHARE_MEDIA platform) {
									if (!TextUtils.isEmpty(usid)) {
										Toast.makeText(ShowLiteratureActivity.this,
												"授权成功【usid:" + usid + "】",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(ShowLiteratureActivity.this,
												"授权失败,请重试！",
												Toast.LENGTH_LONG).show();
									}
								}
							};
							// The three social targets share the same text built from the article
							// title and differ only in SHARE_MEDIA; index 3 instead opens the SMS
							// composer with that text as sms_body.
							switch (which) {
							case 0:// 腾讯微博
								controller
										.setShareContent("分享自临床医学文献："
												+ tittle
														.getText() + ",");
								controller
										.directShare(ShowLiteratureActivity.this,
												SHARE_MEDIA.TENCENT,
												directShareListener);
								break;
							case 1:// 新浪微博
								controller
										.setShareContent("分享自临床医学文献："
												+ tittle
														.getText() + ",");
								controller
										.directShare(ShowLiteratureActivity.this,
												SHARE_MEDIA.SINA,
												directShareListener);
								break;
							case 2:// 人人网
								controller
										.setShareContent("分享自临床医学文献："
												+ tittle
														.getText() + ",");
								controller
										.directShare(ShowLiteratureActivity.this,
												SHARE_MEDIA.RENREN,
												directShareListener);
								break;
							case 3:// 短信分享
								Uri uri = Uri.parse("smsto:");
								Intent intent = new Intent(
										Intent.ACTION_SENDTO, uri);
								intent.putExtra(
										"sms_body",
										"分享自临床医学文献："
												+ tittle
														.getText() + ",");
								startActivity(intent);
								break;

							default:
								break;
							}
						}
					});
			break;
		case 2:

			// Loading view for id 2, shown from onCreate while the article request runs.
			View v = LayoutInflater.from(this).inflate(
					R.layout.dialog_in_progress, null);
			TextView view = (TextView) v
					.findViewById(R.id.dialog_in_progress_message);
			view.setText("载入中。。。");
			builder.setView(v);
			break;
		default:
			break;
		}

		return builder.create();
	}

	private class MyUserOpertionLinstener implements View.OnClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_all_tittle_leftbutton:
				finish();
				break;
			// The comment count button opens the comment list for this article id.
			case R.id.activity_all_tittle_right_button:
				Intent i = new Intent(getApplicationContext(),
						ShowCommentActivitya.class);
				i.putExtra("id", id);
				startActivity(i);
				break;
			case R.id.activity_showliterature_menu_comment:
				// Swaps the bottom menu for the comment input bar and brings up the keyboard;
				// sending or pressing back swaps them back.
				menu.setVisibility(View.INVISIBLE);
				comment.setVisibility(View.VISIBLE);
				imm.showSoftInput(commentEditText, InputMethodManager.SHOW_FORCED);
				imm.toggleSoftInputFromWindow(commentEditText.getWindowToken(),
						0, InputMethodManager.HIDE_NOT_ALWAYS);
				commentEditText.requestFocus();
				break;
			case R.id.activity_showliterature_sent_comment_button:
				String c = commentEditText.getText().toString();
				// Blank or whitespace-only input is rejected before any request is built.
				if (c.trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				commentRequest = new HttpRequestTask();
				/* 隐藏软键盘 */
				imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
				// The field can be cleared before sending because c already holds the text.
				commentEditText.setText("");
				commentRequest
						.setListener(new HttpRequestTask.onRequestFinishedListener() {

							@Override
							public void onRequestSuccess() {
								System.out.println("成功");
								handler.sendEmptyMessage(100);
							}
							@Override
							public void onRequestFiled() {
								handler.sendEmptyMessage(200);
								System.out.println("失败");
							}
						});
				Map<String, String> params = new HashMap<String, String>();
				params.put("tid", id + "");
				params.put("content", c);
				// The result comes back to the handler as 100 or 200; the bar switches back to the
				// menu at once without waiting for it.
				commentRequest.sentRequest(
						1,
						getResources().getString(R.string.hostURL)
								+ "user/post_commtent.php", params, "utf-8");
				menu.setVisibility(View.VISIBLE);
				comment.setVisibility(View.INVISIBLE);
				break;
			case R.id.activity_showliterature_menu_collect:
				// The null check drops taps while a collect request is still pending.
				if (collectRequest == null) {
					collectRequest = new HttpRequestTask();
					collectRequest
							.setListener(new HttpRequestTask.onRequestFinishedListener() {

								@Override
								public void onRequestSuccess() {
									String s = collectRequest.getResult();
									System.out.println(s);
									try {
										JSONObject jsonObject = JSON
												.parseObject(collectRequest
														.getResult());
										// The same collect.php request serves both ways: success 1
										// means now collected, 2 means the collection was removed,
										// and anything else is a failure.
										if (jsonObject.getInteger("success") == 1)
											handler
													.sendEmptyMessage(REQUEST_COLLECT_SUCCESS);
										else if (jsonObject.getInteger("success") == 2)
											handler
													.sendEmptyMessage(REQUEST_CANCLE_COLLECT_SUCCESS);
										else
											handler
													.sendEmptyMessage(REQUEST_COLLECT_FILED);
									} catch (Exception e) {
										// a reply that is not the expected JSON counts as failed
										handler.sendEmptyMessage(REQUEST_COLLECT_FILED);
									}
								}

								@Override
								public void onRequestFiled() {
									// A transport failure is reported as a network error, which
									// also clears collectRequest in the handler.
									handler.sendEmptyMessage(REQUEST_NET_ERROR);
								}
							});
					Map<String, String> params2 = new HashMap<String, String>();
					params2.put("tid", id + "");
					collectRequest.sentRequest(
							0,
							getResources().getString(R.string.hostURL)
									+ "user/collect.php", params2,
							"utf-8");
				}
				break;
			case R.id.activity_showliterature_menu_font_size:
				showDialog(0);
				break;
			case R.id.activity_showliterature_menu_share:
				showDialog(1);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case android.view.KeyEvent.KEYCODE_BACK:
			// Back while the comment bar is open only closes the bar and is consumed; otherwise
			// the key gets the default handling.
			if (comment.getVisibility() == View.VISIBLE) {
				comment.setVisibility(View.INVISIBLE);
				menu.setVisibility(View.VISIBLE);
				return true;
			} else
				result = super.onKeyDown(keyCode, event);
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics session timing follows the lifecycle, with onPause here paired with
		// onResume below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void setTextSize(int size) {
		// Injects script that sets every element's font size to size px and its line height to
		// 150%. It affects only the page already loaded, so onPageFinished calls it again after
		// each load.
		content.loadUrl("javascript: var elems=document.all;"
				+ "for(i=0;i<elems.length;i++){elems[i].style.fontSize=" + size
				+ "+\"px\";elems[i].style.lineHeight=" + "\"150%\"" + "}");
	}

	private class MyWebViewClicent extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// 给每张图片绑定点击事件，点击时调用注册为 window.Image 的 ImageOnClickLinstener
			content
					.loadUrl("javascript: for(i=0;i<document.getElementsByTagName(\"img\").length;i++){document.getElementsByTagName(\"img\")[i].onclick=function(){window.Image.onClick(this.src);}}");
			// Images wider than the body width minus 10 px are narrowed to that width; narrower
			// ones get left padding of half the spare width, so a 360 px body and a 200 px image
			// give 80 px.
			content
					.loadUrl("javascript: var imgs=document.getElementsByTagName(\"img\");"
							+ "for(i=0;i<imgs.length;i++){var img=imgs[i];"
							+ "if(img.width>document.body.clientWidth-10){img.width=document.body.clientWidth-10;"
							+ "img.height=img.height*img.width/(document.body.clientWidth-10)"
							+ ";}else{var left=(document.body.clientWidth-img.width)/2;"
							+ "img.style.paddingLeft=left+\"px\";}"
							+ "}");
			// The stored font size is reapplied on each load, since freshly loaded HTML lacks the
			// styles the earlier script set.
			setTextSize(LiteratureOfClinicalMedicineApp.config.getFontSize());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link tap inside the article goes to an outside app through ACTION_VIEW, and
			// returning true keeps the WebView from loading it.
			Uri uri = Uri.parse(url);// 创建一个url地址
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);// 用外部应用打开链接
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 在新任务中启动
			startActivity(intent);// 启动activity
			return true;
		}
	}

	private class ImageOnClickLinstener {
		/**
		 * Called from page script with the tapped image's src, and opens ViewPictureActivity with
		 * it as the "URL" extra.
		 */
		public void onClick(String s) {
			Intent intent = new Intent(getApplicationContext(),
					ViewPictureActivity.class);
			intent.putExtra("URL", s);
			startActivity(intent);
		}
	}
}
