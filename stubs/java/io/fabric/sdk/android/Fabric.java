/*
 * Stand-in for the Fabric entry point (io.fabric.sdk.android), written for this project from
 * the call in MainActivity. It starts no kit and sends nothing: with() is a no-op.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric
{
	private Fabric()
	{
	}

	public static void with(Context context, Kit... kits)
	{
		// No crash reporting service here: the kits are not started.
	}
}
