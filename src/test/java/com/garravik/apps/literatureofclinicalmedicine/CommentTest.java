/*
 * Drives the comment screen and the picture viewer through Robolectric against the backend that
 * Backend.start sets up before each test. The comment test opens an article with
 * LiteratureTest.open and follows the title button into the comment list. It pages that list by
 * binding the adapter's last row, then posts a comment and finds it again by the fresh user's
 * name. The picture tests call the page's "Image" JavaScript interface as its script would, then
 * build the viewer from the intent that started.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.garmelin.tools.FileSystemTools4Android;
import com.garmelin.tools.ToMD5;
import com.garravik.apps.literatureofclinicalmedicine.adapter.CommentListAdapter;
import com.garravik.apps.literatureofclinicalmedicine.widget.ImageViewer;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** An article's comments (list, paging, commenting) and its pictures in the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
	@Before
	public void setUp() {
		Backend.start();
	}

	@Test
	public void commentListPagesAndTakesAComment() throws Exception {
		// A fresh user makes the posted comment findable, since the list is searched upward for
		// this name.
		String name = Backend.newUser();
		Backend.logIn(name, "123456");
		ShowLiteratureActivity article = LiteratureTest.open(1);
		article.getWindow().findViewById(R.id.activity_all_tittle_right_button).performClick();
		Intent next = shadowOf(article).getNextStartedActivity();
		assertEquals(ShowCommentActivitya.class.getName(), next.getComponent().getClassName());
		ShowCommentActivitya a = Robolectric.buildActivity(ShowCommentActivitya.class, next).setup().get();
		ListView list = a.findViewById(R.id.activity_show_comment_list_view);
		CommentListAdapter adapter = (CommentListAdapter) list.getAdapter();
		Backend.waitFor(() -> adapter.getCount() > 0);
		// A first page of 8 comments, plus the loading row at position 8.
		assertEquals(8 + 1, adapter.getCount());
		assertEquals("很实用的综述", row(adapter, list, 0, R.id.list_comment_item_content));
		// the last row (loading) shows: the second page comes
		adapter.getView(8, null, list);
		Backend.waitFor(() -> adapter.getCount() > 9);
		// The second page has replaced the loading row, so position 8 now holds the ninth comment,
		// floor 9.
		assertEquals("9", row(adapter, list, 8, R.id.list_comment_item_floor));

		a.findViewById(R.id.activity_show_comment_menu_comment).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.activity_show_comment_comment).getVisibility());
		((EditText) a.findViewById(R.id.activity_show_comment_comment_edittext)).setText("讲得清楚");
		a.findViewById(R.id.activity_show_comment_sent_comment_button).performClick();
		Backend.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// A count of 9 again means the list was reloaded from its first page after posting.
		Backend.waitFor(() -> adapter.getCount() == 9);
		// Each bind of the last row asks for the next page, and waiting for that load to end
		// before asking again walks the pages until auto-loading stops.
		while (adapter.isAutoLoading()) {
			adapter.getView(adapter.getCount() - 1, null, list);
			Backend.waitFor(() -> !adapter.isLoading());
		}
		// the newest comes last (others may be commenting on the shared server too)
		int mine = adapter.getCount() - 2;
		// The search starts at count - 2 because the last row is the loading row, as the 8 + 1
		// count shows, and steps up past newer rows by other users.
		while (!name.equals(row(adapter, list, mine, R.id.list_comment_item_user_name))) {
			mine--;
		}
		assertEquals("讲得清楚", row(adapter, list, mine, R.id.list_comment_item_content));
		View row = adapter.getView(mine, null, list);
		// The poster's own comment is drawn with the "me" background.
		assertEquals(R.drawable.list_comment_item_background_me, shadowOf(row.getBackground()).getCreatedFromResId());
	}

	/**
	 * Binds a fresh row for the position, with no recycled view, and returns the text of its view
	 * with the given id.
	 */
	static String row(CommentListAdapter adapter, ListView list, int position, int id) {
		return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void tappedPictureIsDownloadedAndShown() throws Exception {
		ShowLiteratureActivity article = LiteratureTest.open(2);
		ShadowWebView web = shadowOf((WebView) article.findViewById(R.id.activity_showliterature_content));
		// Resolves the relative src that the article HTML uses against the WebView's base URL,
		// giving the absolute address the page script would pass.
		String src = new URL(new URL(web.getLastLoadDataWithBaseURL().baseUrl), "img/p2.png").toString();
		Object image = web.getJavascriptInterface("Image");
		Method onClick = image.getClass().getMethod("onClick", String.class);
		// setAccessible lets reflection call the method even when the interface's class is not
		// public.
		onClick.setAccessible(true);
		onClick.invoke(image, src);
		Intent next = shadowOf(article).getNextStartedActivity();
		assertEquals(ViewPictureActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(src, next.getStringExtra("URL"));

		ImageViewer viewer = show(next);
		// The download is stored under HHK/cache, named by the MD5 of the picture URL; the second
		// show below reads it from there.
		assertTrue(new File(FileSystemTools4Android.getSDPath() + "/HHK/cache/" + ToMD5.MD5(src)).isFile());
		// fitted to the laid-out viewer (320 wide on Robolectric's default screen)
		assertEquals(new Rect(0, 122, 320, 322), viewer.getImage().getmImageRect());
		// again: from the cache, read before the viewer is laid out
		assertEquals(new Rect(0, 122, 320, 322), show(next).getImage().getmImageRect());
	}

	@Test
	public void pictureThatCannotBeDownloadedSaysSo() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPictureActivity.class);
		show(intent.putExtra("URL", Backend.URL + "img/none.png"));
		assertEquals("图片载入失败", ShadowToast.getTextOfLatestToast());
	}

	/** The picture viewer: its worker thread waits for the viewer's layout, done by idling the main looper. */
	static ImageViewer show(Intent intent) throws Exception {
		ViewPictureActivity a = Robolectric.buildActivity(ViewPictureActivity.class, intent).setup().get();
		// The progress dialog closes once the load ends, with or without a picture.
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a.findViewById(R.id.activity_view_picture_viewer);
	}
}
