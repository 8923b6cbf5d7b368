/*
 * Stand-in for the Google Maps fragment (com.google.android.gms.maps), written for this
 * project from the calls in WGoogleMaps. It is an empty fragment with no view; once it is
 * attached to an activity getMap() returns a stand-in GoogleMap (null before that).
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;

public class MapFragment extends Fragment
{
	private GoogleMap m_gmMap = null;

	public MapFragment()
	{
	}

	public static MapFragment newInstance()
	{
		return new MapFragment();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		synchronized (this)
		{
			if (m_gmMap == null)
				m_gmMap = new GoogleMap();
		}
	}

	public synchronized GoogleMap getMap()
	{
		return m_gmMap;
	}
}
