package com.garravik.apps.literatureofclinicalmedicine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import com.garravik.apps.literatureofclinicalmedicine.bean.UserInfor;
import java.net.Socket;
import java.util.concurrent.Callable;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper: starts the backend stand-in (stubs/server) in this JVM when nothing answers on
 * its port, mounts the card the image cache needs, and waits for HttpRequestTask's replies, which arrive on their own thread.
 */
public class Backend {
	public static void start() {
		try {
			new Socket("127.0.0.1", 8765).close();
		} catch (Exception e) {
			server.BackendServer.main(new String[0]);
		}
		LiteratureOfClinicalMedicineApp.SESSID = null;
		LiteratureOfClinicalMedicineApp.userInfor = new UserInfor();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
