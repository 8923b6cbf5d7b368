/*
 * Checks that a WLinearLayout at density 2 gives its scroll view a width of width plus positionX
 * and a height of height plus positionY, scaled once. This must hold whether the size comes from
 * width and height or from android_width and android_height.
 */
package net.renveno.android.widgets;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WLinearLayoutTest {

	@Test
	@Config(qualifiers = "xhdpi")
	public void numericSizeHoldsItsOffsetScaledOnceAtDensityTwo() throws Exception {
		WidgetXml w = new WidgetXml("<WUIView id='IDVRoot' width='300' height='400'>"
				+ "<WLinearLayout id='IDLL' positionX='10' positionY='5' width='100' height='50' orientation='vertical'/>"
				+ "<WLinearLayout id='IDLLA' positionX='10' positionY='5' android_width='100' android_height='50' orientation='vertical'/>"
				+ "</WUIView>").show("IDVRoot", new ArrayList<String>());
		for (String id : new String[] { "IDLL", "IDLLA" }) {
			// The sizes are read from the widget's scroll view, not from its inner layout.
			ViewGroup.LayoutParams lp = w.<WLinearLayout>widget(id).getScrollView().getLayoutParams();
			// (100 + 10) and (50 + 5) at density 2, as HWidget sizes other widgets.
			assertEquals(220, lp.width);
			// (50 + 5) × 2 = 110; scaling twice would give 220 here and 440 for the width.
			assertEquals(110, lp.height);
		}
	}
}
