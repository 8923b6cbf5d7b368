/*
 * Stand-in for the Google Analytics tracker (com.google.android.gms.analytics), written for
 * this project from the calls in CTrackStatistics. Nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker
{
	public Tracker()
	{
	}

	public void setScreenName(String screenName)
	{
	}

	public void send(Map<String, String> params)
	{
		// No analytics service here: the hit is dropped.
	}
}
