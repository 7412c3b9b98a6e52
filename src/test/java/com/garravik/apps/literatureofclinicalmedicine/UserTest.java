/*
 * End-to-end Robolectric tests of the logged-in user's screens, each run against the backend that
 * Backend.start brings up and with a user registered just for that test. Each test drives the
 * views by clicks, then polls with Backend.waitFor, because the replies arrive on another thread.
 * The helpers chain screens together: next starts whatever activity a click asked for, article
 * opens one article and waits for it, and toastOf returns the toast that a click produced.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.garravik.apps.literatureofclinicalmedicine.adapter.HomePagePeriodicalListAdapter;
import com.garravik.apps.literatureofclinicalmedicine.adapter.UserCommentAdapter;
import com.garravik.apps.literatureofclinicalmedicine.bean.LiteratureInfor;
import com.garravik.apps.literatureofclinicalmedicine.bean.UserComment;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user tab: subjects, my collection, my comments, user info and password. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
	/**
	 * The user registered in setUp. newUser also sets this as the nickname, which
	 * userInfoEditedAndPasswordChangedTwice relies on.
	 */
	private String name;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// A fresh user per test means counts asserted below, such as 2 collections and 3 comments,
		// reflect only this test's own actions.
		name = Backend.newUser();
		// logIn returns only once SESSID is set, so MainActivity is built with a session.
		Backend.logIn(name, "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("userID", 1);
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void chosenSubjectsFilterTheSpecialtyList() throws Exception {
		main.findViewById(R.id.activity_main_menu_item_5).performClick();
		SelectSpecializedSubjectActivity select = next(main, R.id.subject_sellect);
		ListView lv = (ListView) select.findViewById(R.id.activity_subject_select_list);
		// Waits until the four subjects have loaded.
		Backend.waitFor(() -> lv.getAdapter().getCount() == 4);
		// Picks one subject by clicking its row and another through its checkbox. Saving through
		// the left title button must then toast 保存成功.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 0);
		lv.getAdapter().getView(3, null, lv).findViewById(R.id.activity_subject_select_list_item_checkbox).performClick();
		assertEquals("保存成功", toastOf(select, R.id.activity_all_tittle_leftbutton));

		main.findViewById(R.id.activity_main_menu_item_2).performClick();
		ListView list = (ListView) main.findViewById(R.id.view_literaturelist_literature_list);
		HomePagePeriodicalListAdapter adapter = (HomePagePeriodicalListAdapter) list.getAdapter();
		Backend.waitFor(() -> adapter.getList() != null);
		Set<Long> chosen = new HashSet<Long>();
		// The expected article ids are taken from the stub data: lines whose first field is A and
		// whose sixth field is 3 or 4, keyed by the second field.
		for (String line : Files.readAllLines(Paths.get("stubs/server/data.txt"))) {
			String[] f = line.split("\\|");
			if (f[0].equals("A") && (f[5].equals("3") || f[5].equals("4")))
				chosen.add(Long.parseLong(f[1]));
		}
		// Exactly 8 articles are expected, and each one's tid must be in that set.
		assertEquals(8, adapter.getList().size());
		for (LiteratureInfor li : adapter.getList())
			assertTrue(li.getTitle(), chosen.contains(li.getTid()));

		// once the session has ended no list comes, and after a tap on select-all the button
		// closes the screen
		LiteratureOfClinicalMedicineApp.SESSID = null;
		SelectSpecializedSubjectActivity expired = Robolectric.setupActivity(SelectSpecializedSubjectActivity.class);
		// Waits until the latest dialog is no longer showing before tapping anything.
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		((CheckBox) expired.findViewById(R.id.activity_all_tittle_right_button)).setChecked(true);
		expired.findViewById(R.id.activity_all_tittle_leftbutton).performClick();
		assertTrue(expired.isFinishing());
	}

	@Test
	public void myCollectionListsCollectedArticles() throws Exception {
		// Collects article 2 and then article 7; each must toast 收藏成功.
		for (long tid : new long[] { 2, 7 })
			assertEquals("收藏成功", toastOf(article(tid), R.id.activity_showliterature_menu_collect));
		main.findViewById(R.id.activity_main_menu_item_5).performClick();
		TextView count = (TextView) main.findViewById(R.id.view_my_collect_text_view);
		Backend.waitFor(() -> count.getText().toString().equals("2"));

		ShowPeriodicalContentActivity collect = next(main, R.id.view_my_collect);
		assertEquals("我的收藏", ((TextView) collect.findViewById(R.id.activity_all_title)).getText().toString());
		ListView lv = (ListView) collect.findViewById(R.id.activity_show_peridoical_content_listview);
		Backend.waitFor(() -> lv.getAdapter() != null);
		List<LiteratureInfor> list = ((HomePagePeriodicalListAdapter) lv.getAdapter()).getList();
		assertEquals(2, list.size());
		// The list is expected in reverse order of collecting, so 7, collected last, comes first.
		assertEquals(7, list.get(0).getTid());
		assertEquals(2, list.get(1).getTid());
	}

	@Test
	public void myCommentsGroupedAndOneDeleted() throws Exception {
		// Three comments, two on article 1 and one on article 2. The count shows 3, while the list
		// holds one entry per article, 2 in all.
		for (long tid : new long[] { 1, 1, 2 }) {
			ShowLiteratureActivity show = article(tid);
			show.findViewById(R.id.activity_showliterature_menu_comment).performClick();
			((EditText) show.findViewById(R.id.activity_showliterature_comment_edittext)).setText("评论" + tid);
			assertEquals("成功", toastOf(show, R.id.activity_showliterature_sent_comment_button));
		}
		main.findViewById(R.id.activity_main_menu_item_5).performClick();
		TextView count = (TextView) main.findViewById(R.id.view_my_comment_text_view);
		Backend.waitFor(() -> count.getText().toString().equals("3"));

		ShowMyCommentActivity mine = next(main, R.id.view_my_comment);
		ListView lv = (ListView) mine.findViewById(R.id.activity_show_my_comment_list);
		Backend.waitFor(() -> lv.getAdapter() != null);
		UserCommentAdapter adapter = (UserCommentAdapter) lv.getAdapter();
		assertEquals(2, adapter.getList().size());
		// Article 2's group comes first, and the second group holds both comments on article 1.
		assertEquals(2, adapter.getList().get(0).getTid());
		assertEquals(2, adapter.getList().get(1).getComments().size());

		View row = adapter.getView(0, null, lv);
		// Row 0 is article 2's group, which shows "1" in its icon view.
		assertEquals("1", ((TextView) row.findViewById(R.id.list_my_comment_item_icon)).getText().toString());
		// Remembered so the wait below can tell when the delete click has put up a new dialog.
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		row.findViewById(R.id.list_my_comment_item_comments_comment_delete).performClick();
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != loading);
		// Pressing the new dialog's negative button must toast 删除成功. The screen then swaps in a
		// new adapter holding only article 1's group.
		assertEquals("删除成功", toastOf(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE)));
		Backend.waitFor(() -> lv.getAdapter() != adapter);
		List<UserComment> left = ((UserCommentAdapter) lv.getAdapter()).getList();
		assertEquals(1, left.size());
		assertEquals(1, left.get(0).getTid());
	}

	@Test
	public void userInfoEditedAndPasswordChangedTwice() throws Exception {
		main.findViewById(R.id.activity_main_menu_item_5).performClick();
		UserInforSettingActivity setting = next(main, R.id.activity_all_tittle_right_button);
		EditText nick = (EditText) setting.findViewById(R.id.activity_user_infor_setting_show_name);
		// Starts from the registered nickname, which equals name.
		Backend.waitFor(() -> nick.getText().toString().equals(name));
		nick.setText("新昵称");
		assertEquals("修改成功", toastOf(setting, R.id.activity_user_infor_setting_ok_button));
		// Reopening the settings screen must show the saved nickname.
		UserInforSettingActivity again = next(main, R.id.activity_all_tittle_right_button);
		EditText nick2 = (EditText) again.findViewById(R.id.activity_user_infor_setting_show_name);
		Backend.waitFor(() -> nick2.getText().toString().equals("新昵称"));

		ResetPassWordActivity reset = next(again, R.id.activity_all_tittle_right_button);
		Object before = ShadowDialog.getLatestDialog();
		// A wrong old password toasts 旧密码不正确 and puts up no new dialog, since the latest dialog
		// stays the same object.
		assertEquals("旧密码不正确", changePassword(reset, "000000", "654321"));
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals("修改成功", changePassword(reset, "123456", "654321"));
		// The second change uses the first new password as the old one, so both changes must have
		// been stored.
		assertEquals("修改成功", changePassword(reset, "654321", "abcdef"));

		// Clearing the session and logging in with abcdef checks the last change; otherwise logIn
		// fails by timing out.
		LiteratureOfClinicalMedicineApp.SESSID = null;
		Backend.logIn(name, "abcdef");
	}

	/**
	 * Fills old, new and repeated password, with the last two equal, and returns the toast from
	 * the OK button.
	 */
	private String changePassword(ResetPassWordActivity reset, String old, String pass) throws Exception {
		((EditText) reset.findViewById(R.id.activity_reset_password_old_password)).setText(old);
		((EditText) reset.findViewById(R.id.activity_reset_password_new_password)).setText(pass);
		((EditText) reset.findViewById(R.id.activity_reset_password_re_new_password)).setText(pass);
		return toastOf(reset, R.id.activity_user_reset_password_ok_button);
	}

	/**
	 * Opens the article with this tid and waits until its title text is non-empty, so its data has
	 * arrived.
	 */
	private ShowLiteratureActivity article(long tid) throws Exception {
		Intent intent = new Intent(main, ShowLiteratureActivity.class).putExtra("id", tid);
		ShowLiteratureActivity show = Robolectric.buildActivity(ShowLiteratureActivity.class, intent).setup().get();
		TextView title = (TextView) show.findViewById(R.id.activity_showliterature_literatue_tittle);
		Backend.waitFor(() -> title.getText().length() > 0);
		return show;
	}

	/** Clicks the view and returns the next toast shown. */
	private String toastOf(Activity activity, int id) throws Exception {
		return toastOf(activity.findViewById(id));
	}

	/**
	 * The toast count is read before the click, so an older toast with the same text is not taken
	 * for the new one. The wait ends once the count grows.
	 */
	private String toastOf(View view) throws Exception {
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		Backend.waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view and starts the activity it asks for, as the caller built the intent. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T next(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The activity class comes from the started intent. T is therefore decided by what the
		// click started; a different T fails with a ClassCastException where the caller assigns
		// the result.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
