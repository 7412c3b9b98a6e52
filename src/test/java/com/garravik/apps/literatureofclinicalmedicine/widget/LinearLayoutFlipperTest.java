package com.garravik.apps.literatureofclinicalmedicine.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Paging in a flipper that has no change listener. */
@RunWith(RobolectricTestRunner.class)
public class LinearLayoutFlipperTest {
	@Test
	public void backFromTheSecondPageWithoutAListener() {
		LinearLayoutFlipper flipper = new LinearLayoutFlipper(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 3; i++)
			flipper.addView(new View(RuntimeEnvironment.getApplication()));
		flipper.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		flipper.layout(0, 0, 100, 50);

		flipper.showNext();
		settle(flipper);
		assertEquals(100, flipper.getScrollX());
		flipper.showPrevious();
		settle(flipper);
		assertEquals(0, flipper.getScrollX());
	}

	/** Lets the scroll run out, then draws once more, as the screen would. */
	private static void settle(LinearLayoutFlipper flipper) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		flipper.computeScroll();
		flipper.computeScroll();
	}
}
