/*
 * Stand-in for a Google Maps camera position (com.google.android.gms.maps.model), written for
 * this project for WGoogleMaps, which reads its zoom.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition
{
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom)
	{
		this.target = target;
		this.zoom = zoom;
	}
}
