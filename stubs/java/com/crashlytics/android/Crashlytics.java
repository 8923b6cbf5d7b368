/*
 * Stand-in for the Crashlytics crash reporter (com.crashlytics.android), written for this
 * project from the call in MainActivity. It is an empty Fabric kit: no crash is recorded or
 * reported.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit
{
	public Crashlytics()
	{
	}
}
