/*
 * Runs under Robolectric so Bitmap.createBitmap works on the JVM, and checks the memory cache
 * hands back the stored instance for its key.
 */
package com.garmelin.tools;

import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapManagerTest {
	@Test
	public void memoryCacheKeepsABitmap() {
		BitmapManager manager = new BitmapManager();
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		manager.addBitmapToMemoryCache(7, bitmap);
		// assertSame demands the very object stored, not an equal copy.
		assertSame(bitmap, manager.getBitmapFromMemoryCache(7, null));
	}
}
