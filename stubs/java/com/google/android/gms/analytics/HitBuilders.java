/*
 * Stand-in for the Google Analytics hit builders (com.google.android.gms.analytics), written
 * for this project from the calls in CTrackStatistics. The builders only gather the given
 * fields into a plain map for Tracker.send(), which drops it.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders
{
	public static class ScreenViewBuilder
	{
		public ScreenViewBuilder()
		{
		}

		public Map<String, String> build()
		{
			Map<String, String> mParams = new HashMap<String, String>();
			mParams.put("hit", "screenview");
			return mParams;
		}
	}

	public static class EventBuilder
	{
		private final Map<String, String> m_mParams = new HashMap<String, String>();

		public EventBuilder()
		{
			m_mParams.put("hit", "event");
		}

		public EventBuilder setCategory(String category)
		{
			m_mParams.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action)
		{
			m_mParams.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label)
		{
			m_mParams.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value)
		{
			m_mParams.put("value", Long.toString(value));
			return this;
		}

		public Map<String, String> build()
		{
			return new HashMap<String, String>(m_mParams);
		}
	}
}
