/*
 * Checks that a WUITextView without a font gets text size 18, scaled once to 36 pixels at density
 * 2.
 */
package net.renveno.android.widgets;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WUITextViewTest {

	@Test
	@Config(qualifiers = "xhdpi")
	public void textWithoutAFontIs18ScaledOnceAtDensityTwo() throws Exception {
		WidgetXml w = new WidgetXml("<WUIView id='IDVRoot' width='300' height='400'>"
				+ "<WUITextView id='IDTV' positionX='0' positionY='0' width='300' height='100' text='Hello'/>"
				+ "</WUIView>").show("IDVRoot", new ArrayList<String>());
		// Scaling twice would give 72.
		assertEquals(36f, w.<WUITextView>widget("IDTV").m_uilLabel.getTextSize(), 0.01f);
	}
}
