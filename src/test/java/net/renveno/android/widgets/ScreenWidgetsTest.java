/*
 * Builds widgets that the app's screens use from small XML documents and checks the result. It
 * covers pixel sizes at a given density, images that fail to load, sizes relative to a parent
 * view, cell reloads in table sections, and measuring after a rotation. load wraps the given XML
 * in a 320 × 480 root view and builds that root, so each widget can then be fetched by id. Tests
 * marked with the xhdpi qualifier run at density 2.
 */
package net.renveno.android.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.renveno.android.core.InterfaceMaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The widgets that the app's screens use, built from their own XML. */
@RunWith(RobolectricTestRunner.class)
public class ScreenWidgetsTest {

	InterfaceMaker im;

	/**
	 * WidgetXml parses the document; getComponent then builds the root with a listener that drops
	 * every event, since these tests only inspect the widgets.
	 */
	private void load(String widgets) throws Exception {
		im = new WidgetXml("<WUIView id='IDVRoot' width='320' height='480'>" + widgets + "</WUIView>").im;
		im.getComponent("//*[@id='IDVRoot']", (id, index) -> { });
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void defaultTextSizesMarginsWeightsAndHeaderHeightsAreScaledOnce() throws Exception {
		// Label, button and text field set no font size, so each gets its default; the label's
		// marginBottom and weight are checked through the layout parameters parsed from its
		// element.
		load("<WUILabel id='IDL' positionX='0' positionY='0' width='100' height='30' text='x' marginBottom='10' weight='1'/>"
				+ "<WUIButton id='IDB' positionX='0' positionY='40' width='100' height='30' title='x'/>"
				+ "<WUITextField id='IDF' positionX='0' positionY='40' width='100' height='30'/>"
				+ "<WUITableView id='IDT' positionX='0' positionY='80' width='300' height='200'>"
				+ "<WUITableViewSection id='IDS' title='Plain'/>"
				+ "<WUITableViewSection id='IDS4' title='Holo' Style='android.standard.4.0'/>"
				+ "<WUITableViewSection id='IDS4H' title='Tall' Style='android.standard.4.0' headerHeight='40'/>"
				+ "</WUITableView>");

		// Density 2: 18 and 14 become 36 and 28 pixels, a margin of 10 becomes 20, a weight stays.
		assertEquals(36f, ((WUILabel) im.getWidget("IDL")).getLabel().getTextSize(), 0f);
		assertEquals(36f, ((WUIButton) im.getWidget("IDB")).getButton().getTextSize(), 0f);
		assertEquals(36f, ((WUITextField) im.getWidget("IDF")).getLabel().getTextSize(), 0f);
		// A section header with no style has a default text size of 14, so 28 pixels at density 2.
		assertEquals(28f, ((WUITableViewSection) im.getWidget("IDS")).m_tvHeader.getTextSize(), 0f);
		// The parameters are parsed straight from the label's XML element, not read from the built
		// view.
		LinearLayout.LayoutParams lp = HWidget.parseLinearLayoutParams(im.getElementComponent("//*[@id='IDL']"), im);
		assertEquals(20, lp.bottomMargin);
		assertEquals(1f, lp.weight, 0f);
		// With style android.standard.4.0 and no headerHeight, the header fills its parent's
		// height.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ((WUITableViewSection) im.getWidget("IDS4")).m_tvHeader.getLayoutParams().height);
		// A headerHeight of 40 at density 2 gives 80 pixels; scaling twice would give 160.
		assertEquals(80, ((WUITableViewSection) im.getWidget("IDS4H")).m_tvHeader.getLayoutParams().height);
	}

	@Test
	public void imagesThatCannotLoadAndAnimationsWithoutFramesOrSequencesBreakNothing() throws Exception {
		// Every image here points at [@IDINone]; IDA1 has an animation sequence but no frames, and
		// IDA2 has frames but no sequence.
		load("<WUIImage id='IDI' positionX='0' positionY='0' width='10' height='10' resource='[@IDINone]'/>"
				+ "<WUIButton id='IDB' positionX='0' positionY='0' width='10' height='10' resource='[@IDINone]' resourceSelected='[@IDINone]'/>"
				+ "<WUIAnimatedImage id='IDA1' positionX='0' positionY='0' width='10' height='10' animationSequence1='1,10;2,10'/>"
				+ "<WUIAnimatedImage id='IDA2' positionX='0' positionY='0' width='10' height='10' frames='[@IDIFrame%d]'/>");

		WUIImage image = (WUIImage) im.getWidget("IDI");
		// Setting the image again after creation must leave the view with no drawable instead of
		// throwing.
		image.setImage("[@IDINone]", 0);
		assertNull(image.getView().getDrawable());
		WUIButton button = (WUIButton) im.getWidget("IDB");
		// Selecting and deselecting switches between images that cannot load; the state must still
		// follow the call.
		button.setSelected(true);
		assertTrue(button.isSelected());
		button.setSelected(false);
		assertNotNull(im.getWidget("IDA1"));
		assertNotNull(im.getWidget("IDA2"));
	}

	@Test
	public void aLabelFillsItsParentViewAndNotTheScreen() throws Exception {
		// fill_parent and 50% refer to the 200 × 100 inner view, giving 200 and 50 pixels;
		// measured against the 320 × 480 root they would be 320 and 240.
		load("<WUIView id='IDV' width='200' height='100'><WUILabel id='IDL' width='fill_parent' height='50%' text='x'/></WUIView>");

		ViewGroup.LayoutParams lp = ((WUILabel) im.getWidget("IDL")).getLabel().getLayoutParams();
		assertEquals(200, lp.width);
		assertEquals(50, lp.height);
	}

	@Test
	public void cellsReloadInDefaultAndTitledSections() throws Exception {
		// IDC1 sits directly in the table, outside any titled section, and IDC2 sits in the titled
		// section IDS; each holds a label.
		load("<WUITableView id='IDT' width='fill_parent' height='fill_parent'>"
				+ "<WUITableViewCell id='IDC1' height='44'><WUILabel id='IDL1' text='one'/></WUITableViewCell>"
				+ "<WUITableViewSection id='IDS' title='Two'>"
				+ "<WUITableViewCell id='IDC2' height='44'><WUILabel id='IDL2' text='two'/></WUITableViewCell>"
				+ "</WUITableViewSection></WUITableView>");

		((WUITableView) im.getWidget("IDT")).reLoadTableViewCells();
		// After the reload, both labels must be registered again so they can be found by id.
		assertNotNull(im.getWidget("IDL1"));
		assertNotNull(im.getWidget("IDL2"));
	}

	@Test
	public void viewsInALinearLayoutStillMeasureAfterARotation() throws Exception {
		// Two children of fixed size inside a vertical WLinearLayout: 100 × 50 and 120 × 60.
		load("<WLinearLayout id='IDLL' positionX='0' positionY='0' width='300' height='400' orientation='vertical'>"
				+ "<WUIView id='IDV' positionX='0' positionY='0' width='100' height='50'/>"
				+ "<WUIImage id='IDI' positionX='0' positionY='0' width='120' height='60'/>"
				+ "</WLinearLayout>");

		// A rotation to landscape is sent to both children before the layout is measured.
		im.getWidget("IDV").didRotateToInterfaceOrientation(Configuration.ORIENTATION_LANDSCAPE);
		im.getWidget("IDI").didRotateToInterfaceOrientation(Configuration.ORIENTATION_LANDSCAPE);
		LinearLayout layout = ((WLinearLayout) im.getWidget("IDLL")).getView();
		// Exact specs of 300 × 400 match the layout's own size, so each child is measured by its
		// own layout parameters.
		layout.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		// No density qualifier is set here, so the measured widths equal the XML widths of 100 and
		// 120.
		assertEquals(100, layout.getChildAt(0).getMeasuredWidth());
		assertEquals(120, layout.getChildAt(1).getMeasuredWidth());
	}
}
