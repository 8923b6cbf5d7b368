/*
 * Tracks the device's latest location by registering listeners with every enabled provider and
 * keeping the newest fix in one shared field. The constructor seeds that field from each
 * provider's last known fix, listeners overwrite it and then notify the callback, and
 * getCurrentLocation reads it.
 */
package net.renveno.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class CUserLocation
{
	/**
	 * Receives no arguments; the receiver reads the fix through getCurrentLocation.
	 */
	public interface IUserLocationCallback
	{
	    public void callback();
	}
	
	LocationManager m_lmLocationManager;
	Location m_lCurrentLocation;
	
	boolean m_bGPSEnabled;
	boolean m_bNetworkEnabled;
	boolean m_bPassiveEnabled;
	
	IUserLocationCallback m_cParentCallback;
	
	/**
	 * Providers register in the order network, GPS, passive, and each non-null last known fix
	 * overwrites the previous one, so passive's cached fix wins over GPS, and GPS over network.
	 * lMinTime is in milliseconds and fMinDistance in metres; callbacks run on the calling
	 * thread's Looper, which must exist, and missing location permission raises SecurityException.
	 */
	public CUserLocation(Context ctContext,
						 IUserLocationCallback callback,
						 long lMinTime,
					     float fMinDistance)
	{
		m_lmLocationManager = null;
		m_lCurrentLocation = null;
		
		m_bGPSEnabled = false;
		m_bNetworkEnabled = false;
		m_bPassiveEnabled = false;
		
		m_cParentCallback = callback;
		m_lmLocationManager = (LocationManager) ctContext.getSystemService(Context.LOCATION_SERVICE);
		
		if(m_lmLocationManager != null)
		{
			m_bGPSEnabled		= m_lmLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		    m_bNetworkEnabled	= m_lmLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		    m_bPassiveEnabled	= m_lmLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

			if(true == m_bNetworkEnabled)
			{
			    m_lmLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, lMinTime, fMinDistance, lNetworkListener);
			    Location lLastKnownLocation = m_lmLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if(lLastKnownLocation != null)
				{
					m_lCurrentLocation = lLastKnownLocation;
				}
			}
			if(true == m_bGPSEnabled)
			{
			    m_lmLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, lMinTime, fMinDistance, lGPSListener);
			    Location lLastKnownLocation = m_lmLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if(lLastKnownLocation != null)
				{
					m_lCurrentLocation = lLastKnownLocation;
				}
			}
			if(true == m_bPassiveEnabled)
			{
			    // Passive shares lNetworkListener, so removing that listener also stops passive
			    // updates.
			    m_lmLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, lMinTime, fMinDistance, lNetworkListener);
			    Location lLastKnownLocation = m_lmLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				if(lLastKnownLocation != null)
				{
					m_lCurrentLocation = lLastKnownLocation;
				}
			}
		}
	}
	
	/**
	 * Throws NullPointerException if the location service could not be obtained.
	 */
	public void disableLocationUpdating()
	{
		m_lmLocationManager.removeUpdates(lGPSListener);
		m_lmLocationManager.removeUpdates(lNetworkListener);
	}
	
	/**
	 * Null until some provider supplies a fix.
	 */
	public Location getCurrentLocation()
	{
		return m_lCurrentLocation;
	}
	
	/**
	 * Field initializers run before the constructor body, so both listeners exist when it
	 * registers them.
	 */
	LocationListener lGPSListener = new LocationListener() 
	{
	    public void onLocationChanged(Location location) 
	    {
	    	m_lCurrentLocation = location;
	    	if(m_cParentCallback != null)
	    	{
	    		m_cParentCallback.callback();
	    	}
	    }

	    public void onStatusChanged(String provider, int status, Bundle extras) {}

	    public void onProviderEnabled(String provider) {}

	    public void onProviderDisabled(String provider) {}
	};

	LocationListener lNetworkListener = new LocationListener() 
	{
		public void onLocationChanged(Location location) 
		{
			m_lCurrentLocation = location;
			if(m_cParentCallback != null)
	    	{
	    		m_cParentCallback.callback();
	    	}
		}

	    public void onStatusChanged(String provider, int status, Bundle extras) {}

	    public void onProviderEnabled(String provider) {}

	    public void onProviderDisabled(String provider) {}
	};
}
