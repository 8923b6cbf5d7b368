/*
 * Stand-in for the Google Maps marker image factory (com.google.android.gms.maps.model),
 * written for this project from the calls in WGoogleMaps and WGoogleMapsPOI. It wraps the
 * bitmap or hue in a stand-in BitmapDescriptor.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory
{
	public static final float HUE_AZURE = 210.0f;

	private BitmapDescriptorFactory()
	{
	}

	public static BitmapDescriptor fromBitmap(Bitmap image)
	{
		return new BitmapDescriptor(image, Float.NaN);
	}

	public static BitmapDescriptor defaultMarker(float hue)
	{
		return new BitmapDescriptor(null, hue);
	}
}
