package net.renveno.android.widgets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.FileOutputStream;
import java.util.List;

import net.renveno.android.core.CContentManager;
import net.renveno.android.core.InterfaceMaker;

import org.robolectric.Robolectric;

/** Builds widgets from a small XML document, as the app builds them from main.xml, and shows them. */
final class WidgetXml {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final InterfaceMaker im;

	WidgetXml(String xml) throws Exception {
		try (FileOutputStream out = activity.openFileOutput("widgets.xml", 0)) {
			out.write(("<root>" + xml + "</root>").getBytes("UTF-8"));
		}
		im = new CContentManager(activity, activity, "widgets.xml", null, "none").loadContent(null, null);
	}

	/** Builds the widget with the given id as the screen's content; its callbacks go to events. */
	WidgetXml show(String id, List<String> events) {
		IWidget root = (IWidget) im.getComponent("//*[@id='" + id + "']", (sender, index) -> events.add(sender));
		activity.setContentView(((WUIView) root).getView());
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	@SuppressWarnings("unchecked")
	<T> T widget(String id) {
		return (T) im.getWidget(id);
	}
}
