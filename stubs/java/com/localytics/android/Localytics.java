/*
 * Stand-in for the Localytics analytics SDK (com.localytics.android), written for this project
 * from the calls in MainActivity and WUIViewAdventureLevelSelect. It is a no-op: nothing is
 * registered for push and no event is sent.
 */
package com.localytics.android;

public final class Localytics
{
	private Localytics()
	{
	}

	public static void registerPush(String senderId)
	{
	}

	public static void tagEvent(String eventName)
	{
	}
}
