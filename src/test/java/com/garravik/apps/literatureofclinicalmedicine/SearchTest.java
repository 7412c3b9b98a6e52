/*
 * Opens search from the main screen's title button and searches 心血管 in setUp; the tests click hits
 * through open, which performs an item click and returns the activity started. Periodical and
 * collection hits start ShowPeriodicalContentActivity with an ID and type 0 or 1. Article hits
 * start ShowLiteratureActivity with an id, and a guest's members-only hit shows the login dialog
 * instead.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.garravik.apps.literatureofclinicalmedicine.bean.DocView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search from the home tab's title button: hits open articles, periodicals and collections. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private SearchActivity search;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.getWindow().findViewById(R.id.activity_all_tittle_right_button).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
		list = (ListView) search.findViewById(R.id.activity_search_list_view);
		// "心血管": periodicals 3 and 4, collection 1, then articles 10, 11, 12 (members only)
		((EditText) search.findViewById(R.id.activity_search_edit_text)).setText("心血管");
		search.findViewById(R.id.activity_search_search_button).performClick();
		// Waits for the result rows before any test reads them.
		Backend.waitFor(() -> list.getAdapter().getCount() > 0);
	}

	@Test
	public void hitsOpenTheirPages() {
		ListAdapter adapter = list.getAdapter();
		// The 6 rows are 2 periodicals, 1 collection and 3 articles, in that order.
		assertEquals(6, adapter.getCount());
		View collection = adapter.getView(2, null, list);
		View article = adapter.getView(4, null, list);
		// Article rows keep a DocView in their tag, holding the title view.
		assertEquals("稳定型心绞痛的评估", ((DocView) article.getTag()).title.getText().toString());

		// Here list positions match adapter positions, since this list has no header row.
		Intent next = open(article, 4);
		assertEquals(ShowLiteratureActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(11, next.getLongExtra("id", 0));
		next = open(adapter.getView(0, null, list), 0);
		assertEquals(ShowPeriodicalContentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getLongExtra("ID", 0));
		assertEquals(0, next.getIntExtra("type", -1));
		next = open(collection, 2);
		assertEquals(1, next.getLongExtra("ID", 0));
		assertEquals(1, next.getIntExtra("type", -1));
		// A collection also passes its title.
		assertEquals("心血管病专题", next.getCharSequenceExtra("title").toString());

		// the list recycles the collection row for periodical 4 on scrolling
		View reused = adapter.getView(1, collection, list);
		// The reused view must open what position 1 holds, not the collection it showed before.
		next = open(reused, 1);
		assertEquals(4, next.getLongExtra("ID", 0));
		assertEquals(0, next.getIntExtra("type", -1));
	}

	@Test
	public void guestOpeningMembersOnlyHitIsAskedToLogIn() {
		// Row 5 is article 12, which is members only.
		open(list.getAdapter().getView(5, null, list), 5);
		assertNull(shadowOf(search).peekNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你还没有登录", shadowOf(dialog).getTitle().toString());
		assertEquals("登录", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work the button posted, which starts the login screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(next.getBooleanExtra("new", true));
	}

	/**
	 * Clicks the row at its position and returns the intent it started, or null if none started.
	 */
	private Intent open(View row, int position) {
		list.performItemClick(row, position, 0);
		return shadowOf(search).getNextStartedActivity();
	}
}
