/*
 * Stand-in for Google Maps marker options (com.google.android.gms.maps.model), written for
 * this project for WGoogleMaps. Nothing is drawn, so only the visibility is kept, for
 * GoogleMap.addMarker.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
	private boolean m_bVisible = true;

	public MarkerOptions()
	{
	}

	public MarkerOptions position(LatLng latlng)
	{
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon)
	{
		return this;
	}

	public MarkerOptions title(String title)
	{
		return this;
	}

	public MarkerOptions snippet(String snippet)
	{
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
