/*
 * Builds a table view from XML through CContentManager and checks how its rows map to cells. The
 * table has a titled section with two cells, plus one cell outside any section. That gives four
 * adapter rows: the section header, IDC1, IDC2 and IDC3. Tapping every row must report only the
 * three cells' actionOpenid values in row order; the header tap reports nothing.
 */
package net.renveno.android.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.renveno.android.core.CContentManager;
import net.renveno.android.core.InterfaceMaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HUITableViewSectionTest {

	static final String TABLE_XML = "<root><WUIView id='IDVRoot' width='300' height='400'>"
			+ "<WUITableView id='IDTVTable' width='fill_parent' height='fill_parent'>"
			+ "<WUITableViewSection id='IDS1' title='First'>"
			+ "<WUITableViewCell id='IDC1' height='44' actionOpenid='IDA1'><WUILabel id='IDL1' text='one'/></WUITableViewCell>"
			+ "<WUITableViewCell id='IDC2' height='44' actionOpenid='IDA2'/>"
			+ "</WUITableViewSection>"
			+ "<WUITableViewCell id='IDC3' height='44' actionOpenid='IDA3'/>"
			+ "</WUITableView></WUIView></root>";

	@Test
	public void rowTapsReachTheirCellsActionAndTheHeaderSendsNothing() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Mode 0 is Context.MODE_PRIVATE; the XML is written to the activity's private files under
		// the name later given to CContentManager.
		try (FileOutputStream out = activity.openFileOutput("table.xml", 0)) {
			out.write(TABLE_XML.getBytes("UTF-8"));
		}
		InterfaceMaker im = new CContentManager(activity, activity, "table.xml", null, "none").loadContent(null, null);
		List<String> events = new ArrayList<String>();
		// The listener records each sender id, so events holds the action ids in the order they
		// fire.
		WUIView root = (WUIView) im.getComponent("//*[@id='IDVRoot']", (id, index) -> events.add(id));
		activity.setContentView(root.getView());
		// Runs the main looper's pending work so that anything the widgets posted has run before
		// the list is used.
		shadowOf(Looper.getMainLooper()).idle();

		ListView listView = ((WUITableView) im.getWidget("IDTVTable")).getTableListView();
		assertEquals(4, listView.getAdapter().getCount());
		for (int row = 0; row < 4; row++)
			listView.performItemClick(listView.getAdapter().getView(row, null, listView), row, row);

		assertEquals(Arrays.asList("IDA1", "IDA2", "IDA3"), events);
		// The first cell has no loadContent="YES": its label is built when its row is shown.
		assertNotNull(im.getWidget("IDL1"));
	}
}
