/*
 * Tests a WUINavigationController with pages A, B and C, where C holds a WTiledPDFSliderView.
 * pushC builds the screen, pushes C over A by passing C's id to subControllerCallback, and ends
 * the slide animation by hand. The tests check which page is on top, whether user interaction is
 * enabled afterwards, and which events reach the screen's listener.
 */
package net.renveno.android.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WUINavigationControllerTest {

	static final String NC_XML = "<WUIView id='IDVRoot' width='300' height='400'>"
			+ "<WUINavigationController id='IDNC' positionX='0' positionY='0' width='300' height='400'>"
			+ "<WUINavigationControllerPage id='IDPA' title='A'/>"
			+ "<WUINavigationControllerPage id='IDPB' title='B'/>"
			+ "<WUINavigationControllerPage id='IDPC' title='C'><WTiledPDFSliderView id='IDPDF'/></WUINavigationControllerPage>"
			+ "</WUINavigationController></WUIView>";

	/**
	 * Collects the ids passed to the screen's listener; JUnit creates a new test instance per
	 * test, so each test starts with an empty list.
	 */
	final List<String> events = new ArrayList<String>();

	WidgetXml pushC() throws Exception {
		WidgetXml w = new WidgetXml(NC_XML).show("IDVRoot", events);
		WUINavigationController nc = w.widget("IDNC");
		// Passing a page's id to subControllerCallback pushes that page; the second argument is 0.
		nc.subControllerCallback("IDPC", 0);
		shadowOf(Looper.getMainLooper()).idle();
		// No frame is drawn here, so the push's slide is ended by hand.
		nc.m_SlideInAnimation.onAnimationEnd(null);
		return w;
	}

	@Test
	public void pushedPageShowsItsPdfSliderAndItsOwnIdAgainLeavesTheScreenUsable() throws Exception {
		WidgetXml w = pushC();
		WUINavigationControllerPage c = w.widget("IDPC");
		// Once C is shown, the slider's view must be a direct child of page C's view.
		assertSame(c.getView(), w.<WTiledPDFSliderView>widget("IDPDF").m_uivView.getParent());
		// Once the push has ended, the screen must take touches again.
		assertTrue(w.im.isUserInteractionEnabled());

		// C is already on top: nothing moves, and the screen takes touches again.
		w.<WUINavigationController>widget("IDNC").subControllerCallback("IDPC", 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(c, w.<WUINavigationController>widget("IDNC").getTopNavigationPage());
		assertTrue(w.im.isUserInteractionEnabled());
	}

	@Test
	public void removingAPageBelowTheTopKeepsTheTopPage() throws Exception {
		WidgetXml w = pushC();
		WUINavigationController nc = w.widget("IDNC");
		// B is not shown, so removing it must leave C on top.
		nc.removeNavigationPage(w.widget("IDPB"));
		assertSame(w.widget("IDPC"), nc.getTopNavigationPage());
		// Closing C must show A, because B has already been removed from below it.
		nc.subControllerCallback("IDBDAClosePage", 0);
		assertSame(w.widget("IDPA"), nc.getTopNavigationPage());
	}

	@Test
	public void closePageWithOnlyTheRootShownKeepsTheRoot() throws Exception {
		WidgetXml w = new WidgetXml(NC_XML).show("IDVRoot", events);
		WUINavigationController nc = w.widget("IDNC");
		// Only the root page A is shown; closing must keep it on top, re-enable touches, and still
		// pass the close id to the listener.
		nc.subControllerCallback("IDBDAClosePage", 0);
		assertSame(w.widget("IDPA"), nc.getTopNavigationPage());
		assertTrue(w.im.isUserInteractionEnabled());
		// Exactly one event arrives: the close id, forwarded to the screen's listener.
		assertEquals(Arrays.asList("IDBDAClosePage"), events);
	}
}
