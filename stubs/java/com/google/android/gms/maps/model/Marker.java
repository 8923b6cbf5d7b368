/*
 * Stand-in for a Google Maps marker (com.google.android.gms.maps.model), written for this
 * project for WGoogleMaps. Nothing is drawn: it keeps its id, whether it is visible and
 * whether it was removed.
 */
package com.google.android.gms.maps.model;

public final class Marker
{
	private final String m_strId;
	private boolean m_bVisible;
	private boolean m_bRemoved = false;

	public Marker(String id, boolean visible)
	{
		m_strId = id;
		m_bVisible = visible;
	}

	public String getId()
	{
		return m_strId;
	}

	public void setVisible(boolean visible)
	{
		if (!m_bRemoved)
			m_bVisible = visible;
	}

	public void remove()
	{
		m_bRemoved = true;
		m_bVisible = false;
	}
}
