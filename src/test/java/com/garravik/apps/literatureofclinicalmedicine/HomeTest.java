/*
 * Exercises the main screen as a guest, or after Backend.logIn, against the backend started before
 * each test. startMain builds MainActivity in touch mode and keeps its controller, so one test can
 * run the lifecycle down to destroy. The list, adapter and title helpers read the home lists by
 * view id. The touch helpers build MotionEvents and dispatch them straight to the list or the
 * banner, to drive pull-to-refresh, taps and drags. Backend.field reaches private state such as
 * the banner timer by reflection.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.garmelin.tools.ToMD5;
import com.garravik.apps.literatureofclinicalmedicine.adapter.HomePagePeriodicalListAdapter;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Home tab (精选, banner, 我们在看), specialty literature, about pages and exit, as a guest. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Kept so a test can pause, stop and destroy the screen it started.
	 */
	private ActivityController<MainActivity> screen;
	private MainActivity main;

	@Before
	public void setUp() {
		Backend.start();
	}

	private void startMain() {
		// as on a phone: outside touch mode a ListView selects its first selectable row, which
		// scrolls the hidden pull header out of the list
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = screen.get();
	}

	private ListView list(int id) {
		return (ListView) main.findViewById(id);
	}

	private HomePagePeriodicalListAdapter adapter(int id) {
		return (HomePagePeriodicalListAdapter) list(id).getAdapter();
	}

	private String title(View row) {
		return ((TextView) row.findViewById(R.id.list_homepagelis_item_title)).getText().toString();
	}

	/**
	 * Touches always land at x 100 with down time 0; only the action and y vary.
	 */
	private static MotionEvent touch(int action, float y) {
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0);
	}

	/** A slow touch: a second a step, too slow for a fling. */
	private static MotionEvent touch(int action, float x, float y, int step) {
		return MotionEvent.obtain(0, SystemClock.uptimeMillis() + step * 1000, action, x, y, 0);
	}

	@Test
	public void featuredListFromServerAndPullToRefresh() throws Exception {
		startMain();
		HomePagePeriodicalListAdapter a = adapter(R.id.view_homepage_literature_list);
		// getList stays null until the first load returns, so it marks the end of loading.
		Backend.waitFor(() -> a.getList() != null);
		assertEquals(7, a.getCount());
		ListView lv = list(R.id.view_homepage_literature_list);
		assertEquals("高血压患者的血压管理策略", title(a.getView(1, null, lv)));
		assertEquals("稳定型心绞痛的评估", title(a.getView(5, null, lv)));

		// The list object is kept so the wait below can tell, by identity, when the refresh has
		// replaced it.
		Object before = a.getList();
		// Child 0 is the pull header, which holds the refresh note.
		View header = lv.getChildAt(0);
		TextView note = (TextView) header.findViewById(R.id.pull_to_update_listview_note);
		lv.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
		// A drag from y 10 to 300 is 290 pixels down, enough to arm the refresh.
		lv.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300));
		assertEquals("松开刷新", note.getText().toString());
		lv.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300));
		assertEquals("正在刷新...", note.getText().toString());
		Backend.waitFor(() -> a.getList() != before);
		assertEquals("下拉刷新", note.getText().toString());
		// Once the refresh ends, the header is hidden again by a negative top padding.
		assertTrue(header.getPaddingTop() < 0);
		assertEquals(7, a.getCount());
		assertEquals("高血压患者的血压管理策略", title(a.getView(1, null, lv)));
	}

	@Test
	public void bannerShowsPicturesAndOpensItsTarget() throws Exception {
		startMain();
		HomePagePeriodicalListAdapter a = adapter(R.id.view_homepage_literature_list);
		Backend.waitFor(() -> a.getBannerList() != null);
		// Gives the banner picture loads one more wait before the cache is checked.
		Backend.waitFor(() -> true);
		// The cache file is named by the MD5 of the picture's full URL.
		File cached = new File(Environment.getExternalStorageDirectory(),
				"HHK/cache/" + ToMD5.MD5(Backend.URL + "img/b1.png"));
		assertTrue(cached.isFile());
		ViewGroup flipper = (ViewGroup) main.findViewById(R.id.view_homepage_banner);
		assertEquals(4, flipper.getChildCount());
		View page = flipper.getChildAt(0);
		assertEquals("中华内科杂志 第1期",
				((TextView) page.findViewById(R.id.view_homepage_banner_title)).getText().toString());
		ImageView image = (ImageView) page.findViewById(R.id.view_homepage_banner_image);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

		// A down and an up at the same point make a tap on the first page, which opens periodical
		// 1 as type 0.
		flipper.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50));
		flipper.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50));
		// The started intent is read from the application's shadow, not the activity's.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShowPeriodicalContentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("type", -1));
		assertEquals(1L, next.getLongExtra("ID", 0));

		// dragged sideways under half a page and let go, it goes back; a drag down after that
		// leaves it where it is
		int x = 100 - flipper.getMeasuredWidth() / 8;
		flipper.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 50, 0));
		flipper.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, 52, 1));
		flipper.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, 52, 2));
		int scrollX = flipper.getScrollX();
		flipper.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 50, 3));
		// This move is 100 pixels down and 5 across, so the banner must treat it as vertical and
		// not scroll.
		flipper.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 95, 150, 4));
		assertEquals(scrollX, flipper.getScrollX());
		flipper.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 95, 150, 5));

		// the banner's timer stops with the screen
		Timer timer = (Timer) Backend.field(HomePagePeriodicalListAdapter.class, "timer").get(a);
		screen.pause().stop().destroy();
		// A cancelled java.util.Timer throws IllegalStateException on schedule, so reaching the
		// catch proves the screen cancelled it.
		try {
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the timer still runs");
		} catch (IllegalStateException e) {
		}
	}

	@Test
	public void bannerShowsPicturesWithoutACard() throws Exception {
		// With external storage reported unmounted, the first banner picture must still get a
		// bitmap.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		startMain();
		HomePagePeriodicalListAdapter a = adapter(R.id.view_homepage_literature_list);
		Backend.waitFor(() -> a.getBannerList() != null);
		ViewGroup flipper = (ViewGroup) main.findViewById(R.id.view_homepage_banner);
		ImageView image = (ImageView) flipper.getChildAt(0).findViewById(R.id.view_homepage_banner_image);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void weAreLookingPagesAndGuestTapsArticles() throws Exception {
		startMain();
		HomePagePeriodicalListAdapter featured = adapter(R.id.view_homepage_literature_list);
		Backend.waitFor(() -> featured.getList() != null);
		// Switching to 我们在看 puts a new adapter on the same ListView, so the wait needs both the
		// new adapter and its loaded list.
		main.findViewById(R.id.view_homepage_wearelooking_textview).performClick();
		ListView lv = list(R.id.view_homepage_literature_list);
		Backend.waitFor(() -> lv.getAdapter() != featured
				&& adapter(R.id.view_homepage_literature_list).getList() != null);
		HomePagePeriodicalListAdapter a = adapter(R.id.view_homepage_literature_list);
		// The first page holds 8 articles.
		assertEquals(8, a.getList().size());

		View membersOnly = a.getView(2, null, lv);
		assertEquals("心房颤动的抗凝治疗进展", title(membersOnly));
		// List positions count the pull header, so adapter row 2 is position 3 and row 0 below is
		// position 1. This row is members only, so a guest gets the login dialog and nothing
		// starts.
		lv.performItemClick(membersOnly, 3, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你还没有登录", shadowOf(dialog).getTitle().toString());
		assertNull(shadowOf(main).getNextStartedActivity());

		lv.performItemClick(a.getView(0, null, lv), 1, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowLiteratureActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1L, next.getLongExtra("id", 0));

		// Binding row 8, the loading row after the first page, asks for the second page: 16
		// articles plus the loading row make 17.
		a.getView(8, null, lv);
		Backend.waitFor(() -> a.getList().size() == 16);
		assertEquals(17, a.getCount());
		assertEquals("难治性高血压的诊断与处理", title(a.getView(8, null, lv)));
		while (a.isAutoLoading()) { // the pages after: 24, then 25, then nothing left (success 2)
			a.getView(a.getCount() - 1, null, lv);
			// The wait ends either when the load is over or when no more pages remain, which
			// covers the last page with nothing left.
			Backend.waitFor(() -> !a.isLoading() || !a.isAutoLoading());
		}
		// Four pages give 8 + 8 + 8 + 1 = 25 articles.
		assertEquals(25, a.getList().size());
	}

	@Test
	public void specialtyLiteratureForGuestListsAllArticles() throws Exception {
		startMain();
		// Tab 2 is the specialty literature list, which a guest sees without logging in.
		main.findViewById(R.id.activity_main_menu_item_2).performClick();
		Backend.waitFor(() -> adapter(R.id.view_literaturelist_literature_list).getList() != null);
		HomePagePeriodicalListAdapter a = adapter(R.id.view_literaturelist_literature_list);
		assertEquals(9, a.getCount());
		ListView lv = list(R.id.view_literaturelist_literature_list);
		assertEquals("高血压患者的血压管理策略", title(a.getView(0, null, lv)));
		assertEquals("急性缺血性脑卒中溶栓治疗", title(a.getView(7, null, lv)));
	}

	@Test
	public void aboutPagesOpenFromTheTitleButton() throws Exception {
		startMain();
		// The title bar's left button opens AboutActivity; the title bar's views are found through
		// the window.
		main.getWindow().findViewById(R.id.activity_all_tittle_leftbutton).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();

		about.findViewById(R.id.activity_about_terms_of_service).performClick();
		Intent info = shadowOf(about).getNextStartedActivity();
		assertEquals(AboutInformationActivity.class.getName(), info.getComponent().getClassName());
		AboutInformationActivity page = Robolectric.buildActivity(AboutInformationActivity.class, info).setup().get();
		assertEquals("服务条款", ((TextView) page.getWindow().findViewById(R.id.activity_all_title)).getText().toString());
		assertEquals("http://www.app-host.example/html/service.html", shadowOf(
				(WebView) page.findViewById(R.id.activity_about_infromation_webview)).getLastLoadedUrl());
		// The about-us entry passes its page address as the url extra.
		about.findViewById(R.id.activity_about_us).performClick();
		assertEquals("http://www.app-host.example/html/about.html",
				shadowOf(about).getNextStartedActivity().getStringExtra("url"));

		// These four entries are not open yet, and each answers with the same toast.
		int[] closed = { R.id.activity_about_contact_us, R.id.activity_about_feed_back,
				R.id.activity_about_give_us_support, R.id.activity_about_opterion_help };
		for (int id : closed) {
			// Reset before each click, or the previous entry's toast would satisfy the check.
			ShadowToast.reset();
			about.findViewById(id).performClick();
			assertEquals("功能暂未开放", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void backAsksThenExitClearsTheSession() throws Exception {
		// A logged-in session is needed so that exit has a SESSID and a user to clear.
		Backend.logIn("test", "123456");
		startMain();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", shadowOf(dialog).getTitle().toString());
		// The negative button is the one that exits.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Backend.waitFor(() -> true);
		assertTrue(main.isFinishing());
		assertNull(LiteratureOfClinicalMedicineApp.SESSID);
		assertNull(LiteratureOfClinicalMedicineApp.userInfor);
	}
}
