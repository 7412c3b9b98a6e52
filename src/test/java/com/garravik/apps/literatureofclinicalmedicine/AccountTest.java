/*
 * Drives the account screens under Robolectric against the backend that Backend.start finds or
 * starts. Each click only records an Intent, so the test fetches it and builds the next activity
 * by hand. Replies arrive on another thread, so assertions after a request wait through
 * Backend.waitFor, which idles the main looper until a condition holds. Some tests read or restore
 * a private request field by reflection and push crafted HTML through Backend.reply.
 */
package com.garravik.apps.literatureofclinicalmedicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequestTask;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in from the launcher, forgotten password, sign up, terms of service. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() {
		// The app's config, SESSID and user are static, so each test resets them here or they
		// would carry over between tests.
		Backend.start();
	}

	@Test
	public void logInFromLauncher() throws Exception {
		HomePageActivyty home = Robolectric.setupActivity(HomePageActivyty.class);
		// The click only records the Intent; getNextStartedActivity fetches it so the log-in
		// screen can be built from it.
		home.findViewById(R.id.activity_homepage_sign_up).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class, next).setup().get();

		login.findViewById(R.id.activity_log_in_sign_up_forgetpassword).performClick();
		assertEquals("功能暂未开放", ShadowToast.getTextOfLatestToast());

		set(login, R.id.activity_log_in_username_edittext, "test");
		set(login, R.id.activity_log_in_password_edittext2, "");
		login.findViewById(R.id.activity_log_in_ok_button1).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// No dialog was shown, so the empty password stops the flow before anything that would
		// show one.
		assertNull(ShadowDialog.getLatestDialog());

		String error = login.getString(R.string.username_or_passeord_error);
		set(login, R.id.activity_log_in_password_edittext2, "654321");
		login.findViewById(R.id.activity_log_in_ok_button1).performClick();
		// The server answers 654321 with a rejection, and the toast only appears once the reply is
		// handled on the main looper.
		Backend.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		// A rejected log-in must leave SESSID null.
		assertNull(LiteratureOfClinicalMedicineApp.SESSID);
		// a reply that is not JSON, such as a proxy's error page, is told as a network error
		Backend.reply((HttpRequestTask) Backend.field(LogInActivity.class, "request").get(login), "<html>502</html>");
		// Backend.reply writes the HTML into the task's HttpRequest and calls the success listener
		// directly, so the parse failure runs without a real server reply.
		Backend.waitFor(() -> login.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));

		set(login, R.id.activity_log_in_password_edittext2, "123456");
		login.findViewById(R.id.activity_log_in_ok_button1).performClick();
		// SESSID being set marks the log-in as done; MainActivity is then started and the log-in
		// screen finishes.
		Backend.waitFor(() -> LiteratureOfClinicalMedicineApp.SESSID != null);
		next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void signUp() throws Exception {
		LogInActivity login = Robolectric.setupActivity(LogInActivity.class);
		login.findViewById(R.id.activity_log_in_sign_up_button1).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
		SignUpActivity form = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();

		// nanoTime keeps the name unused across runs, so the later sign-up with it can succeed.
		String name = "s" + System.nanoTime();
		// Five characters is one short of the six-character minimum, so the form rejects it before
		// any request is sent.
		fill(form, name, "12345");
		form.findViewById(R.id.activity_sign_up_ok_button1).performClick();
		assertEquals("密码英文6-12位的数字/字母", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// test is the account logInFromLauncher logs in with, so the server reports the name as
		// taken.
		fill(form, "test", "123456");
		HttpRequestTask sent;
		// Holding the lock while clicking and reading the field keeps the server from answering
		// first, so sent is captured before the reply clears it.
		synchronized (server.BackendServer.class) { // the stand-in answers holding this lock
			form.findViewById(R.id.activity_sign_up_ok_button1).performClick();
			sent = (HttpRequestTask) Backend.field(SignUpActivity.class, "request").get(form);
		}
		Backend.waitFor(() -> "用户名重复".equals(ShadowToast.getTextOfLatestToast()));
		// A taken name leaves the form open for another try.
		assertFalse(form.isFinishing());
		// the same request answered by a page that is not JSON: a network error, and the form
		// can be sent again
		Backend.field(SignUpActivity.class, "request").set(form, sent);
		// The field is first put back because handling the first reply cleared it, so the HTML
		// reply reaches a request the form still holds.
		Backend.reply(sent, "<html>502</html>");
		Backend.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Backend.field(SignUpActivity.class, "request").get(form));

		// a second form: the first clears its request only after posting the answer; a mobile
		// number of the 18x, 14x and 17x ranges is taken
		SignUpActivity again = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
		// Reuses name, which only the rejected five-character attempt used, so it is still free.
		fill(again, name, "123456");
		set(again, R.id.activity_sign_up_telphone, "18100000000");
		again.findViewById(R.id.activity_sign_up_ok_button1).performClick();
		// The form finishing is the sign the sign-up went through.
		Backend.waitFor(again::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logInScreenRestoredInANewProcess() {
		// the system starts the application, then the log-in screen, without the launcher
		LiteratureOfClinicalMedicineApp.config = null;
		// With config set to null, calling onCreate by hand rebuilds it as a fresh process would,
		// before any launcher code runs.
		RuntimeEnvironment.getApplication().onCreate();
		LiteratureOfClinicalMedicineApp.config.setUserAccount("test");
		LogInActivity login = Robolectric.setupActivity(LogInActivity.class);
		// The stored account name appears, so the log-in screen reads it from config itself rather
		// than from the launcher.
		assertEquals("test", ((EditText) login.findViewById(R.id.activity_log_in_username_edittext)).getText().toString());
	}

	@Test
	public void termsOfServicePage() {
		SignUpActivity form = Robolectric.setupActivity(SignUpActivity.class);
		form.findViewById(R.id.activity_sign_up_terms_of_service_textview).performClick();
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(AboutInformationActivity.class.getName(), next.getComponent().getClassName());
		AboutInformationActivity about = Robolectric.buildActivity(AboutInformationActivity.class, next)
				.setup().get();
		TextView title = (TextView) about.getWindow().findViewById(R.id.activity_all_title);
		assertEquals("服务条款", title.getText().toString());
		WebView web = (WebView) about.findViewById(R.id.activity_about_infromation_webview);
		// The page loads exactly the url extra the sign-up screen put in the Intent.
		assertEquals(next.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * Sets an EditText found by id; used for each form field.
	 */
	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Fills every sign-up field with values a sign-up accepts, apart from the given name and
	 * password; nanoTime keeps each e-mail new, and the terms box is ticked.
	 */
	private static void fill(Activity a, String name, String password) {
		set(a, R.id.activity_sign_up_username, name);
		set(a, R.id.activity_sign_up_password, password);
		set(a, R.id.activity_sign_up_username_repassword, password);
		set(a, R.id.activity_sign_up_username_e_mail, "e" + System.nanoTime() + "@example.com");
		set(a, R.id.activity_sign_up_telphone, "13800000000");
		set(a, R.id.activity_sign_up_show_name, name);
		set(a, R.id.activity_sign_up_hospital, "协和医院");
		set(a, R.id.activity_sign_up_department, "内科");
		((CheckBox) a.findViewById(R.id.activity_sign_up_terms_of_service_checkbox)).setChecked(true);
	}
}
