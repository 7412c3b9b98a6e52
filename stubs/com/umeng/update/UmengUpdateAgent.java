// Stand-in for the Umeng update SDK (no real SDK is available here): there is no update
// server, so update() finds no update and does nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
