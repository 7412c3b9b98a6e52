package com.garravik.apps.literatureofclinicalmedicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmelin.tools.LRUBitMapManager;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The periodical, collection and user tabs of the main screen, entered from the bottom menu. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	private MainActivity main;

	@Before
	public void setUp() {
		Backend.start();
		main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
	}

	@Test
	public void periodicalGridPagesOpensAnIssueAndRecoversFromAFailedLoad() throws Exception {
		main.findViewById(R.id.activity_main_menu_item_3).performClick();
		GridView grid = main.findViewById(R.id.view_periodical_gridView1);
		// 8 periodicals and the loading cell, which asks for the rest: 12 and the footer.
		Backend.waitFor(() -> grid.getAdapter().getCount() == 13 && covered(grid, R.id.periodical_item_imageview));
		assertEquals("中华内科杂志 第1期", text(grid.getChildAt(0), R.id.periodical_item_textview1));

		// Periodical 4 is members only.
		grid.performItemClick(grid.getChildAt(3), 3, 0);
		assertEquals("你还没有登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent issue = shadowOf(main).getNextStartedActivity();
		assertEquals(0, issue.getIntExtra("type", -1));
		// Its 9 articles: a page of 8 and the loading row, which brings the ninth.
		ListView articles = open(issue, 1, "中华内科杂志 第1期");
		shadowOf(articles).populateItems();
		Backend.waitFor(() -> articles.getAdapter().getCount() == 10);

		// A load fails (the message its request's onRequestFiled sends; the shared server can't be
		// made to fail), then a pull loads again: the grid pages as before, no error cell left.
		((Handler) Backend.field(MainActivity.class, "handler").get(main)).sendEmptyMessage(MainActivity.ACTION_REQUEST_PERIODCAL_LIST_FAILED);
		Backend.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
		pull(grid);
		TextView note = main.findViewById(R.id.pull_to_update_listview_note);
		assertEquals("正在刷新...", note.getText().toString());
		Backend.waitFor(() -> note.getText().toString().equals("下拉刷新"));
		Backend.waitFor(() -> grid.getAdapter().getCount() == 13);
	}

	@Test
	public void collectionsShowCoversKeepTheChosenListAndOpenAnAlbum() throws Exception {
		main.findViewById(R.id.activity_main_menu_item_4).performClick();
		ListView list = main.findViewById(R.id.view_collection_list);
		Backend.waitFor(() -> covered(list, R.id.list_album_list_item_pic));
		assertEquals(9, list.getAdapter().getCount());
		assertEquals("心血管病专题", text(row(list), R.id.list_album_list_item_title));

		ListAdapter recommended = list.getAdapter();
		TextView all = main.findViewById(R.id.view_collection_all_textview);
		all.performClick();
		Backend.waitFor(() -> list.getAdapter() != recommended && covered(list, R.id.list_album_list_item_pic));
		ListAdapter allRows = list.getAdapter();

		// Back from another tab, 全部 is still the list shown. Its pictures, dropped from the
		// shared memory cache meanwhile, load again and show when they are in, with nothing else
		// redrawing the rows (the lock holds the loads back until the rows are drawn).
		main.findViewById(R.id.activity_main_menu_item_1).performClick();
		LruCache<?, ?> cache = (LruCache<?, ?>) Backend.field(LRUBitMapManager.class, "mMemoryCache").get(null);
		synchronized (cache) {
			cache.evictAll();
			main.findViewById(R.id.activity_main_menu_item_4).performClick();
			assertSame(allRows, list.getAdapter());
			assertEquals(0xffffffff, all.getCurrentTextColor());
			Backend.waitFor(() -> list.getChildCount() > 0 && !list.getRootView().isLayoutRequested());
			assertFalse(covered(list, R.id.list_album_list_item_pic));
		}
		Backend.waitFor(() -> covered(list, R.id.list_album_list_item_pic));
		shadowOf(list).populateItems();
		Backend.waitFor(() -> list.getAdapter().getCount() == 13);

		list.performItemClick(row(list), 1, 0);
		Intent album = shadowOf(main).getNextStartedActivity();
		assertEquals(1, album.getIntExtra("type", -1));
		open(album, 1, "心血管病专题");
	}

	@Test
	public void userTabAsksGuestsToLogInAndShowsTheCounts() throws Exception {
		main.findViewById(R.id.activity_main_menu_item_5).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("你还没有登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		Backend.logIn("test", "123456");
		main.findViewById(R.id.activity_main_menu_item_5).performClick();
		TextView collects = main.findViewById(R.id.view_my_collect_text_view);
		Backend.waitFor(() -> collects.getText().length() > 0);
		HttpRequest request = new HttpRequest();
		request.setSessid(LiteratureOfClinicalMedicineApp.SESSID);
		request.sendGetRequest(Backend.URL + "user/user_infor_homepage.php", null, "utf-8");
		JSONObject counts = JSON.parseObject(new String(request.getContent()));
		assertEquals(counts.getString("collect_count"), collects.getText().toString());
		assertEquals(counts.getString("comment_count"), text(main.getWindow().getDecorView(), R.id.view_my_comment_text_view));
	}

	/** Starts the article list the intent asks for (checking its ID and title) and waits for it. */
	private static ListView open(Intent intent, long id, String title) throws Exception {
		assertEquals(ShowPeriodicalContentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getLongExtra("ID", 0));
		ShowPeriodicalContentActivity content = Robolectric.buildActivity(ShowPeriodicalContentActivity.class, intent).setup().get();
		assertEquals(title, text(content.getWindow().getDecorView(), R.id.activity_all_title));
		ListView articles = content.findViewById(R.id.activity_show_peridoical_content_listview);
		Backend.waitFor(() -> articles.getAdapter() != null);
		assertEquals(9, articles.getAdapter().getCount());
		return articles;
	}

	/** The first album row (the pull header is position 0). */
	private static View row(ListView list) {
		return list.getChildAt(1 - list.getFirstVisiblePosition());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Whether every row laid out shows its cover picture. */
	private static boolean covered(ViewGroup list, int id) {
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView pic = list.getChildAt(i).findViewById(id);
			Drawable d = pic == null ? null : pic.getDrawable();
			if (pic != null && !(d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null)) {
				return false;
			}
		}
		return list.getChildCount() > 0;
	}

	/** Drags down from the top and lets go, as a pull to refresh. */
	private static void pull(View v) {
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 1000 }, { MotionEvent.ACTION_UP, 1000 } };
		for (int[] m : moves) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 10, m[1], 0));
		}
	}
}
