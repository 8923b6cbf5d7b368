/*
 * Activity that only calls the base onCreate and sets no layout of its own.
 */
package net.renveno.android.C2DM;

import android.app.Activity;
import android.os.Bundle;

public class C2DMMessageReceivedActivity
	extends
		Activity
{
	private static final int APP_ID = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		  super.onCreate(savedInstanceState);
		}

}
