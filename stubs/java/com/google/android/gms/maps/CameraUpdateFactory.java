/*
 * Stand-in for the Google Maps camera update factory (com.google.android.gms.maps), written
 * for this project from the calls in WGoogleMaps. A bounds update just centres on the bounds
 * and keeps the zoom (no view size is known here).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory
{
	private CameraUpdateFactory()
	{
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom)
	{
		return new CameraUpdate(latLng, zoom);
	}

	public static CameraUpdate newLatLng(LatLng latLng)
	{
		return new CameraUpdate(latLng, Float.NaN);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding)
	{
		LatLng llCenter = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		return new CameraUpdate(llCenter, Float.NaN);
	}
}
