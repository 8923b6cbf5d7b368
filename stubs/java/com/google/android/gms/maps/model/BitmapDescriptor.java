/*
 * Stand-in for a Google Maps marker image (com.google.android.gms.maps.model), written for
 * this project for WGoogleMaps and WGoogleMapsPOI. It just holds the bitmap or the hue it was
 * made from; nothing is drawn.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor
{
	final Bitmap m_bmBitmap;
	final float m_fHue;

	BitmapDescriptor(Bitmap bitmap, float hue)
	{
		m_bmBitmap = bitmap;
		m_fHue = hue;
	}
}
