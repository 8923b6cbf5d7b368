/*
 * Stand-in for Google Maps bounds (com.google.android.gms.maps.model), written for this
 * project for WGoogleMaps. The builder keeps the smallest box holding the included points
 * (it does not handle boxes across the 180th meridian).
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds
{
	public final LatLng southwest;
	public final LatLng northeast;

	private LatLngBounds(LatLng southwest, LatLng northeast)
	{
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static final class Builder
	{
		private double m_dSouth = Double.POSITIVE_INFINITY;
		private double m_dNorth = Double.NEGATIVE_INFINITY;
		private double m_dWest = Double.POSITIVE_INFINITY;
		private double m_dEast = Double.NEGATIVE_INFINITY;

		public Builder()
		{
		}

		public Builder include(LatLng point)
		{
			m_dSouth = Math.min(m_dSouth, point.latitude);
			m_dNorth = Math.max(m_dNorth, point.latitude);
			m_dWest = Math.min(m_dWest, point.longitude);
			m_dEast = Math.max(m_dEast, point.longitude);
			return this;
		}

		public LatLngBounds build()
		{
			if (m_dSouth > m_dNorth)
				throw new IllegalStateException("no included points");
			return new LatLngBounds(new LatLng(m_dSouth, m_dWest), new LatLng(m_dNorth, m_dEast));
		}
	}
}
