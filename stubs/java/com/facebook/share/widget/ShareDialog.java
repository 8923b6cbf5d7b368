/*
 * Stand-in for the Facebook SDK share dialog (com.facebook.share.widget), written for this
 * project for MainActivity.ShareScoreOnFacebook. The social service cannot be had here: no
 * dialog opens and nothing is posted; the stand-in takes what is shared and keeps the last
 * content, which getLastSharedContent() returns (so a test can see it).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog
{
	private static final String TAG = "ShareDialog";

	private static ShareLinkContent s_slcLastShared = null;

	private ShareDialog()
	{
	}

	public static synchronized void show(Activity activity, ShareLinkContent content)
	{
		s_slcLastShared = content;
		if (content != null)
			Log.i(TAG, "Shared (stand-in, nothing posted): " + content.getContentUrl() + " \"" + content.getQuote() + "\"");
	}

	public static synchronized ShareLinkContent getLastSharedContent()
	{
		return s_slcLastShared;
	}
}
