/*
 * Stand-in for a Google Maps camera move (com.google.android.gms.maps), written for this
 * project for WGoogleMaps. It only holds the target and zoom that the stand-in GoogleMap
 * applies; there is no map to draw.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate
{
	/** Where the camera goes, or null to leave it. */
	final LatLng m_llTarget;
	/** The new zoom, or NaN to leave it. */
	final float m_fZoom;

	CameraUpdate(LatLng target, float zoom)
	{
		m_llTarget = target;
		m_fZoom = zoom;
	}
}
