/*
 * Stand-in for the Google Analytics tracker (com.google.android.gms.analytics), written for
 * this project from the calls in CTrackStatistics. Nothing is sent anywhere: it only keeps the
 * current screen name.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker
{
	private String m_strScreenName = null;

	public Tracker()
	{
	}

	public void setScreenName(String screenName)
	{
		m_strScreenName = screenName;
	}

	public void send(Map<String, String> params)
	{
		// No analytics service here: the hit is dropped.
	}
}
