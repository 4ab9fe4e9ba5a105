/*
 * Exercises the two picture pickers under Robolectric. In both, a tap on a picture finishes the
 * activity with RESULT_OK and that picture's drawable id in the "ResourceId" extra. Cancel
 * finishes the pane picker with RESULT_CANCELED. The speech bubble picker shows four pages whose
 * adapter titles match the texts of its tab strip. assertPicked holds the result check the tests
 * share and reads the result through the activity's shadow.
 */
package com.dratero.cartoonistfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {
	private static void assertPicked(Activity a, int drawable) {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Reading with a default of 0 means a missing extra shows up as 0 rather than throwing,
		// and 0 never equals a generated drawable id.
		assertEquals(drawable, shadowOf(a).getResultIntent().getIntExtra("ResourceId", 0));
	}

	@Test
	public void paneTapReturnsItsDrawableAndCancelCancels() {
		Activity a = Robolectric.setupActivity(PaneActivity.class);
		a.findViewById(R.id.pane_3).performClick();
		assertPicked(a, R.drawable.pane_3);

		a = Robolectric.setupActivity(PaneActivity.class);
		a.findViewById(R.id.cancel).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void speechBubbleTabsAndPages() {
		Activity a = Robolectric.setupActivity(SpeechBubbleActivity.class);
		PagerAdapter adapter = ((ViewPager) a.findViewById(R.id.pager)).getAdapter();
		// The tab views are the children of the indicator's first child, so they are counted and
		// read from that inner group.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.indicator)).getChildAt(0);
		String[] titles = {"Basic", "Applied", "Extended", "Decoration"};
		assertEquals(4, adapter.getCount());
		assertEquals(4, tabs.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], adapter.getPageTitle(i).toString());
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
		// Bubble 1_1 sits on the first page, which is current when the activity opens, so it can
		// be clicked without paging.
		a.findViewById(R.id.speech_bubble_1_1).performClick();
		assertPicked(a, R.drawable.speech_bubble_1_1);

		a = Robolectric.setupActivity(SpeechBubbleActivity.class);
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(3);
		// Idling the main looper runs the work the page change queued, so the fourth page's views
		// exist before findViewById looks up bubble 4_7.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.speech_bubble_4_7).performClick();
		assertPicked(a, R.drawable.speech_bubble_4_7);
	}
}
