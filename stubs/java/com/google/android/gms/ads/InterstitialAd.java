/*
 * Stand-in for the AdMob interstitial ad (com.google.android.gms.ads), written for this project
 * from the calls in WUIViewMainController. No network is used: loadAd() makes the ad count as
 * loaded at once, and show() displays nothing real, only uses the ad up (it is then no longer
 * loaded).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd
{
	private static final String TAG = "InterstitialAd";

	private String m_strAdUnitId = null;
	private boolean m_bLoaded = false;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
		m_strAdUnitId = adUnitId;
	}

	public void loadAd(AdRequest adRequest)
	{
		m_bLoaded = true;
	}

	public boolean isLoaded()
	{
		return m_bLoaded;
	}

	public void show()
	{
		if (m_bLoaded)
			Log.i(TAG, "Interstitial ad " + m_strAdUnitId + " shown (stand-in, nothing displayed).");
		m_bLoaded = false;
	}
}
