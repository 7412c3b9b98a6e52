/*
 * Runs the app's main tabbed screen: five menu items each swap one lazily built content view (home
 * feeds, subject literature, periodical grid, collections, user info) into a single RelativeLayout
 * container. Each feed is loaded from the host in the hostURL string resource by an
 * HttpRequestTask. The task is parked in the requests map under its action code, and its listener
 * posts that code (or a *_FAILED code) to myHandler. myHandler takes the finished task out of the
 * map, parses the JSON reply's "success" flag and "content" array into bean lists, caches the list
 * in a field and hands it to the matching adapter. Pull-to-refresh goes through the shared
 * MyOnRefresh, whose type is set by whichever view was shown last. Paging goes through
 * MyOnShowLast, which uses the cached list's size as the next start offset. A sliding progress
 * overlay, driven by two TranslateAnimations and a deferred-hide flag, covers each first load.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmelin.tools.BannerFileManager;
import com.garmelin.tools.OnShowLast;
import com.garravik.apps.literatureofclinicalmedicine.adapter.AlbumListAdapter;
import com.garravik.apps.literatureofclinicalmedicine.adapter.HomePagePeriodicalListAdapter;
import com.garravik.apps.literatureofclinicalmedicine.adapter.MyGrideViewAdapter;
import com.garravik.apps.literatureofclinicalmedicine.bean.AlbumInfor;
import com.garravik.apps.literatureofclinicalmedicine.bean.AlbumInforView;
import com.garravik.apps.literatureofclinicalmedicine.bean.BannerInfor;
import com.garravik.apps.literatureofclinicalmedicine.bean.LiteratureInfoViews;
import com.garravik.apps.literatureofclinicalmedicine.bean.LiteratureInfor;
import com.garravik.apps.literatureofclinicalmedicine.bean.periodicalinView;
import com.garravik.apps.literatureofclinicalmedicine.bean.periodicalinfor;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequestTask;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequestTask.onRequestFinishedListener;
import com.garravik.apps.literatureofclinicalmedicine.widget.PullToRefreshGridView;
import com.garravik.apps.literatureofclinicalmedicine.widget.PullToUpdateListView;
import com.garravik.apps.literatureofclinicalmedicine.widget.PullToUpdateListView.onRefresh;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one cached list per feed, null until its first successful load, so revisiting a tab reuses
 * data instead of refetching; all network results are applied on the main thread through
 * myHandler.
 */
public class MainActivity extends Activity {

	/**
	 * The ACTION_* request codes serve three roles: they are the what-values posted to myHandler,
	 * the keys of the requests map, and the type values given to adapters and to MyOnRefresh. A
	 * *_MORE code marks a next-page fetch and a *_FAILED code the matching failure branch.
	 */
	public static final int ACTION_REQUEST_NOMAL = 1;

	public static final int ACTION_REQUEST_NOMAL_MORE = 5;

	public static final int ACTION_REQUEST_LITERATURE_LIST = 2;

	public static final int ACTION_REQUEST_LITERATURE_LIST_MORE = 6;

	public static final int ACTION_REQUEST_PERIODCAL_LIST = 3;

	public static final int ACTION_REQUEST_PERIODCAL_LIST_MORE = 7;

	public static final int ACTION_REQUEST_COLLECTION_RECOMEND = 8;

	public static final int ACTION_REQUEST_COLLECTION_RECOMEND_MORE = 9;

	public static final int ACTION_REQUEST_COLLECTION_ALL = 10;

	public static final int ACTION_REQUEST_COLLECTION_ALL_MORE = 11;

	public static final int ACTION_REQUEST_USER_INFOR = 13;

	public static final int ACTION_REQUEST_HOME_PAGE = 0;

	/**
	 * myHandler answers this code by notifying the periodical grid's adapter so the grid redraws
	 * its rows.
	 */
	public static final int ACTION_IMAGE_LOADING_FINSHED = 4;

	/**
	 * myHandler answers this code by notifying whichever AlbumListAdapter the collection list
	 * currently holds.
	 */
	public static final int ACTION_IMAGE_COLLECTION_LOADING_FINSHED = 12;

	public static final int ACTION_REQUEST_NOMAL_FAILED = 15;

	public static final int ACTION_REQUEST_NOMAL_MORE_FAILED = 21;

	public static final int ACTION_REQUEST_LITERATURE_LIST_FAILED = 16;

	public static final int ACTION_REQUEST_LITERATURE_LIST_MORE_FAILED = 22;

	public static final int ACTION_REQUEST_PERIODCAL_LIST_FAILED = 17;

	public static final int ACTION_REQUEST_PERIODCAL_LIST_MORE_FAILED = 23;

	public static final int ACTION_REQUEST_COLLECTION_RECOMEND_FAILED = 18;

	public static final int ACTION_REQUEST_COLLECTION_RECOMEND_MORE_FAILED = 24;

	public static final int ACTION_REQUEST_COLLECTION_ALL_FAILED = 19;

	public static final int ACTION_REQUEST_COLLECTION_ALL_MORE_FAILED = 25;

	public static final int ACTION_REQUEST_USER_INFOR_FAILED = 20;

	public static final int ACTION_REQUEST_HOME_PAGE_FAILED = 14;

	public static final int ACTION_REQUEST_BANNER = 26;

	public static final int ACTION_REQUEST_BANNER_FAILED = 27;

	/**
	 * Passed to BannerFileManager.init in initBanner as the code the banner loader posts back;
	 * myHandler then builds one banner child view per entry in banners.
	 */
	public static final int ACTION_BANNER_INIT_SUCCESS = 28;

	/**
	 * SHOW_* values go into showWhat; UserOpertionListener reads them to decide what the title
	 * bar's right button opens.
	 */
	public static final int SHOW_HOME_PAGE = 0;

	public static final int SHOW_SUBJECT_LITERATURE = 1;

	public static final int SHOW_PERIODICAL = 2;

	public static final int SHOW_COLLECTION = 3;

	public static final int SHOW_USER_INFOR = 4;

	// ------------------------------Menu-----------------------------------

	private View menu1;

	private View menu2;

	private View menu3;

	private View menu4;

	private View menu5;

	/**
	 * The highlight view of the selected menu item. Each menu view's tag holds its own highlight
	 * view, so a menu click hides this one, shows the tapped item's one and stores it here.
	 */
	private View currentSelectMenuBackground;

	/**
	 * Created in onCreate on the main thread, so every message it receives, including those posted
	 * from request callbacks, is handled on the UI thread where views may be touched.
	 */
	private myHandler handler;

	/**
	 * Holds exactly the shown screen: every init* method calls removeAllViews and then adds its
	 * own cached view, so switching tabs keeps each view and its scroll state alive in a field.
	 */
	private RelativeLayout mContentView;

	private TextView title;

	private Button tittleLeftButton;

	private Button tittleRightButton;

	// --------------------------Literature-----------------------------------------
	private View literatureListView;

	// --------------------------------Periodcal--------------------------------------

	private View periodcalView;

	// ----------------------------------Home-------------------------------------
	private View homePageView;

	/**
	 * Tab indicator for the home page's first sub-tab; the click handler shows it and hides
	 * wearelooking, and both are themselves wired to the same listener.
	 */
	private View choiceness;

	private View wearelooking;

	// -----------------------------------Dialog-----------------------------------

	public static final int DIALOG_EXIT = 0;

	// ----------------------------------Collection-----------------------------

	public static final int COLLECT_SHOW_RECOMMEND = 0;

	public static final int COLLECT_SHOW_ALL = 1;

	/**
	 * Remembers the collection sub-tab last shown so that menu item 4 reopens it; its default 0
	 * equals COLLECT_SHOW_RECOMMEND.
	 */
	private int collectShowWhat;

	private View collectionView;

	private View recommend;

	private View all;

	// ----------------------------------User-infor-------------------------------
	private View userInforView;

	// -----------------------------------data---------------------------------------------
	private List choicenessList;

	private List wearelookingList;

	private List periodicalList;

	private List recomendList;

	private List allList;

	private List literatureList;

	/**
	 * Filled only by a successful banner reply; while it is null, each visit to the home page's
	 * first tab starts a banner fetch unless one is already in the requests map.
	 */
	private List<BannerInfor> banners;

	// ----------------------------------homepage----------------------------------------
	private int homePageShowWhat;

	public static final int HOMEPAGE_SHOW_NOMAL = 0;

	public static final int HOMEPAGE_SHOW_INDEX = 1;

	/**
	 * Looked up in the activity layout and added into mContentView the first time the home view is
	 * built.
	 */
	private ProgressBar mProgressBar;

	// -------------------------------------progress dialog----------------------------------
	private View progressDialog;

	// -----------------------------------------------------------------
	private int showWhat;

	/**
	 * The two home sub-tabs share one PullToUpdateListView; switching tabs swaps which of these
	 * two adapters is attached, each keeping its own type and list.
	 */
	private HomePagePeriodicalListAdapter indexAdapter;

	private HomePagePeriodicalListAdapter nomalAdapter;

	/**
	 * Like the home adapters, these two share the single collection list view and are swapped in
	 * by initCollectionView and myHandler.
	 */
	private AlbumListAdapter recommendAdapter;

	private AlbumListAdapter allAdapter;

	private UserOpertionListener userOpertionListener;

	/**
	 * One instance is given to most adapters; it decides the next-page request from the type value
	 * the adapter passes in.
	 */
	private MyOnShowLast onShowLast;

	/**
	 * A single refresher is shared by every pull-to-refresh view, so its type must be set by each
	 * init* method before the user can pull; otherwise a pull would reload the feed of the
	 * previously shown tab.
	 */
	private MyOnRefresh refresher;

	/**
	 * In-flight tasks keyed by action code. A present key means a fetch is outstanding, which the
	 * init* methods use to avoid duplicate requests. myHandler reads the task's result from here
	 * before removing the key, and failure callbacks remove the key so a later visit can retry.
	 */
	private Map<Integer, HttpRequestTask> requests;

	/**
	 * Despite the names, outAinmation slides the overlay in (used by showProgress) and inAnimation
	 * slides it out (used by hideProgress).
	 */
	private TranslateAnimation outAinmation;

	private TranslateAnimation inAnimation;

	/**
	 * Set when a hide is requested while the slide-in is still running; the slide-in's end
	 * listener then performs the hide. showProgress stays true from showProgress() until the
	 * slide-out actually starts.
	 */
	private boolean hideProgress = false;

	private boolean showProgress = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, and the custom
		// title layout to be set with setFeatureInt after it; reordering these throws or drops the
		// custom title.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.test_frame_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_all_title);

		userOpertionListener = new UserOpertionListener();

		menu1 = findViewById(R.id.activity_main_menu_item_1);
		menu2 = findViewById(R.id.activity_main_menu_item_2);
		menu3 = findViewById(R.id.activity_main_menu_item_3);
		menu4 = findViewById(R.id.activity_main_menu_item_4);
		menu5 = findViewById(R.id.activity_main_menu_item_5);

		// Each menu item carries its highlight view as its tag, so the click handler needs no
		// separate lookup table.
		menu1.setTag(findViewById(R.id.activity_main_menu_1_background));
		menu2.setTag(findViewById(R.id.activity_main_menu_2_background));
		menu3.setTag(findViewById(R.id.activity_main_menu_3_background));
		menu4.setTag(findViewById(R.id.activity_main_menu_4_background));
		menu5.setTag(findViewById(R.id.activity_main_menu_5_background));

		// Menu item 1 starts highlighted to match the initHomePage call that ends onCreate.
		currentSelectMenuBackground = (View) menu1.getTag();

		menu1.setOnClickListener(userOpertionListener);
		menu2.setOnClickListener(userOpertionListener);
		menu3.setOnClickListener(userOpertionListener);
		menu4.setOnClickListener(userOpertionListener);
		menu5.setOnClickListener(userOpertionListener);

		mContentView = (RelativeLayout) findViewById(R.id.activity_main_content);

		// ----------------------title setting-------------------------------
		title = (TextView) getWindow().findViewById(R.id.activity_all_title);

		// The title buttons live in the custom title layout, so they are found through the window
		// rather than the content view.
		tittleLeftButton = (Button) getWindow().findViewById(
				R.id.activity_all_tittle_leftbutton);

		tittleRightButton = (Button) getWindow().findViewById(
				R.id.activity_all_tittle_right_button);

		tittleLeftButton.setOnClickListener(userOpertionListener);

		tittleRightButton.setOnClickListener(userOpertionListener);

		mProgressBar = (ProgressBar) findViewById(R.id.activity_main_progressbar);

		// Handler, requests map, paging and refresh callbacks must all exist before initHomePage
		// runs at the end of onCreate, because it can start a request at once.
		handler = new myHandler();

		requests = new HashMap<Integer, HttpRequestTask>();

		onShowLast = new MyOnShowLast();

		refresher = new MyOnRefresh();

		// The listener makes the overlay clickable, but onClick has no case for its id, so a tap
		// on it does nothing.
		progressDialog = findViewById(R.id.activity_main_progress);

		progressDialog.setOnClickListener(userOpertionListener);

		// Moves X from 0 to 100% of the overlay's own width, sliding it off to the right; its end
		// listener makes it INVISIBLE.
		inAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

		// Moves X from 100% of the overlay's width to 0, sliding it in from the right.
		outAinmation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

		// Makes the overlay visible as soon as the slide-in starts; at its end, a hide requested
		// during the slide is carried out and the request flag cleared.
		outAinmation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				progressDialog.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				progressDialog.setVisibility(View.VISIBLE);
				if (hideProgress) {
					hideProgress();
					hideProgress = false;
				}
			}
		});

		// Linear interpolators give both 200 ms slides a constant speed.
		outAinmation.setInterpolator(new LinearInterpolator());
		inAnimation.setInterpolator(new LinearInterpolator());

		inAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				progressDialog.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After sliding out, the overlay is made INVISIBLE so it no longer shows or sits
				// over the content.
				progressDialog.setVisibility(View.INVISIBLE);
			}
		});
		// Starts on the home page's recommended feed, which also triggers the first feed and
		// banner requests.
		initHomePage(ACTION_REQUEST_HOME_PAGE);
	}

	/**
	 * Shows the home page for type ACTION_REQUEST_HOME_PAGE (index feed) or ACTION_REQUEST_NOMAL
	 * (second feed). The view is built once; after that each call re-adds it and either reattaches
	 * the cached list or starts a first-page fetch. Any other type fetches nothing and is styled
	 * as the second tab.
	 */
	public void initHomePage(int type) {

		tittleLeftButton.setBackgroundResource(R.drawable.infor_button);

		tittleRightButton.setBackgroundResource(R.drawable.search_button);

		// Points pull-to-refresh at the requested sub-tab's feed.
		refresher.setType(type);

		tittleRightButton.setBackgroundResource(R.drawable.search_button);

		// First visit only: inflate, wire tab clicks, and create the adapter for the requested
		// type. The other sub-tab's adapter is created later by myHandler's null checks when its
		// feed first loads or fails.
		if (homePageView == null) {

			LayoutInflater inflater = LayoutInflater
					.from(getApplicationContext());
			mContentView.removeAllViews();

			homePageView = inflater.inflate(R.layout.view_homepage, null);

			mContentView.addView(homePageView);

			choiceness = homePageView
					.findViewById(R.id.view_homepage_choiceness);
			choiceness.setOnClickListener(userOpertionListener);

			wearelooking = homePageView
					.findViewById(R.id.view_homepage_wearelooking);
			wearelooking.setOnClickListener(userOpertionListener);

			homePageView.findViewById(R.id.view_homepage_choiness_textview)
					.setOnClickListener(userOpertionListener);

			homePageView.findViewById(R.id.view_homepage_wearelooking_textview)
					.setOnClickListener(userOpertionListener);

			PullToUpdateListView lv = (PullToUpdateListView) homePageView
					.findViewById(R.id.view_homepage_literature_list);

			lv.setRefresher(refresher);

			// Only the index adapter receives the handler and a scroll listener; both are tied to
			// the banner it shows at the top of the list.
			switch (type) {
			case ACTION_REQUEST_HOME_PAGE:
				indexAdapter = new HomePagePeriodicalListAdapter(null,
						getApplicationContext());

				indexAdapter.setType(ACTION_REQUEST_HOME_PAGE);
				indexAdapter.setOnShowLast(onShowLast);
				indexAdapter.setHandler(handler);

				lv.setAdapter(indexAdapter);

				// The scroll listener reports scroll position to the list and keeps the banner
				// flipper adjusted while scrolling.
				MyScrollLinstener l = new MyScrollLinstener();

				l.setAdapter(indexAdapter);

				lv.setOnScrollListener(l);

				refresher.setType(type);

				break;
			case ACTION_REQUEST_NOMAL:
				nomalAdapter = new HomePagePeriodicalListAdapter(null,
						getApplicationContext());
				nomalAdapter.setType(ACTION_REQUEST_NOMAL);
				nomalAdapter.setOnShowLast(onShowLast);
				lv.setAdapter(nomalAdapter);
				break;
			}

			// Rows carry a LiteratureInfoViews tag and rows without one are ignored. A non-public
			// row (publics != 1) with no session id opens the login prompt (dialog 1); otherwise
			// the article screen opens with the row's id.
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					LiteratureInfoViews liv = (LiteratureInfoViews) view
							.getTag();

					if (liv != null) {
						if (LiteratureOfClinicalMedicineApp.SESSID == null
								&& liv.publics != 1) {

							showDialog(1);
						} else {
							Intent intent = new Intent(
									getApplicationContext(),
									ShowLiteratureActivity.class);
							intent.putExtra("id", liv.id);
							startActivity(intent);
						}
					}
				}
			});

			mContentView.addView(mProgressBar);

			// Called again below when the list is still null; showProgress clears and restarts the
			// slide, so the double call only restarts the animation.
			showProgress();
		} else {

			mContentView.removeAllViews();
			mContentView.addView(homePageView);

		}

		// Per-tab data step: reuse the cached list if present, otherwise fetch page one unless the
		// same fetch is already in the requests map.
		switch (type) {
		case ACTION_REQUEST_HOME_PAGE:

			if (choicenessList == null) {
				showProgress();
				// The failure callback removes this key before posting, so after a failed load the
				// next visit issues a new request instead of waiting forever.
				if (requests.get(type) == null) {
					HttpRequestTask request = new HttpRequestTask();
					request.setListener(new onRequestFinishedListener() {

						@Override
						public void onRequestSuccess() {
							// Success only posts the code; myHandler fetches the reply from the
							// requests map, so the map entry must stay in place until the handler
							// runs.
							handler.sendEmptyMessage(type);
						}

						@Override
						public void onRequestFiled() {
							System.out.println("failed");
							requests.remove(type);
							handler.sendEmptyMessage(ACTION_REQUEST_HOME_PAGE_FAILED);
						}
					});
					requests.put(type, request);
					Map<String, String> parmars = new HashMap<String, String>();
					// Every first-page request sends start=0; paging requests send the current
					// list size instead.
					parmars.put("start", "0");
					request.sentRequest(0, getResources().getString(R.string.hostURL) + "text/index_list.php",
							parmars, "utf-8");
				}
			} else {
				// Cached data: the adapter gets the list back and is reattached, because the other
				// sub-tab may have swapped its own adapter onto the shared list view.
				indexAdapter.setList(choicenessList);
				indexAdapter.setType(ACTION_REQUEST_HOME_PAGE);
				PullToUpdateListView lv = (PullToUpdateListView) homePageView
						.findViewById(R.id.view_homepage_literature_list);
				lv.setAdapter(indexAdapter);
			}

			// The banner is fetched at most once at a time. A failed or rejected reply removes the
			// map entry so the next visit retries; a successful one fills banners and stops
			// further fetches.
			if(banners==null && requests.get(ACTION_REQUEST_BANNER)==null)
			{
				HttpRequestTask request= new HttpRequestTask();
				request.setListener(new onRequestFinishedListener() {
					
					@Override
					public void onRequestSuccess() {
						handler.sendEmptyMessage(ACTION_REQUEST_BANNER);		
					}
					
					@Override
					public void onRequestFiled() {
						handler.sendEmptyMessage(ACTION_REQUEST_BANNER_FAILED);
					}
				});
				requests.put(ACTION_REQUEST_BANNER, request);				
				request.sentRequest(0, getResources().getString(R.string.hostURL) + "text/banner.php",
						null,"utf-8");
			}
			
			break;

		case ACTION_REQUEST_NOMAL:
			// Same lazy pattern as the index feed, but for the second sub-tab's list and endpoint.
			if (wearelookingList == null) {
				showProgress();

				if (requests.get(type) == null)

				{
					HttpRequestTask request = new HttpRequestTask();
					request.setListener(new onRequestFinishedListener() {

						@Override
						public void onRequestSuccess() {
							handler.sendEmptyMessage(type);
						}

						@Override
						public void onRequestFiled() {
							requests.remove(type);
							handler.sendEmptyMessage(ACTION_REQUEST_NOMAL_FAILED);
						}
					});
					requests.put(type, request);
					Map<String, String> parmars = new HashMap<String, String>();
					parmars.put("start", "0");
					request.sentRequest(0, getResources().getString(R.string.hostURL) + "/text/we_look.php",
							parmars, "utf-8");
				}
			} else {
				nomalAdapter.setList(wearelookingList);
				nomalAdapter.setType(ACTION_REQUEST_NOMAL);
				PullToUpdateListView lv = (PullToUpdateListView) homePageView
						.findViewById(R.id.view_homepage_literature_list);
				lv.setAdapter(nomalAdapter);
			}
			break;
		}

		title.setText(getResources().getString(R.string.homepage));

		// Colors are ARGB: the selected sub-tab label turns white (0xffffffff) and the other dark
		// gray (0xff4c4c4c). homePageShowWhat records the choice for menu item 1.
		if (type == ACTION_REQUEST_HOME_PAGE) {
			homePageShowWhat = HOMEPAGE_SHOW_INDEX;
			((TextView) homePageView
					.findViewById(R.id.view_homepage_choiness_textview))
					.setTextColor(0xffffffff);
			((TextView) homePageView
					.findViewById(R.id.view_homepage_wearelooking_textview))
					.setTextColor(0xff4c4c4c);
		} else {
			homePageShowWhat = HOMEPAGE_SHOW_NOMAL;
			((TextView) homePageView
					.findViewById(R.id.view_homepage_choiness_textview))
					.setTextColor(0xff4c4c4c);
			((TextView) homePageView
					.findViewById(R.id.view_homepage_wearelooking_textview))
					.setTextColor(0xffffffff);
		}

		// Marks the home page as shown so the title's right button opens search.
		showWhat = SHOW_HOME_PAGE;

	}

	/**
	 * One click listener for every clickable view of the screen, dispatched by view id: title
	 * buttons, the five menu items, both pairs of sub-tab labels and the user-info rows.
	 */
	private class UserOpertionListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_all_tittle_leftbutton:
				Intent intent = new Intent(getApplicationContext(),
						AboutActivity.class);
				startActivity(intent);
				break;
			// The right title button's action depends on the shown screen: subject selection on
			// the literature screen and settings on the user screen (both need a session id,
			// otherwise the login prompt), search everywhere else.
			case R.id.activity_all_tittle_right_button:
				switch (showWhat) {
				case SHOW_SUBJECT_LITERATURE:
					if (LiteratureOfClinicalMedicineApp.SESSID == null) {
						showDialog(1);
					} else {
						Intent intent1 = new Intent(getApplicationContext(),
								SelectSpecializedSubjectActivity.class);
						startActivity(intent1);
					}
					break;
				case SHOW_USER_INFOR:
					if (LiteratureOfClinicalMedicineApp.SESSID == null) {
						showDialog(1);
					} else {
						Intent intent2 = new Intent(getApplicationContext(),
								UserInforSettingActivity.class);
						startActivity(intent2);
					}
					break;
				default:
					Intent intent3 = new Intent(getApplicationContext(),
							SearchActivity.class);
					startActivity(intent3);
					break;
				}

				break;
			// Each menu case moves the highlight from the previous item to this one before
			// building its screen, so exactly one highlight stays visible.
			case R.id.activity_main_menu_item_1:
				currentSelectMenuBackground.setVisibility(View.INVISIBLE);
				View back1 = (View) menu1.getTag();
				back1.setVisibility(View.VISIBLE);
				currentSelectMenuBackground = back1;
				// Reopens whichever home sub-tab was shown last.
				if (homePageShowWhat == HOMEPAGE_SHOW_INDEX) {
					initHomePage(ACTION_REQUEST_HOME_PAGE);
				} else {
					initHomePage(ACTION_REQUEST_NOMAL);
				}
				break;
			case R.id.activity_main_menu_item_2:
				currentSelectMenuBackground.setVisibility(View.INVISIBLE);
				View back2 = (View) menu2.getTag();
				back2.setVisibility(View.VISIBLE);
				currentSelectMenuBackground = back2;

				initLiteratureListView();

				break;
			case R.id.activity_main_menu_item_3:
				currentSelectMenuBackground.setVisibility(View.INVISIBLE);
				View back3 = (View) menu3.getTag();
				back3.setVisibility(View.VISIBLE);
				currentSelectMenuBackground = back3;

				initPeriodcalView();
				break;
			case R.id.activity_main_menu_item_4:
				currentSelectMenuBackground.setVisibility(View.INVISIBLE);
				View back4 = (View) menu4.getTag();
				back4.setVisibility(View.VISIBLE);
				currentSelectMenuBackground = back4;

				// Reopens the collection sub-tab shown last, recommend by default.
				initCollectionView(collectShowWhat);

				break;
			case R.id.activity_main_menu_item_5:
				currentSelectMenuBackground.setVisibility(View.INVISIBLE);
				View back5 = (View) menu5.getTag();
				back5.setVisibility(View.VISIBLE);
				currentSelectMenuBackground = back5;
				initUserInforView();
				break;
			// Sub-tab indicators are toggled here; initCollectionView then swaps the adapter,
			// refresher type and label colors.
			case R.id.view_collection_recommend_textview:
				all.setVisibility(View.INVISIBLE);
				recommend.setVisibility(View.VISIBLE);
				initCollectionView(COLLECT_SHOW_RECOMMEND);
				break;
			case R.id.view_collection_all_textview:
				all.setVisibility(View.VISIBLE);
				recommend.setVisibility(View.INVISIBLE);
				initCollectionView(COLLECT_SHOW_ALL);
				break;
			case R.id.view_homepage_choiness_textview:
				choiceness.setVisibility(View.VISIBLE);
				wearelooking.setVisibility(View.INVISIBLE);
				initHomePage(ACTION_REQUEST_HOME_PAGE);
				break;
			case R.id.view_homepage_wearelooking_textview:
				choiceness.setVisibility(View.INVISIBLE);
				wearelooking.setVisibility(View.VISIBLE);
				initHomePage(ACTION_REQUEST_NOMAL);
				break;
			case R.id.subject_sellect:
				if (LiteratureOfClinicalMedicineApp.SESSID == null) {
					showDialog(1);
				} else {
					Intent intent5 = new Intent(getApplicationContext(),
							SelectSpecializedSubjectActivity.class);
					startActivity(intent5);
				}
				break;
			// Opens the shared content screen with type 3 for the user's own collection; the
			// periodical grid uses type 0 and the collection list type 1 for the same activity.
			case R.id.view_my_collect:
				if (LiteratureOfClinicalMedicineApp.SESSID == null) {
					showDialog(1);
				} else {
					Intent intent6 = new Intent(getApplicationContext(),
							ShowPeriodicalContentActivity.class);
					intent6.putExtra("type", 3);
					intent6.putExtra("title", "我的收藏");
					startActivity(intent6);
				}
				break;
			case R.id.view_my_comment:
				if (LiteratureOfClinicalMedicineApp.SESSID == null) {
					showDialog(1);
				} else {
					Intent intent7 = new Intent(getApplicationContext(),
							ShowMyCommentActivity.class);
					startActivity(intent7);
				}
				break;
			}

		}
	}

	/**
	 * Called with an adapter's type, this starts the next-page request for that feed. The start
	 * offset is the size of the cached list, so 20 loaded items request start=20. No request is
	 * sent for types without a case, such as ACTION_REQUEST_HOME_PAGE.
	 */
	public class MyOnShowLast implements OnShowLast {

		@Override
		public void onShowLast(int type) {

			HttpRequestTask request = new HttpRequestTask();

			switch (type) {
			// Needs wearelookingList to already hold the first page, since its size becomes the
			// offset. The map entry is put without an in-flight check, so a second call before the
			// reply replaces the stored task.
			case ACTION_REQUEST_NOMAL:
				request.setListener(new onRequestFinishedListener() {

					@Override
					public void onRequestSuccess() {
						handler.sendEmptyMessage(ACTION_REQUEST_NOMAL_MORE);
					}

					@Override
					public void onRequestFiled() {
						requests.remove(ACTION_REQUEST_NOMAL_MORE);
						handler.sendEmptyMessage(ACTION_REQUEST_NOMAL_MORE_FAILED);
					}
				});

				Map<String, String> params = new HashMap<String, String>();

				params.put("start", "" + wearelookingList.size());

				requests.put(ACTION_REQUEST_NOMAL_MORE, request);
				request.sentRequest(0, getResources().getString(R.string.hostURL) + "/text/we_look.php",
						params, "utf-8");

				break;
			// Pages the recommendation feed and reports as COLLECTION_RECOMEND_MORE or its failure
			// code.
			case ACTION_REQUEST_COLLECTION_RECOMEND:

				request.setListener(new onRequestFinishedListener() {

					@Override
					public void onRequestSuccess() {
						handler.sendEmptyMessage(ACTION_REQUEST_COLLECTION_RECOMEND_MORE);
					}

					@Override
					public void onRequestFiled() {
						requests.remove(ACTION_REQUEST_COLLECTION_RECOMEND_MORE);
						handler.sendEmptyMessage(ACTION_REQUEST_COLLECTION_RECOMEND_MORE_FAILED);
					}
				});

				Map<String, String> params1 = new HashMap<String, String>();

				params1.put("start", "" + recomendList.size());

				requests.put(ACTION_REQUEST_COLLECTION_RECOMEND_MORE, request);
				request.sentRequest(0, getResources().getString(R.string.hostURL) + "text/document_recommend_list.php",
						params1, "utf-8");

				break;
			// allAdapter carries this type, so this branch pages the "all" collection feed: it
			// reads allList's size and reports back under the COLLECTION_ALL_MORE codes, not the
			// recommend ones.
			case ACTION_REQUEST_COLLECTION_RECOMEND_MORE:
				request.setListener(new onRequestFinishedListener() {

					@Override
					public void onRequestSuccess() {
						handler.sendEmptyMessage(ACTION_REQUEST_COLLECTION_ALL_MORE);
					}

					@Override
					public void onRequestFiled() {
						requests.remove(ACTION_REQUEST_COLLECTION_ALL_MORE);
						handler.sendEmptyMessage(ACTION_REQUEST_COLLECTION_ALL_MORE_FAILED);
					}
				});

				Map<String, String> params2 = new HashMap<String, String>();

				params2.put("start", "" + allList.size());

				requests.put(ACTION_REQUEST_COLLECTION_ALL_MORE, request);
				request.sentRequest(0, getResources().getString(R.string.hostURL) + "text/document_list.php",
						params2, "utf-8");

				break;

			// Pages the subject literature feed, offset taken from literatureList.
			case ACTION_REQUEST_LITERATURE_LIST:

				request.setListener(new onRequestFinishedListener() {

					@Override
					public void onRequestSuccess() {
						handler.sendEmptyMessage(ACTION_REQUEST_LITERATURE_LIST_MORE);
					}

					@Override
					public void onRequestFiled() {
						requests.remove(ACTION_REQUEST_LITERATURE_LIST_MORE);
						handler.sendEmptyMessage(ACTION_REQUEST_LITERATURE_LIST_MORE_FAILED);
					}
				});

				Map<String, String> params3 = new HashMap<String, String>();

				params3.put("start", "" + literatureList.size());

				requests.put(ACTION_REQUEST_LITERATURE_LIST_MORE, request);
				request.sentRequest(0, getResources().getString(R.string.hostURL) + "text/type_text_list.php",
						params3, "utf-8");
				break;
			// Pages the periodical grid, offset taken from periodicalList.
			case ACTION_REQUEST_PERIODCAL_LIST:

				request.setListener(new onRequestFinishedListener() {

					@Override
					public void onRequestSuccess() {
						handler.sendEmptyMessage(ACTION_REQUEST_PERIODCAL_LIST_MORE);
					}

					@Override
					public void onRequestFiled() {
						requests.remove(ACTION_REQUEST_PERIODCAL_LIST_MORE);
						handler.sendEmptyMessage(ACTION_REQUEST_PERIODCAL_LIST_MORE_FAILED);
					}
				});

				Map<String, String> params4 = new HashMap<String, String>();

				params4.put("start", "" + periodicalList.size());

				requests.put(ACTION_REQUEST_PERIODCAL_LIST_MORE, request);
				request.sentRequest(0, getResources().getString(R.string.hostURL) + "text/journal_list.php",
						params4, "utf-8");
				break;
			}

		}
	}

	/**
	 * Reloads page one of the feed named by type, which each init* method sets before its view can
	 * be pulled. The handler then replaces the cached list, so pages appended earlier are dropped.
	 * Unknown types send nothing.
	 */
	private class MyOnRefresh implements onRefresh {

		private int type;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public void refresh() {

			// A new task is created per pull; the map entry is overwritten without an in-flight
			// check, so a second pull replaces the stored task.
			HttpRequestTask request = new HttpRequestTask();

			switch (type) {
			case ACTION_REQUEST_HOME_PAGE:
				request.setListener(new onRequestFinishedListener() {

					@Override
					public void onRequestSuccess() {
						handler.sendEmptyMessage(ACTION_REQUEST_HOME_PAGE);
					}

					@Override
					public void onRequestFiled() {
						System.out.println("failed");
						requests.remove(ACTION_REQUEST_HOME_PAGE);
						handler.sendEmptyMessage(ACTION_REQUEST_HOME_PAGE_FAILED);
					}
				});
				requests.put(ACTION_REQUEST_HOME_PAGE, request);
				Map<String, String> parmars = new HashMap<String, String>();
				parmars.put("start", "0");
				request.sentRequest(0, getResources().getString(R.string.hostURL) + "text/index_list.php",
						parmars, "utf-8");
				break;
			case ACTION_REQUEST_NOMAL:

				request.setListener(new onRequestFinishedListener() {

					@Override
					public void onRequestSuccess() {
						handler.sendEmptyMessage(ACTION_REQUEST_NOMAL);
					}

					@Override
					public void onRequestFiled() {
						requests.remove(ACTION_REQUEST_NOMAL);
						System.out.println("failed");
						handler.sendEmptyMessage(ACTION_REQUEST_NOMAL_FAILED);
					}
				});

				requests.put(ACTION_REQUEST_NOMAL, request);
				Map<String, String> params = new HashMap<String, String>();
				params.put("start", "0");
				request.sentRequest(0, getResources().getString(R.string.hostURL) + "/text/we_look.php", params,
						"utf-8");
				break;
			// The two collection feeds send no parameters at all, while the other feeds send
			// start=0.
			case ACTION_REQUEST_COLLECTION_RECOMEND:

				request.setListener(new onRequestFinishedListener() {

					@Override
					public void onRequestSuccess() {
						handler.sendEmptyMessage(ACTION_REQUEST_COLLECTION_RECOMEND);
					}

					@Override
					public void onRequestFiled() {
						System.out.println("filed");
						requests.remove(ACTION_REQUEST_COLLECTION_RECOMEND);
						handler.sendEmptyMessage(ACTION_REQUEST_COLLECTION_RECOMEND_FAILED);
					}
				});
				requests.put(ACTION_REQUEST_COLLECTION_RECOMEND, request);
				request.sentRequest(0, getResources().getString(R.string.hostURL) + "text/document_recommend_list.php",
						null, "utf-8");
				break;

			case ACTION_REQUEST_COLLECTION_ALL:

				request.setListener(new onRequestFinishedListener() {

					@Override
					public void onRequestSuccess() {
						handler.sendEmptyMessage(ACTION_REQUEST_COLLECTION_ALL);
					}

					@Override
					public void onRequestFiled() {
						requests.remove(ACTION_REQUEST_COLLECTION_ALL);
						handler.sendEmptyMessage(ACTION_REQUEST_COLLECTION_ALL_FAILED);
					}
				});
				requests.put(ACTION_REQUEST_COLLECTION_ALL, request);
				request.sentRequest(0, getResources().getString(R.string.hostURL) + "text/document_list.php", null,
						"utf-8");
				break;
			case ACTION_REQUEST_LITERATURE_LIST:

				request.setListener(new onRequestFinishedListener() {

					@Override
					public void onRequestSuccess() {
						handler.sendEmptyMessage(ACTION_REQUEST_LITERATURE_LIST);
					}

					@Override
					public void onRequestFiled() {
						System.out.println("failed");
						requests.remove(ACTION_REQUEST_LITERATURE_LIST);
						handler.sendEmptyMessage(ACTION_REQUEST_LITERATURE_LIST_FAILED);
					}
				});
				requests.put(ACTION_REQUEST_LITERATURE_LIST, request);
				Map<String, String> parmars2 = new HashMap<String, String>();
				parmars2.put("start", "0");
				request.sentRequest(0, getResources().getString(R.string.hostURL) + "text/type_text_list.php",
						parmars2, "utf-8");
				break;
			case ACTION_REQUEST_PERIODCAL_LIST:
				request.setListener(new onRequestFinishedListener() {

					@Override
					public void onRequestSuccess() {
						handler.sendEmptyMessage(ACTION_REQUEST_PERIODCAL_LIST);
					}

					@Override
					public void onRequestFiled() {
						System.out.println("failed");
						requests.remove(ACTION_REQUEST_PERIODCAL_LIST);
						handler.sendEmptyMessage(ACTION_REQUEST_PERIODCAL_LIST_FAILED);
					}
				});
				requests.put(ACTION_REQUEST_PERIODCAL_LIST, request);
				Map<String, String> parmars3 = new HashMap<String, String>();
				parmars3.put("start", "0");
				request.sentRequest(0, getResources().getString(R.string.hostURL) + "text/journal_list.php",
						parmars3, "utf-8");
				break;
			}

		}
	}

	/**
	 * Applies network replies on the main thread. For each success code it takes the task from
	 * requests, removes the key, parses the JSON body and branches on its "success" field: 1 means
	 * content holds a list, and on paging codes 2 means no more pages. Failure codes hide the
	 * overlay if it is showing, toast, and end refresh or set the adapter's net-error state.
	 */
	private class myHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			int action = msg.what;

			switch (action) {
			case ACTION_REQUEST_HOME_PAGE:

				// Read before remove: the removed key lets a later visit start a new fetch, while
				// the local variable still holds this reply.
				HttpRequestTask request = requests
						.get(ACTION_REQUEST_HOME_PAGE);
				requests.remove(ACTION_REQUEST_HOME_PAGE);

				// Guards against a reply arriving before the home view exists; in that case the
				// reply is read and discarded.
				if (homePageView != null) {

					hideProgress();

					try {
						JSONObject object = JSON.parseObject(request
								.getResult());
						// getInteger yields an Integer, so a missing "success" key unboxes null
						// and throws inside this try, landing in the toast branch.
						if (object.getInteger("success") == 1) {

							List<LiteratureInfor> list = JSON
									.parseArray(object.getString("content"),
											LiteratureInfor.class);

							PullToUpdateListView ptulv = (PullToUpdateListView) homePageView
									.findViewById(R.id.view_homepage_literature_list);

							if (indexAdapter == null) {
								indexAdapter = new HomePagePeriodicalListAdapter(
										null, getApplicationContext());
								indexAdapter.setOnShowLast(onShowLast);
							}

							ptulv.setAdapter(indexAdapter);

							// The fresh page replaces the cached list, so a refresh drops any
							// older rows.
							choicenessList = list;

							indexAdapter.setType(ACTION_REQUEST_HOME_PAGE);

							indexAdapter.setList(list);
							// Auto-loading is off for the index feed; MyOnShowLast has no
							// ACTION_REQUEST_HOME_PAGE case, so this tab has no next-page fetch
							// either way.
							indexAdapter.setAutoLoading(false);
							indexAdapter.setLoading(false);
							ptulv.refreshCompleted();
						} else {
							PullToUpdateListView ptulv = (PullToUpdateListView) homePageView
									.findViewById(R.id.view_homepage_literature_list);

							if (indexAdapter == null) {
								indexAdapter = new HomePagePeriodicalListAdapter(
										null, getApplicationContext());
								indexAdapter.setOnShowLast(onShowLast);
							}

							ptulv.setAdapter(indexAdapter);

						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "位置错误",
								Toast.LENGTH_SHORT).show();
					}
				}

				break;
			case ACTION_REQUEST_NOMAL:

				hideProgress();

				HttpRequestTask requestNomal = requests
						.get(ACTION_REQUEST_NOMAL);
				requests.remove(ACTION_REQUEST_NOMAL);

				try {
					JSONObject object = JSON
							.parseObject(requestNomal.getResult());
					if (object.getInteger("success") == 1) {

						// Searched from the whole container, which finds the home list only while
						// the home view is attached to it.
						PullToUpdateListView ptulv = (PullToUpdateListView) mContentView
								.findViewById(R.id.view_homepage_literature_list);

						List<LiteratureInfor> list = JSON.parseArray(
								object.getString("content"),
								LiteratureInfor.class);
						wearelookingList = list;

						if (nomalAdapter == null) {
							nomalAdapter = new HomePagePeriodicalListAdapter(
									null, getApplicationContext());
							nomalAdapter.setOnShowLast(onShowLast);
						}
						ptulv.setAdapter(nomalAdapter);
						nomalAdapter.setList(list);
						nomalAdapter.setOnShowLast(onShowLast);
						nomalAdapter.setType(ACTION_REQUEST_NOMAL);
						ptulv.refreshCompleted();
						// Auto-loading on lets the adapter call onShowLast with
						// ACTION_REQUEST_NOMAL for page two onwards.
						nomalAdapter.setAutoLoading(true);
						nomalAdapter.setLoading(false);

					} else {

						if (nomalAdapter == null) {
							nomalAdapter = new HomePagePeriodicalListAdapter(
									null, getApplicationContext());
							nomalAdapter.setOnShowLast(onShowLast);
						}

						PullToUpdateListView ptulv = (PullToUpdateListView) mContentView
								.findViewById(R.id.view_homepage_literature_list);

						ptulv.setAdapter(nomalAdapter);
						// A rejected reply reattaches whatever is cached, which on a first load is
						// null, and still ends the refresh and loading states.
						nomalAdapter.setList(wearelookingList);
						nomalAdapter.setOnShowLast(onShowLast);
						nomalAdapter.setType(ACTION_REQUEST_NOMAL);
						ptulv.refreshCompleted();
						nomalAdapter.setAutoLoading(true);
						nomalAdapter.setLoading(false);

					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
				}
				break;
			// Appends a page: 20 cached rows plus 10 new make 30, and the next page request sends
			// start=30. success==2 turns auto-loading off so no further page is requested; a parse
			// error sets the adapter's net-error state.
			case ACTION_REQUEST_NOMAL_MORE:

				HttpRequestTask requestNomalMore = requests
						.get(ACTION_REQUEST_NOMAL_MORE);
				requests.remove(ACTION_REQUEST_NOMAL_MORE);

				try {
					JSONObject object = JSON.parseObject(requestNomalMore
							.getResult());

					if (object.getInteger("success") == 1) {
						List<LiteratureInfor> list = JSON.parseArray(
								object.getString("content"),
								LiteratureInfor.class);
						wearelookingList.addAll(list);
						nomalAdapter.setList(wearelookingList);
						nomalAdapter.setLoading(false);
					} else if (object.getInteger("success") == 2) {
						nomalAdapter.setAutoLoading(false);
						nomalAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "未知错误",
							Toast.LENGTH_SHORT).show();
					nomalAdapter.setNetError(true);
				}
				break;
			// The literature list's adapter is read back from the view, since it is created only
			// in initLiteratureListView and kept in no field; only success==1 changes anything.
			case ACTION_REQUEST_LITERATURE_LIST:

				hideProgress();

				HttpRequestTask request2 = requests
						.get(ACTION_REQUEST_LITERATURE_LIST);
				requests.remove(ACTION_REQUEST_LITERATURE_LIST);

				try {
					JSONObject object = JSON.parseObject(request2.getResult());
					if (object.getInteger("success") == 1) {
						PullToUpdateListView ptulv = (PullToUpdateListView) literatureListView
								.findViewById(R.id.view_literaturelist_literature_list);

						HomePagePeriodicalListAdapter adapter = (HomePagePeriodicalListAdapter) ptulv
								.getAdapter();
						List<LiteratureInfor> list = JSON.parseArray(
								object.getString("content"),
								LiteratureInfor.class);
						literatureList = list;
						adapter.setList(list);
						ptulv.refreshCompleted();
						adapter.setAutoLoading(true);
						adapter.setLoading(false);
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
				}

				break;
			// Same append and end-of-feed handling as the home second feed, against literatureList
			// and the adapter attached to the literature list view.
			case ACTION_REQUEST_LITERATURE_LIST_MORE:

				HttpRequestTask requestLiteratureListMore = requests
						.get(ACTION_REQUEST_LITERATURE_LIST_MORE);
				requests.remove(ACTION_REQUEST_LITERATURE_LIST_MORE);

				try {
					JSONObject object = JSON.parseObject(requestLiteratureListMore
							.getResult());
					if (object.getInteger("success") == 1) {
						PullToUpdateListView ptulv = (PullToUpdateListView) literatureListView
								.findViewById(R.id.view_literaturelist_literature_list);
						HomePagePeriodicalListAdapter adapter = (HomePagePeriodicalListAdapter) ptulv
								.getAdapter();
						List<LiteratureInfor> list2 = JSON.parseArray(
								object.getString("content"),
								LiteratureInfor.class);
						literatureList.addAll(list2);
						adapter.setList(literatureList);
						adapter.setLoading(false);
					} else if (object.getInteger("success") == 2) {

						PullToUpdateListView ptulv = (PullToUpdateListView) literatureListView
								.findViewById(R.id.view_literaturelist_literature_list);
						HomePagePeriodicalListAdapter adapter = (HomePagePeriodicalListAdapter) ptulv
								.getAdapter();
						adapter.setAutoLoading(false);
						adapter.notifyDataSetChanged();

					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
				}
				break;
			// The periodical grid's reply is applied here; refresh completion and the loading
			// flags are reset whatever the success value, while the list and the net-error flag
			// change only on success==1.
			case ACTION_REQUEST_PERIODCAL_LIST:

				hideProgress();

				PullToRefreshGridView gv = (PullToRefreshGridView) periodcalView
						.findViewById(R.id.view_periodical_gridView1);

				MyGrideViewAdapter gridViewAdapter = (MyGrideViewAdapter) gv
						.getAdapter();

				HttpRequestTask requestPeriodcal = requests
						.get(ACTION_REQUEST_PERIODCAL_LIST);
				requests.remove(ACTION_REQUEST_PERIODCAL_LIST);
				JSONObject object = JSON.parseObject(requestPeriodcal
						.getResult());

				if (object.getInteger("success") == 1) {
					List<periodicalinfor> pList = JSON
							.parseArray(object.getString("content"),
									periodicalinfor.class);
					periodicalList = pList;
					gridViewAdapter.setList(pList);
					gridViewAdapter.setNetError(false);
				}
				gv.onRefreshComplete();

				gridViewAdapter.setAutoLoading(true);
				gridViewAdapter.setLoading(false);
				break;
			// Appends periodical pages into periodicalList; success==2 stops auto-loading.
			case ACTION_REQUEST_PERIODCAL_LIST_MORE:

				PullToRefreshGridView gv1 = (PullToRefreshGridView) periodcalView
						.findViewById(R.id.view_periodical_gridView1);

				MyGrideViewAdapter gridViewAdapter1 = (MyGrideViewAdapter) gv1
						.getAdapter();

				HttpRequestTask requestPeriodcalMore = requests
						.get(ACTION_REQUEST_PERIODCAL_LIST_MORE);
				requests.remove(ACTION_REQUEST_PERIODCAL_LIST_MORE);

				try {
					JSONObject object1 = JSON.parseObject(requestPeriodcalMore
							.getResult());

					if (object1.getInteger("success") == 1) {
						List<periodicalinfor> list1 = JSON
								.parseArray(object1.getString("content"),
										periodicalinfor.class);
						periodicalList.addAll(list1);
						gridViewAdapter1.setList(periodicalList);
						gridViewAdapter1.setLoading(false);
					} else if (object1.getInteger("success") == 2) {
						gridViewAdapter1.setAutoLoading(false);
						gridViewAdapter1.notifyDataSetChanged();

					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "未知错误", Toast.LENGTH_SHORT).show();
				}

				break;
			// Redraws grid rows after an image finishes loading.
			case ACTION_IMAGE_LOADING_FINSHED:

				PullToRefreshGridView gv2 = (PullToRefreshGridView) periodcalView
						.findViewById(R.id.view_periodical_gridView1);

				MyGrideViewAdapter gridViewAdapter2 = (MyGrideViewAdapter) gv2
						.getAdapter();

				gridViewAdapter2.notifyDataSetChanged();

				break;
			// On success, recomendList is replaced and the recommend adapter, created here if
			// needed, is attached to the shared collection list; otherwise only an adapter is
			// attached.
			case ACTION_REQUEST_COLLECTION_RECOMEND:

				hideProgress();

				HttpRequestTask requestCollectRecommend = requests
						.get(ACTION_REQUEST_COLLECTION_RECOMEND);
				requests.remove(ACTION_REQUEST_COLLECTION_RECOMEND);

				JSONObject objectRecommend = JSON
						.parseObject(requestCollectRecommend.getResult());

				if (objectRecommend.getInteger("success") == 1) {
					recomendList = JSON.parseArray(
							objectRecommend.getString("content"),
							AlbumInfor.class);
					PullToUpdateListView ptulv = (PullToUpdateListView) collectionView
							.findViewById(R.id.view_collection_list);

					if (recommendAdapter == null) {
						recommendAdapter = new AlbumListAdapter(
								getApplicationContext(), null);
						recommendAdapter.setHandler(handler);
						recommendAdapter.setOnShowLast(onShowLast);
					}
					ptulv.setAdapter(recommendAdapter);
					recommendAdapter.setList(recomendList);
					ptulv.refreshCompleted();
					recommendAdapter.setAutoLoading(true);
					recommendAdapter.setLoading(false);
				} else {

					PullToUpdateListView ptulv = (PullToUpdateListView) collectionView
							.findViewById(R.id.view_collection_list);

					if (recommendAdapter == null) {
						recommendAdapter = new AlbumListAdapter(
								getApplicationContext(), null);
						recommendAdapter.setHandler(handler);
						recommendAdapter.setOnShowLast(onShowLast);
					}
					ptulv.setAdapter(recommendAdapter);
				}
				break;
			// The collection list is cast to a plain ListView here; whichever AlbumListAdapter is
			// attached is notified.
			case ACTION_IMAGE_COLLECTION_LOADING_FINSHED:

				ListView ptulv = (ListView) collectionView
						.findViewById(R.id.view_collection_list);
				AlbumListAdapter adapter = (AlbumListAdapter) ptulv.getAdapter();
				adapter.notifyDataSetChanged();
				break;
			// Appends recommendation pages; success==2 stops auto-loading and also clears the
			// loading state.
			case ACTION_REQUEST_COLLECTION_RECOMEND_MORE:

				HttpRequestTask recommendMore = requests
						.get(ACTION_REQUEST_COLLECTION_RECOMEND_MORE);
				requests.remove(ACTION_REQUEST_COLLECTION_RECOMEND_MORE);
				try {
					JSONObject object2 = JSON.parseObject(recommendMore
							.getResult());
					if (object2.getInteger("success") == 1) {
						List<AlbumInfor> list3 = JSON.parseArray(
								object2.getString("content"), AlbumInfor.class);
						recomendList.addAll(list3);
						recommendAdapter.setList(recomendList);
						recommendAdapter.setLoading(false);
					} else if (object2.getInteger("success") == 2) {
						recommendAdapter.setAutoLoading(false);
						recommendAdapter.notifyDataSetChanged();
						recommendAdapter.setLoading(false);
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "未知错误",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Loads page one of the "all" collection feed. The adapter gets type
			// COLLECTION_RECOMEND_MORE so that onShowLast pages this feed through its
			// document_list branch. A rejected reply clears the adapter's list.
			case ACTION_REQUEST_COLLECTION_ALL:

				hideProgress();

				PullToUpdateListView ptulv3;

				HttpRequestTask requestCollectionAll = requests
						.get(ACTION_REQUEST_COLLECTION_ALL);
				requests.remove(ACTION_REQUEST_COLLECTION_ALL);

				JSONObject object3 = JSON.parseObject(requestCollectionAll
						.getResult());

				if (object3.getInteger("success") == 1) {
					allList = JSON.parseArray(
							object3.getString("content"),AlbumInfor.class);

					ptulv3 = (PullToUpdateListView) collectionView
							.findViewById(R.id.view_collection_list);

					if (allAdapter == null) {
						allAdapter = new AlbumListAdapter(
								getApplicationContext(), null);
						allAdapter.setHandler(handler);
						allAdapter.setOnShowLast(onShowLast);
					}

					ptulv3.setAdapter(allAdapter);
					allAdapter.setList(allList);
					ptulv3.refreshCompleted();
					allAdapter.setAutoLoading(true);
					allAdapter.setType(ACTION_REQUEST_COLLECTION_RECOMEND_MORE);
					allAdapter.setLoading(false);
				} else {
					ptulv3 = (PullToUpdateListView) collectionView
							.findViewById(R.id.view_collection_list);
					if (allAdapter == null) {
						allAdapter = new AlbumListAdapter(
								getApplicationContext(), null);
						allAdapter.setHandler(handler);
						allAdapter.setOnShowLast(onShowLast);
						allAdapter.setType(ACTION_REQUEST_COLLECTION_RECOMEND_MORE);
					}
					ptulv3.setAdapter(allAdapter);

					ptulv3 = (PullToUpdateListView) collectionView
							.findViewById(R.id.view_collection_list);
					// Reuses the local adapter declared in the IMAGE_COLLECTION case above; locals
					// declared in a switch share the whole switch block's scope.
					adapter = (AlbumListAdapter) ptulv3.getAdapter();
					ptulv3.refreshCompleted();
					adapter.setList(null);
					adapter.setAutoLoading(true);
					adapter.setLoading(false);
				}

				break;
			// Appends pages of the "all" feed into allList; success==2 stops auto-loading.
			case ACTION_REQUEST_COLLECTION_ALL_MORE:

				HttpRequestTask htp = requests
						.get(ACTION_REQUEST_COLLECTION_ALL_MORE);
				requests.remove(ACTION_REQUEST_COLLECTION_ALL_MORE);

				try {
					JSONObject object4 = JSON.parseObject(htp.getResult());

					if (object4.getInteger("success") == 1) {
						List<AlbumInfor> list4 = JSON.parseArray(
								object4.getString("content"), AlbumInfor.class);
						allList.addAll(list4);
						allAdapter.setList(allList);
						allAdapter.setLoading(false);
					} else if (object4.getInteger("success") == 2) {
						allAdapter.setAutoLoading(false);
						allAdapter.setLoading(false);
						allAdapter.notifyDataSetChanged();
					}

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "未知错误",
							Toast.LENGTH_SHORT).show();
				}

				break;
			// Fills the user screen's two counters from collect_count and comment_count; string
			// concatenation turns a missing key into the text "null".
			case ACTION_REQUEST_USER_INFOR:

				hideProgress();

				HttpRequestTask request1 = requests
						.get(ACTION_REQUEST_USER_INFOR);
				requests.remove(ACTION_REQUEST_USER_INFOR);

				JSONObject objects = JSON.parseObject(request1.getResult());

				if (objects.getInteger("success") == 1) {

					TextView collect = (TextView) userInforView
							.findViewById(R.id.view_my_collect_text_view);
					collect.setText("" + objects.getInteger("collect_count"));

					TextView comment = (TextView) userInforView
							.findViewById(R.id.view_my_comment_text_view);
					comment.setText("" + objects.getInteger("comment_count"));
				}
				break;
			// Each failure branch hides the overlay only if it is showing, since hideProgress with
			// nothing shown would do nothing anyway.
			case ACTION_REQUEST_USER_INFOR_FAILED:
				if (showProgress) {
					hideProgress();
				}
				Toast.makeText(getApplicationContext(), "网络错误",
						Toast.LENGTH_SHORT).show();
				break;
			// A failed home load still needs an adapter on the list so the pull header can finish.
			// A new adapter wraps whatever choicenessList holds, which is null on a first failure.
			case ACTION_REQUEST_HOME_PAGE_FAILED:
				if (showProgress) {
					hideProgress();
				}
				Toast.makeText(getApplicationContext(), "网络错误",
						Toast.LENGTH_SHORT).show();
				if (indexAdapter == null) {
					indexAdapter = new HomePagePeriodicalListAdapter(
							choicenessList, getApplicationContext());
					indexAdapter.setOnShowLast(onShowLast);
					indexAdapter.setAutoLoading(true);
					indexAdapter.setLoading(false);
					indexAdapter.setOnShowLast(onShowLast);
				}

				PullToUpdateListView lv = (PullToUpdateListView) homePageView
						.findViewById(R.id.view_homepage_literature_list);

				lv.setAdapter(indexAdapter);

				lv.refreshCompleted();
				break;
			// Same as the home failure branch, for the second feed and nomalAdapter.
			case ACTION_REQUEST_NOMAL_FAILED:
				if (showProgress) {
					hideProgress();
				}
				Toast.makeText(getApplicationContext(), "网络错误",
						Toast.LENGTH_SHORT).show();

				if (nomalAdapter == null) {
					nomalAdapter = new HomePagePeriodicalListAdapter(
							wearelookingList, getApplicationContext());
					nomalAdapter.setOnShowLast(onShowLast);
					nomalAdapter.setAutoLoading(true);
					nomalAdapter.setLoading(false);
					nomalAdapter.setOnShowLast(onShowLast);
				}

				PullToUpdateListView lv1 = (PullToUpdateListView) homePageView
						.findViewById(R.id.view_homepage_literature_list);

				lv1.setAdapter(nomalAdapter);

				lv1.refreshCompleted();
				break;
			// Ends the pull-to-refresh state so the header does not stay in its loading state
			// after the toast.
			case ACTION_REQUEST_LITERATURE_LIST_FAILED:
				if (showProgress) {
					hideProgress();
				}
				Toast.makeText(getApplicationContext(), "网络错误",
						Toast.LENGTH_SHORT).show();
				PullToUpdateListView lv2 = (PullToUpdateListView) literatureListView
						.findViewById(R.id.view_literaturelist_literature_list);
				lv2.refreshCompleted();
				break;
			// Ends the grid refresh and marks the adapter's net error, while auto-loading stays
			// on.
			case ACTION_REQUEST_PERIODCAL_LIST_FAILED:
				if (showProgress) {
					hideProgress();
				}
				Toast.makeText(getApplicationContext(), "网络错误",
						Toast.LENGTH_SHORT).show();
				PullToRefreshGridView gView = (PullToRefreshGridView) periodcalView
						.findViewById(R.id.view_periodical_gridView1);

				gView.onRefreshComplete();
				MyGrideViewAdapter gAdapter = (MyGrideViewAdapter) gView
						.getAdapter();
				gAdapter.setAutoLoading(true);
				gAdapter.setLoading(false);
				gAdapter.setNetError(true);
				break;
			// A new adapter wraps recomendList, null on a first failure, and is attached so the
			// pull header can finish.
			case ACTION_REQUEST_COLLECTION_RECOMEND_FAILED:

				if (showProgress) {
					hideProgress();
				}

				if (recommendAdapter == null) {
					recommendAdapter = new AlbumListAdapter(
							getApplicationContext(), recomendList);
					recommendAdapter.setHandler(handler);
					recommendAdapter.setType(ACTION_REQUEST_COLLECTION_RECOMEND);
					recommendAdapter.setOnShowLast(onShowLast);
					recommendAdapter.setAutoLoading(true);
				}

				PullToUpdateListView lv4 = (PullToUpdateListView) collectionView
						.findViewById(R.id.view_collection_list);

				lv4.setAdapter(recommendAdapter);

				lv4.refreshCompleted();
				Toast.makeText(getApplicationContext(), "网络错误",
						Toast.LENGTH_SHORT).show();
				break;
			// Same as the recommend failure branch; the new adapter gets type
			// COLLECTION_RECOMEND_MORE for the same paging reason as on success.
			case ACTION_REQUEST_COLLECTION_ALL_FAILED:
				if (showProgress) {
					hideProgress();
				}
				if (allAdapter == null) {
					allAdapter = new AlbumListAdapter(getApplicationContext(),
							null);
					allAdapter.setHandler(handler);
					allAdapter.setType(ACTION_REQUEST_COLLECTION_RECOMEND_MORE);
					allAdapter.setOnShowLast(onShowLast);
					allAdapter.setAutoLoading(true);
				}

				PullToUpdateListView lv5 = (PullToUpdateListView) collectionView
						.findViewById(R.id.view_collection_list);

				lv5.setAdapter(allAdapter);

				lv5.refreshCompleted();
				Toast.makeText(getApplicationContext(), "网络错误",
						Toast.LENGTH_SHORT).show();
				break;
			// A failed page fetch leaves the cached list as it is and flags the adapter's net
			// error along with the shared toast.
			case ACTION_REQUEST_NOMAL_MORE_FAILED:
				netError();
				nomalAdapter.setNetError(true);
				break;
			case ACTION_REQUEST_LITERATURE_LIST_MORE_FAILED:
				netError();
				PullToUpdateListView lv7 = (PullToUpdateListView) literatureListView
						.findViewById(R.id.view_literaturelist_literature_list);

				HomePagePeriodicalListAdapter adapter7 = (HomePagePeriodicalListAdapter) lv7
						.getAdapter();

				adapter7.setNetError(true);
				break;
			case ACTION_REQUEST_PERIODCAL_LIST_MORE_FAILED:
				netError();
				PullToRefreshGridView gv9 = (PullToRefreshGridView) periodcalView
						.findViewById(R.id.view_periodical_gridView1);

				MyGrideViewAdapter gridViewAdapter9 = (MyGrideViewAdapter) gv9
						.getAdapter();

				gridViewAdapter9.setNetError(true);
				break;
			case ACTION_REQUEST_COLLECTION_RECOMEND_MORE_FAILED:
				netError();
				recommendAdapter.setNetError(true);
				break;
			case ACTION_REQUEST_COLLECTION_ALL_MORE_FAILED:
				netError();
				allAdapter.setNetError(true);
				break;
			// A successful banner reply keeps its map entry, so no second banner fetch starts
			// before banners is set. It stores the list and starts image loading, which later
			// reports as ACTION_BANNER_INIT_SUCCESS. Any other outcome removes the entry so the
			// next visit retries.
			case ACTION_REQUEST_BANNER:
				
				HttpRequestTask requestBanner=requests.get(ACTION_REQUEST_BANNER);
				try {
					JSONObject object2= JSON.parseObject(requestBanner.getResult());
					if(object2.getInteger("success")==1)
					{
						List<BannerInfor> bannerList = JSON.parseArray(object2.getString("content"), BannerInfor.class);
				
						banners=bannerList;

						initBanner(bannerList);
						
					
					}
					else
					{
						requests.remove(ACTION_REQUEST_BANNER);
					}
				} catch (Exception e) {
					
					requests.remove(ACTION_REQUEST_BANNER);
				}
			
				break;
			case ACTION_REQUEST_BANNER_FAILED:
				
				requests.remove(ACTION_REQUEST_BANNER);

				break;
			// Rebuilds the banner from banners: old children are removed, then one fly_picture
			// view per entry is added with its image and title, in list order. indexAdapter and
			// banners must both be set by now.
			case ACTION_BANNER_INIT_SUCCESS:
				indexAdapter.removeChildFromBanner();
				for(BannerInfor bi:banners)
				{
					LayoutInflater inflater=LayoutInflater.from(getApplicationContext());
					
					View child =inflater.inflate(R.layout.fly_picture,null);
					
					ImageView imageview = ((ImageView)child.findViewById(R.id.view_homepage_banner_image));
					imageview.setImageBitmap(bi.getImage());
					
					TextView title = (TextView)child.findViewById(R.id.view_homepage_banner_title);
					title.setText(bi.getTitle());
					indexAdapter.addChiledToBanner(child);
				}
				
				indexAdapter.setBannerList(banners);
				break;
			// Literal code 200 only redraws the home view.
			case 200:
				homePageView.invalidate();
				break;
			}
		}
	}

	/**
	 * Back opens the exit confirmation and consumes the key, so the activity is not finished
	 * directly by back; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showDialog(DIALOG_EXIT);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	/**
	 * showDialog builds each id here once and then reuses the dialog. DIALOG_EXIT puts the confirm
	 * action on the negative button and cancel on the positive one. Id 1 is the login prompt. Any
	 * other id yields an empty dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_EXIT:
			builder.setTitle("退出");
			builder.setMessage("你确定要退出吗？");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							// Clearing the shared session id and user info on exit means the next
							// launch starts logged out.
							LiteratureOfClinicalMedicineApp.SESSID = null;
							LiteratureOfClinicalMedicineApp.userInfor = null;
						}
					});
			builder.setPositiveButton("取消", null);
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
							// The login screen is opened with "new" set to false.
							intent.putExtra("new", false);
							startActivity(intent);
						}
					});
			builder.setPositiveButton("再看看", null);
			break;
		}

		return builder.create();
	}

	/**
	 * Shows the subject literature list, built once with its own adapter, which is kept in no
	 * field and read back from the list view later. The first page is fetched only while
	 * literatureList is null and no fetch is in flight.
	 */
	public void initLiteratureListView() {

		tittleLeftButton.setBackgroundResource(R.drawable.infor_button);

		tittleRightButton.setBackgroundResource(R.drawable.zhuanke_button);

		refresher.setType(ACTION_REQUEST_LITERATURE_LIST);

		if (literatureListView == null) {
			literatureListView = LayoutInflater
					.from(getApplicationContext()).inflate(
							R.layout.view_literaturelist, null);

			PullToUpdateListView lv = (PullToUpdateListView) literatureListView
					.findViewById(R.id.view_literaturelist_literature_list);


			lv.setRefresher(refresher);

			HomePagePeriodicalListAdapter adapter = new HomePagePeriodicalListAdapter(
					null, getApplicationContext());
			// A fresh MyOnShowLast behaves the same as the shared one because the class holds no
			// state.
			adapter.setOnShowLast(new MyOnShowLast());

			adapter.setType(ACTION_REQUEST_LITERATURE_LIST);

			lv.setAdapter(adapter);

			// Same login gate as the home list: non-public rows need a session id, otherwise the
			// login prompt opens.
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					LiteratureInfoViews liv = (LiteratureInfoViews) view
							.getTag();

					if (liv != null) {
						if (LiteratureOfClinicalMedicineApp.SESSID == null
								&& liv.publics != 1) {

							showDialog(1);
						} else {
							Intent intent = new Intent(
									getApplicationContext(),
									ShowLiteratureActivity.class);
							intent.putExtra("id", liv.id);
							startActivity(intent);
						}
					}
				}
			});

			mContentView.removeAllViews();
			mContentView.addView(literatureListView);
		} else {
			mContentView.removeAllViews();
			mContentView.addView(literatureListView);

		}

		if (literatureList == null)

		{
			if (requests.get(ACTION_REQUEST_LITERATURE_LIST) == null) {
				HttpRequestTask request = new HttpRequestTask();
				request.setListener(new onRequestFinishedListener() {

					@Override
					public void onRequestSuccess() {
						handler.sendEmptyMessage(ACTION_REQUEST_LITERATURE_LIST);
					}

					@Override
					public void onRequestFiled() {
						System.out.println("failed");
						requests.remove(ACTION_REQUEST_LITERATURE_LIST);
						handler.sendEmptyMessage(ACTION_REQUEST_LITERATURE_LIST_FAILED);
					}
				});
				requests.put(ACTION_REQUEST_LITERATURE_LIST, request);
				Map<String, String> parmars = new HashMap<String, String>();
				parmars.put("start", "0");
				request.sentRequest(0, getResources().getString(R.string.hostURL) + "text/type_text_list.php",
						parmars, "utf-8");
				// The overlay is shown only when a request is actually sent, so revisits with a
				// fetch already in flight do not restart it.
				showProgress();
			}

		}

		title.setText(getResources().getString(
				R.string.specialized_subject_literature_list));

		showWhat = SHOW_SUBJECT_LITERATURE;
	}
	
	/**
	 * Starts downloading banner images for list; the handler is given to the loader so it can post
	 * ACTION_BANNER_INIT_SUCCESS, which myHandler turns into banner views.
	 */
	public void initBanner(List<BannerInfor> list)
	{
		BannerFileManager.init(getApplicationContext(), ACTION_BANNER_INIT_SUCCESS, 170, 480);
		BannerFileManager bfm= new BannerFileManager();
		bfm.setHandler(handler);
		bfm.startLoading(list);
		
	}

	/**
	 * Shows the periodical grid, built once. Its pull header is inflated separately, handed to the
	 * grid with init and placed in the header container above it. The first page is fetched only
	 * while periodicalList is null and no fetch is in flight.
	 */
	public void initPeriodcalView() {

		tittleLeftButton.setBackgroundResource(R.drawable.infor_button);

		tittleRightButton.setBackgroundResource(R.drawable.search_button);

		refresher.setType(ACTION_REQUEST_PERIODCAL_LIST);

		if (periodcalView == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			periodcalView = inflater.inflate(R.layout.view_periodical, null);

			PullToRefreshGridView gv = (PullToRefreshGridView) periodcalView
					.findViewById(R.id.view_periodical_gridView1);

			LinearLayout header = (LinearLayout) periodcalView
					.findViewById(R.id.view_periodical_gridView1_header);
			View v = inflater.inflate(R.layout.pull_to_update_listview_header,
					null);
			gv.init(v);

			header.addView(v);

			MyGrideViewAdapter adapter = new MyGrideViewAdapter(null,
					getApplicationContext());
			adapter.setHandler(handler);
			adapter.setOnShowLast(onShowLast);

			gv.setRefresher(refresher);

			gv.setAdapter(adapter);

			// Rows carry a periodicalinView tag. Non-public rows need a session id; otherwise the
			// content screen opens with type 0, the row's ID and its displayed name as title.
			gv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View v,
						int arg2, long arg3) {
					periodicalinView piv = (periodicalinView) v.getTag();
					if (piv != null) {
						if (LiteratureOfClinicalMedicineApp.SESSID == null
								&& piv.publics != 1) {

							showDialog(1);
						} else {
							Intent intent = new Intent(getApplicationContext(),
									ShowPeriodicalContentActivity.class);
							intent.putExtra("ID", piv.ID);
							intent.putExtra("type", 0);
							intent.putExtra("title", piv.name.getText());
							startActivity(intent);
						}
					}

				}
			});

		}

		mContentView.removeAllViews();

		mContentView.addView(periodcalView);

		if (periodicalList == null) {

			if (requests.get(ACTION_REQUEST_PERIODCAL_LIST) == null) {
				HttpRequestTask request = new HttpRequestTask();
				request.setListener(new onRequestFinishedListener() {

					@Override
					public void onRequestSuccess() {
						handler.sendEmptyMessage(ACTION_REQUEST_PERIODCAL_LIST);
					}

					@Override
					public void onRequestFiled() {
						System.out.println("failed");
						requests.remove(ACTION_REQUEST_PERIODCAL_LIST);
						handler.sendEmptyMessage(ACTION_REQUEST_PERIODCAL_LIST_FAILED);
					}
				});
				requests.put(ACTION_REQUEST_PERIODCAL_LIST, request);

				Map<String, String> parmars = new HashMap<String, String>();
				parmars.put("start", "0");
				request.sentRequest(0, getResources().getString(R.string.hostURL) + "text/journal_list.php",
						parmars, "utf-8");

				showProgress();
			}
		}

		title.setText(getResources().getString(R.string.periodical));

		showWhat = SHOW_PERIODICAL;

	}

	/**
	 * Shows the user screen. Unlike the feeds, its counters are not cached: each visit with a
	 * session id requests them again unless a request is in flight, and a visit without one opens
	 * the login prompt instead.
	 */
	private void initUserInforView() {
		tittleLeftButton.setBackgroundResource(R.drawable.infor_button);

		tittleRightButton.setBackgroundResource(R.drawable.user_infor_button);

		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

		if (userInforView == null) {
			userInforView = inflater.inflate(R.layout.view_user_infor, null);
		}

		mContentView.removeAllViews();

		mContentView.addView(userInforView);

		// Listeners are set on every visit; setting the same listener again just replaces it.
		userInforView.findViewById(R.id.subject_sellect).setOnClickListener(
				userOpertionListener);

		userInforView.findViewById(R.id.view_my_collect).setOnClickListener(
				userOpertionListener);

		userInforView.findViewById(R.id.view_my_comment).setOnClickListener(
				userOpertionListener);

		if (LiteratureOfClinicalMedicineApp.SESSID != null) {

			if (requests.get(ACTION_REQUEST_USER_INFOR) == null) {
				showProgress();
				HttpRequestTask request = new HttpRequestTask();
				request.setListener(new onRequestFinishedListener() {

					@Override
					public void onRequestSuccess() {
						handler.sendEmptyMessage(ACTION_REQUEST_USER_INFOR);
					}

					@Override
					public void onRequestFiled() {
						requests.remove(ACTION_REQUEST_USER_INFOR);
						handler.sendEmptyMessage(ACTION_REQUEST_USER_INFOR_FAILED);
					}
				});
				requests.put(ACTION_REQUEST_USER_INFOR, request);
				request.sentRequest(0, getResources().getString(R.string.hostURL) + "user/user_infor_homepage.php", null,
						"utf-8");
			}
		} else {
			showDialog(1);
		}

		showWhat = SHOW_USER_INFOR;

		title.setText(getResources().getString(R.string.settings));
	}

	/**
	 * Shows a collection sub-tab, COLLECT_SHOW_RECOMMEND or COLLECT_SHOW_ALL. Both share one list
	 * view: the first build creates only the requested tab's adapter, and myHandler creates the
	 * other one on its first reply. A cached list is reattached; otherwise page one is fetched if
	 * not already in flight.
	 */
	private void initCollectionView(int type) {

		tittleLeftButton.setBackgroundResource(R.drawable.infor_button);

		tittleRightButton.setBackgroundResource(R.drawable.search_button);

		if (collectionView == null) {

			collectionView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.view_collector, null);

			mContentView.removeAllViews();

			mContentView.addView(collectionView);

			recommend = collectionView.findViewById(R.id.view_collection_recommend);
			all = collectionView.findViewById(R.id.view_collection_all);

			collectionView.findViewById(R.id.view_collection_all_textview).setOnClickListener(
					userOpertionListener);

			collectionView.findViewById(R.id.view_collection_recommend_textview).setOnClickListener(
					userOpertionListener);

			PullToUpdateListView lv = (PullToUpdateListView) collectionView.findViewById(R.id.view_collection_list);

			lv.setRefresher(refresher);

			// Rows carry an AlbumInforView tag; opening one passes its did as ID and type 1 to the
			// shared content screen, behind the same public/login gate as the other lists.
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View v,
						int arg2, long arg3) {

					AlbumInforView aiv = (AlbumInforView) v.getTag();
					if (aiv != null) {
						if (LiteratureOfClinicalMedicineApp.SESSID == null&& aiv.publics != 1) {
							showDialog(1);
						} else {
							Intent intent = new Intent(getApplicationContext(),
									ShowPeriodicalContentActivity.class);
							intent.putExtra("ID", aiv.did);
							intent.putExtra("type", 1);
							intent.putExtra("title", aiv.title.getText());
							startActivity(intent);
						}
					}
				}
			});

			AlbumListAdapter adapter = new AlbumListAdapter(
					getApplicationContext(), null);
			adapter.setHandler(handler);
			adapter.setOnShowLast(onShowLast);

			switch (type) {
			case COLLECT_SHOW_RECOMMEND:
				adapter.setType(ACTION_REQUEST_COLLECTION_RECOMEND);
				recommendAdapter = adapter;
				break;
			case COLLECT_SHOW_ALL:
				// COLLECTION_RECOMEND_MORE as the "all" adapter's type routes its paging to the
				// document_list branch of MyOnShowLast.
				adapter.setType(ACTION_REQUEST_COLLECTION_RECOMEND_MORE);
				allAdapter = adapter;
				break;
			}

			lv.setAdapter(adapter);
		} else {
			mContentView.removeAllViews();

			mContentView.addView(collectionView);

		}

		switch (type) {
		case COLLECT_SHOW_RECOMMEND:

			// Set on every call, not just the first build, so a pull always refreshes the sub-tab
			// now shown.
			refresher.setType(ACTION_REQUEST_COLLECTION_RECOMEND);

			if (recomendList == null) {
				if (requests.get(ACTION_REQUEST_COLLECTION_RECOMEND) == null) {
					HttpRequestTask request = new HttpRequestTask();
					request.setListener(new onRequestFinishedListener() {

						@Override
						public void onRequestSuccess() {
							handler.sendEmptyMessage(ACTION_REQUEST_COLLECTION_RECOMEND);
						}

						@Override
						public void onRequestFiled() {
							System.out.println("filed");
							requests.remove(ACTION_REQUEST_COLLECTION_RECOMEND);
							handler.sendEmptyMessage(ACTION_REQUEST_COLLECTION_RECOMEND_FAILED);
						}
					});
					requests.put(ACTION_REQUEST_COLLECTION_RECOMEND, request);
					request.sentRequest(0, getResources().getString(R.string.hostURL) + "text/document_recommend_list.php",
							null, "utf-8");
					showProgress();
				}
			} else {
				// Reattaching matters because the other sub-tab may have put its adapter on the
				// shared list view.
				ListView lv = (ListView) collectionView
						.findViewById(R.id.view_collection_list);
				lv.setAdapter(recommendAdapter);
				recommendAdapter.setList(recomendList);
				recommendAdapter.setAutoLoading(true);
				recommendAdapter
						.setType(ACTION_REQUEST_COLLECTION_RECOMEND);
			}
			break;
		case COLLECT_SHOW_ALL:

			refresher.setType(ACTION_REQUEST_COLLECTION_ALL);

			if (allList == null) {
				if (requests.get(ACTION_REQUEST_COLLECTION_ALL) == null) {
					HttpRequestTask request = new HttpRequestTask();
					request.setListener(new onRequestFinishedListener() {

						@Override
						public void onRequestSuccess() {
							handler.sendEmptyMessage(ACTION_REQUEST_COLLECTION_ALL);
						}

						@Override
						public void onRequestFiled() {
							requests.remove(ACTION_REQUEST_COLLECTION_ALL);
							handler.sendEmptyMessage(ACTION_REQUEST_COLLECTION_ALL_FAILED);
						}
					});
					requests.put(ACTION_REQUEST_COLLECTION_ALL, request);
					request.sentRequest(0, getResources().getString(R.string.hostURL) + "text/document_list.php", null,
							"utf-8");
					showProgress();
				}
			} else {
				ListView lv = (ListView) collectionView
						.findViewById(R.id.view_collection_list);
				lv.setAdapter(allAdapter);
				allAdapter.setList(allList);
				allAdapter.setAutoLoading(true);
				allAdapter.setType(ACTION_REQUEST_COLLECTION_RECOMEND_MORE);

			}
			break;
		}

		showWhat = SHOW_COLLECTION;

		title.setText(getResources().getString(R.string.Collection));

		// Same color scheme as the home sub-tabs, and the chosen tab is saved for menu item 4.
		if (type == COLLECT_SHOW_RECOMMEND) {
			collectShowWhat = COLLECT_SHOW_RECOMMEND;
			((TextView) collectionView
					.findViewById(R.id.view_collection_recommend_textview))
					.setTextColor(0xffffffff);
			((TextView) collectionView
					.findViewById(R.id.view_collection_all_textview))
					.setTextColor(0xff4c4c4c);
		} else {
			collectShowWhat = COLLECT_SHOW_ALL;
			((TextView) collectionView
					.findViewById(R.id.view_collection_all_textview))
					.setTextColor(0xffffffff);
			((TextView) collectionView
					.findViewById(R.id.view_collection_recommend_textview))
					.setTextColor(0xff4c4c4c);
		}
	}

	public void netError() {
		Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Attached only to the home list with indexAdapter. It feeds the first visible index to the
	 * list and keeps the banner flipper adjusted: on every scroll once the first visible row is
	 * past index 2 while the adapter shows the index feed, and on every scroll-state change
	 * whatever the position.
	 */
	private class MyScrollLinstener implements OnScrollListener
	{
		private HomePagePeriodicalListAdapter adapter;


		
		public void setAdapter(HomePagePeriodicalListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			PullToUpdateListView listview=(PullToUpdateListView)homePageView.findViewById(R.id.view_homepage_literature_list);
			listview.setFirstItemIndex(firstVisibleItem);
			if(firstVisibleItem>2&&adapter.getType()==ACTION_REQUEST_HOME_PAGE)
			{
				adapter.adjustFlyper();
			}
			listview.invalidate();
			
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			adapter.adjustFlyper();
			PullToUpdateListView listview=(PullToUpdateListView)homePageView.findViewById(R.id.view_homepage_literature_list);
			listview.invalidate();
			mContentView.invalidate();
		}
		
	}
	
	/**
	 * Restarts the 200 ms slide-in from scratch even if the overlay is already showing, and marks
	 * it shown so a later hideProgress call has an effect.
	 */
	public void showProgress() {
		showProgress = true;
		progressDialog.clearAnimation();
		outAinmation.setDuration(200);
		progressDialog.startAnimation(outAinmation);
	}

	/**
	 * If the slide-in has finished, the 200 ms slide-out starts at once. If it is still running,
	 * the hide is deferred to its end listener. If nothing is shown, nothing happens. For example,
	 * a reply after 50 ms sets the flag, and the overlay starts sliding out when the 200 ms
	 * slide-in ends.
	 */
	public void hideProgress() {
		if (outAinmation.hasEnded()&&showProgress) {
			showProgress = false;

			progressDialog.clearAnimation();
			inAnimation.setDuration(200);
			progressDialog.startAnimation(inAnimation);
		} else {
			if(showProgress)
			{
				hideProgress = true;
			}
		}
	}
	
	 /**
	  * Paired with onResume so the analytics library can time this screen's sessions.
	  */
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

	 @Override
	    protected void onDestroy() {
	      super.onDestroy();
	      // the banner's timer would otherwise outlive this screen
	      if (indexAdapter != null)
	        indexAdapter.cancelTimer();
	    }
}
