package com.garravik.apps.literatureofclinicalmedicine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import com.garravik.apps.literatureofclinicalmedicine.bean.UserInfor;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequest;
import com.garravik.apps.literatureofclinicalmedicine.net.HttpRequestTask;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper: starts the backend stand-in (stubs/server) in this JVM when nothing answers on
 * its port, sets up what the launcher sets up (a mounted card for the image cache, the config,
 * no session), logs in through the log-in screen, and waits for HttpRequestTask's replies, which
 * arrive on their own thread.
 */
public class Backend {
	public static final String URL = "http://127.0.0.1:8765/";

	public static void start() {
		try {
			new Socket("127.0.0.1", 8765).close();
		} catch (Exception e) {
			server.BackendServer.main(new String[0]);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LiteratureOfClinicalMedicineApp.config = new Config(RuntimeEnvironment.getApplication());
		LiteratureOfClinicalMedicineApp.SESSID = null;
		LiteratureOfClinicalMedicineApp.userInfor = new UserInfor();
	}

	/** Registers a user of its own for a test that changes that user's data; password 123456. */
	public static String newUser() throws Exception {
		String name = "u" + System.nanoTime();
		Map<String, String> p = new HashMap<String, String>();
		p.put("user_name", name);
		p.put("user_pass", "123456");
		p.put("user_email", name + "@example.com");
		p.put("user_phone", "13800000000");
		p.put("user_nice", name);
		p.put("hospital", "协和医院");
		p.put("department", "内科");
		new HttpRequest().sendPostRequest(URL + "user/registration.php", p, "utf-8");
		return name;
	}

	/** Logs in through LogInActivity as the login prompt opens it (new=false). */
	public static void logIn(String name, String password) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogInActivity.class);
		intent.putExtra("new", false);
		LogInActivity login = Robolectric.buildActivity(LogInActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.activity_log_in_username_edittext)).setText(name);
		((EditText) login.findViewById(R.id.activity_log_in_password_edittext2)).setText(password);
		login.findViewById(R.id.activity_log_in_ok_button1).performClick();
		waitFor(() -> LiteratureOfClinicalMedicineApp.SESSID != null);
	}

	/** A private field of the app's, for a test that stands in for a failed request. */
	public static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Has task's listener take body as the server's reply, as the task's own thread would. */
	public static void reply(HttpRequestTask task, String body) throws Exception {
		field(HttpRequest.class, "content").set(field(HttpRequestTask.class, "request").get(task),
				body.getBytes("utf-8"));
		task.getListener().onRequestSuccess();
	}

	/** Runs the main looper until done holds, for ten seconds at most. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}
}
