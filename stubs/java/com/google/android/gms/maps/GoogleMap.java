/*
 * Stand-in for the Google Maps map object (com.google.android.gms.maps), written for this
 * project from the calls in WGoogleMaps. Nothing is drawn and no location is known: it keeps
 * the camera position and numbers the markers; map type, location and listeners change nothing.
 */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap
{
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMyLocationChangeListener
	{
		void onMyLocationChange(Location location);
	}

	public interface OnInfoWindowClickListener
	{
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener
	{
		void onCameraChange(CameraPosition position);
	}

	private CameraPosition m_cpCamera = new CameraPosition(new LatLng(0, 0), 2.0f);
	private int m_iNextMarkerId = 0;

	GoogleMap()
	{
	}

	public void moveCamera(CameraUpdate update)
	{
		LatLng llTarget = (update.m_llTarget != null) ? update.m_llTarget : m_cpCamera.target;
		float fZoom = Float.isNaN(update.m_fZoom) ? m_cpCamera.zoom : update.m_fZoom;
		m_cpCamera = new CameraPosition(llTarget, fZoom);
	}

	public void animateCamera(CameraUpdate update)
	{
		moveCamera(update);
	}

	public CameraPosition getCameraPosition()
	{
		return m_cpCamera;
	}

	public synchronized Marker addMarker(MarkerOptions options)
	{
		return new Marker("m" + (m_iNextMarkerId++), options.isVisible());
	}

	public void setMyLocationEnabled(boolean enabled)
	{
	}

	public Location getMyLocation()
	{
		// No location provider here.
		return null;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener)
	{
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
	{
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener)
	{
	}

	public void setMapType(int type)
	{
	}
}
