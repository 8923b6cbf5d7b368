/*
 * Checks that the WUISlidingTabController's side menu ends up open when a drag from the left edge
 * brings it close to fully open and the finger is then lifted slowly.
 */
package net.renveno.android.widgets;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WUISlidingTabControllerTest {

	@Test
	public void menuDraggedAlmostOpenAndReleasedSlowlyOpens() throws Exception {
		WidgetXml w = new WidgetXml("<WUIView id='IDVRoot' width='320' height='470'>"
				+ "<WUISlidingTabController id='IDST' Style='android.standard.4.0' width='320' height='470'>"
				+ "<WUISlidingTabMenu id='IDSM' width='200' height='470'/><WUISlidingTabPage id='IDSP' width='320' height='470'/>"
				+ "</WUISlidingTabController></WUIView>").show("IDVRoot", new ArrayList<String>());
		WUISlidingTabController st = w.widget("IDST");
		// From the left edge, the finger drags the 200 px menu to x = -20 over two seconds.
		st.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		st.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 80, 100, 0));
		st.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_MOVE, 260, 100, 0));
		st.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 260, 100, 0));
		// The release comes a second after the last move at the same x, so it carries no speed;
		// the drag position alone must open the menu.
		assertTrue(st.isSideMenuOpen());
	}
}
