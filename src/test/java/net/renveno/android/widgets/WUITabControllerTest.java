/*
 * Builds a tab controller in style android.standard.4.0 that holds only a default page. It checks
 * that the controller does not consume a back key press and that its tab bar background can be
 * drawn.
 */
package net.renveno.android.widgets;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WUITabControllerTest {

	@Test
	public void controllerWithOnlyADefaultPageDrawsItsBarAndLeavesKeysUnhandled() throws Exception {
		WidgetXml w = new WidgetXml("<WUIView id='IDVRoot' width='300' height='400'>"
				+ "<WUITabController id='IDTC' Style='android.standard.4.0' positionX='0' positionY='0' width='300' height='400'>"
				+ "<WUITabDefaultPage id='IDTD'/></WUITabController>"
				+ "</WUIView>").show("IDVRoot", new ArrayList<String>());
		WUITabController tc = w.widget("IDTC");
		// false means the controller leaves the back key to its caller.
		assertFalse(tc.sendKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Draws the bar's background into a 300 × 49 bitmap; the test only needs this not to
		// throw.
		tc.m_llTabBar.getBackground().draw(new Canvas(Bitmap.createBitmap(300, 49, Bitmap.Config.ARGB_8888)));
	}
}
