/*
 * Checks that WUICoreText shows the text around its [!style:...] and [/] markers with the markers
 * removed, and shows text without markers unchanged.
 */
package net.renveno.android.widgets;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WUICoreTextTest {

	@Test
	public void textOutsideTheMarkersIsShown() throws Exception {
		WidgetXml w = new WidgetXml("<WUIView id='IDVRoot' width='300' height='400'>"
				+ "<WUICoreText id='IDCTMixed' positionX='0' positionY='0' width='300' height='40' text='Hi [!style:bold]there[/] you'/>"
				+ "<WUICoreText id='IDCTPlain' positionX='0' positionY='40' width='300' height='40' text='plain words'/>"
				+ "</WUIView>").show("IDVRoot", new ArrayList<String>());
		// The markers are dropped and the three pieces join as "Hi there you", with their spaces
		// kept.
		assertEquals("Hi there you", w.<WUICoreText>widget("IDCTMixed").getView().getText().toString());
		assertEquals("plain words", w.<WUICoreText>widget("IDCTPlain").getView().getText().toString());
	}
}
