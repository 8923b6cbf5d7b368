/*
 * Shows a status-bar notification that opens the given Intent's activity when tapped and is
 * removed once it is selected.
 */
package net.renveno.android.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class CNotifications {

	public static void displayNotifications (Context context, int iIcon, String strBarTitle, String strTitle,   String strText, Intent intent ) 
	    {
	        // Get the notification manager
	        NotificationManager notificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	        // Create a new Notification
	        Notification notification =  new Notification(iIcon,strBarTitle,System.currentTimeMillis());

	        // Hide the notification after its selected
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;

	        // Request code 0 and FLAG_UPDATE_CURRENT make each call reuse one PendingIntent and
	        // replace the extras it carries.
	        PendingIntent activity = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

	        notification.setLatestEventInfo(context,strTitle,strText,activity);
	        // Id 0 is fixed, so each new notification replaces the one already shown.
	        notificationManager.notify(0, notification);
	    }
	
}
