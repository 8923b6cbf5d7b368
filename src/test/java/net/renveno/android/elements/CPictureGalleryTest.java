/*
 * Writes a content file with two images into private storage and loads it through CContentManager
 * to get a resource manager for a gallery. It checks that after clearPictureList, even followed by
 * showPrevPicture on the empty list, a newly added picture starts at index 0.
 */
package net.renveno.android.elements;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.io.FileOutputStream;

import net.renveno.android.core.CContentManager;
import net.renveno.android.core.InterfaceMaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CPictureGalleryTest {

	@Test
	public void aClearedGalleryStartsAgainAtTheFirstPicture() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		try (FileOutputStream out = activity.openFileOutput("gallery.xml", 0)) {
			// Both images come from bundled files, are loaded on request, and are referred to as
			// "[@IDI1]" and "[@IDI2]".
			out.write(("<root><RES_UIImage id='IDI1' sourceType='bundle' filePath='images/avatar_1' fileType='png' loadOnRequest='YES'/>"
					+ "<RES_UIImage id='IDI2' sourceType='bundle' filePath='images/avatar_2' fileType='png' loadOnRequest='YES'/></root>").getBytes("UTF-8"));
		}
		InterfaceMaker im = new CContentManager(activity, activity, "gallery.xml", null, "none").loadContent(null, null);
		CPictureGallery gallery = new CPictureGallery(activity, im.getResourceManager());
		gallery.addPictureDrawable("[@IDI1]", 0);
		gallery.addPictureDrawable("[@IDI2]", 0);
		// Moves the index to 1, so clearing must reset it.
		gallery.showNextPicture();

		gallery.clearPictureList();
		// Going back on an empty gallery must not leave an index that the next add would start
		// from.
		gallery.showPrevPicture();
		gallery.addPictureDrawable("[@IDI2]", 0);
		assertEquals(0, gallery.getCurrentPictureIndex());
	}
}
