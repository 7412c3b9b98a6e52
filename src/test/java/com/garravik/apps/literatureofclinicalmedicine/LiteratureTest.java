/*
 * Opens article pages through open, a helper that CommentTest also uses, and checks what the page
 * shows and how its menu buttons act. open builds ShowLiteratureActivity for an article id and
 * returns once the title text is filled in, which marks the load as done. The tests that collect
 * or comment log in a fresh user first.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequestTask;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** An article as a list opens it: reading, font size, sharing, collecting and commenting. */
@RunWith(RobolectricTestRunner.class)
public class LiteratureTest {
	@Before
	public void setUp() {
		Backend.start();
	}

	static ShowLiteratureActivity open(long tid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowLiteratureActivity.class);
		intent.putExtra("id", tid);
		ShowLiteratureActivity a = Robolectric.buildActivity(ShowLiteratureActivity.class, intent).setup().get();
		// An empty title means the article has not loaded yet.
		Backend.waitFor(() -> text(a, R.id.activity_showliterature_literatue_tittle).length() > 0);
		return a;
	}

	/**
	 * Reads through the window, where the title bar views are found.
	 */
	static String text(ShowLiteratureActivity a, int id) {
		return ((TextView) a.getWindow().findViewById(id)).getText().toString();
	}

	@Test
	public void readSetFontSizeAndShare() throws Exception {
		ShowLiteratureActivity a = open(2);
		assertEquals("急性心肌梗死的再灌注治疗", text(a, R.id.activity_showliterature_literatue_tittle));
		assertEquals("来源：中华内科杂志 第1期", text(a, R.id.activity_showliterature_literatue_author));
		assertEquals("发表时间：2013-06-24", text(a, R.id.activity_showliterature_literatue_periodical));
		// The title bar's right button shows the article's comment count, here 1.
		assertEquals("1", text(a, R.id.activity_all_tittle_right_button));
		ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.activity_showliterature_content));
		assertEquals(a.getString(R.string.hostURLimage), web.getLastLoadDataWithBaseURL().baseUrl);
		// The article HTML keeps the relative src, which resolves against that base URL.
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<img src=\"img/p2.png\"/>"));

		a.findViewById(R.id.activity_showliterature_menu_font_size).performClick();
		// The third font choice sets 32, which is applied to the page by a loaded script URL and
		// kept in the app config.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(web.getLastLoadedUrl().contains("style.fontSize=32+"));
		assertEquals(32, LiteratureOfClinicalMedicineApp.config.getFontSize());

		a.findViewById(R.id.activity_showliterature_menu_share).performClick();
		// Sharing choice 1 ends in the authorization-failure toast here.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("授权失败,请重试！", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.activity_showliterature_menu_share).performClick();
		// Choice 3 shares by SMS, with an empty smsto: address and the title in the body.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("分享自临床医学文献：急性心肌梗死的再灌注治疗,", sms.getStringExtra("sms_body"));
	}

	@Test
	public void collectWorksAfterANetErrorAndUncollects() throws Exception {
		// A fresh user has collected nothing, so the first click collects and the second
		// uncollects.
		Backend.logIn(Backend.newUser(), "123456");
		ShowLiteratureActivity a = open(6);
		View collect = a.findViewById(R.id.activity_showliterature_menu_collect);
		// a collect request under way fails as onRequestFiled reports it
		Backend.field(ShowLiteratureActivity.class, "collectRequest").set(a, new HttpRequestTask());
		((Handler) Backend.field(ShowLiteratureActivity.class, "handler").get(a)).sendEmptyMessage(ShowLiteratureActivity.REQUEST_NET_ERROR);
		// The error toast shows that the failure was handled.
		Backend.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));

		// After the failed request, a new click must still reach the server.
		collect.performClick();
		Backend.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The button's background marks the collected state.
		assertEquals(R.drawable.collect_button_collected, shadowOf(collect.getBackground()).getCreatedFromResId());
		collect.performClick();
		Backend.waitFor(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.collect_button, shadowOf(collect.getBackground()).getCreatedFromResId());
	}

	@Test
	public void commentIsStored() throws Exception {
		Backend.logIn(Backend.newUser(), "123456");
		ShowLiteratureActivity a = open(14);
		// The count before commenting, read from the title button.
		int count = Integer.parseInt(text(a, R.id.activity_all_tittle_right_button));
		a.findViewById(R.id.activity_showliterature_menu_comment).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.activity_showliterature_comment).getVisibility());
		((EditText) a.findViewById(R.id.activity_showliterature_comment_edittext)).setText("很有帮助");
		a.findViewById(R.id.activity_showliterature_sent_comment_button).performClick();
		Backend.waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
		// After sending, the menu bar is shown again.
		assertEquals(View.VISIBLE, a.findViewById(R.id.activity_showliterature_menu).getVisibility());
		// Reopening the article reads the count back from the server, one higher than before.
		assertEquals(count + 1 + "", text(open(14), R.id.activity_all_tittle_right_button));
	}
}
