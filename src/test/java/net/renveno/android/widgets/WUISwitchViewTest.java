/*
 * Checks that a WUISwitchView's spinner item without a font gets text size 16, scaled once to 32
 * pixels at density 2.
 */
package net.renveno.android.widgets;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WUISwitchViewTest {

	@Test
	@Config(qualifiers = "xhdpi")
	public void labelWithoutAFontIs16ScaledOnceAtDensityTwo() throws Exception {
		WidgetXml w = new WidgetXml("<WUIView id='IDVRoot' width='300' height='400'>"
				+ "<WUISwitchView id='IDSW' width='300' height='60'><Item title='One'/><Item title='Two'/></WUISwitchView>"
				+ "</WUIView>").show("IDVRoot", new ArrayList<String>());
		WUISwitchView sw = w.widget("IDSW");
		// Builds row 1, the item "Two", through the spinner's adapter; scaling twice would give
		// 64.
		assertEquals(32f, ((android.widget.TextView) sw.m_sSpinner.getAdapter().getView(1, null, sw.m_sSpinner)).getTextSize(), 0.01f);
	}
}
