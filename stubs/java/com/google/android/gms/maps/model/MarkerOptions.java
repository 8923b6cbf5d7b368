/*
 * Stand-in for Google Maps marker options (com.google.android.gms.maps.model), written for
 * this project for WGoogleMaps. It only gathers the given values for GoogleMap.addMarker.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
	private LatLng m_llPosition = null;
	private BitmapDescriptor m_bdIcon = null;
	private String m_strTitle = null;
	private String m_strSnippet = null;
	private boolean m_bVisible = true;

	public MarkerOptions()
	{
	}

	public MarkerOptions position(LatLng latlng)
	{
		m_llPosition = latlng;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon)
	{
		m_bdIcon = icon;
		return this;
	}

	public MarkerOptions title(String title)
	{
		m_strTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet)
	{
		m_strSnippet = snippet;
		return this;
	}

	public MarkerOptions visible(boolean visible)
	{
		m_bVisible = visible;
		return this;
	}

	public boolean isVisible()
	{
		return m_bVisible;
	}
}
