/*
 * Posts two notifications through CNotifications.displayNotifications, each carrying its message
 * in an intent extra. It then reads notification id 0 through Robolectric's shadows and checks
 * that its content intent carries the second call's extras.
 */
package net.renveno.android.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CNotificationsTest {

	@Test
	public void aTapOpensTheLatestIntentsExtras() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (String strMessage : new String[] { "first", "second" })
			CNotifications.displayNotifications(activity, android.R.drawable.ic_dialog_info, "bar", "title", strMessage,
					new Intent(activity, Activity.class).putExtra("message", strMessage));

		// Both calls end up under id 0, so the later notification's intent is the one found there.
		PendingIntent intent = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(0).contentIntent;
		assertEquals("second", shadowOf(intent).getSavedIntent().getStringExtra("message"));
	}
}
