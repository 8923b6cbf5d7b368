/*
 * Stand-in for the Facebook SDK entry point (com.facebook), written for this project from the
 * call in MainActivity. There is no Facebook service here: initializing does nothing and
 * nothing is contacted.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
	private FacebookSdk()
	{
	}

	public static void sdkInitialize(Context applicationContext)
	{
		// Nothing to set up: the stand-in services need no configuration.
	}
}
