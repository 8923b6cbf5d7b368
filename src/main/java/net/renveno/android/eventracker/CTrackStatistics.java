/*
 * Sends page-view and event statistics to one or both of two targets, chosen by bit flags in the
 * tracking type. One target is a statistics server, reached through a GET request built from
 * CHTTPRequestSettings values; the other is a Google Analytics Tracker. The constructor stores the
 * flags and the tracker, but stores the settings and a device ID only when a context is given, so
 * a null context turns off every server request. Each send method checks its flag together with
 * non-null settings or a non-null tracker before it acts. Its boolean result reflects only the
 * server request; Google hits never change it.
 */
package net.renveno.android.eventracker;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.renveno.android.httphandling.CHTTPClient;
import net.renveno.android.httphandling.CHTTPRequestSettings;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RStringLocalized;

public class CTrackStatistics {
	/**
	 * Bit flags combined in the tracking type: 1 enables the server, 2 enables Google Analytics,
	 * and 3 enables both.
	 */
	public static final int Renveno_Analytics 			= 1;
	public static final int Google_Analytics  			= 2;
	CHTTPRequestSettings 			m_ctSettings   	  	= null;
	Context	m_cContext					= null;
  	String 							m_strPhoneID   		= null;
  	CHTTPClient 			m_chcHttpClient 	= new CHTTPClient();
  	int 								m_iTrackingType    	= 0;
  	public Tracker      m_trGATracker     = null;

  	//--------------------------------------------------
  	// Constructor of the tracking class.
  	// iTrackingType - the type of tracking.
  	// trGATracker - google analytics tracker.
  	//--------------------------------------------------
	public CTrackStatistics (Context cContext, CHTTPRequestSettings ctSettings, int iTrackingType, Tracker trGATracker)
	{
		m_iTrackingType = iTrackingType;
		m_trGATracker   = trGATracker;
		if ((m_iTrackingType & Google_Analytics) == Google_Analytics)
		{
		}
		// Store the settings and read the device ID if a context is given
		if (cContext != null)
		{
			m_cContext = cContext;
			m_ctSettings = ctSettings;
			// This device ID is placed into the path of every server request URL.
			m_strPhoneID = Settings.System.getString(cContext.getContentResolver(), Settings.Secure.ANDROID_ID); 
		}
	}
	
	//--------------------------------------------------
	// Sends a track command to the server
	//--------------------------------------------------
	public boolean sendTrackDetails (String strPageViewText)
	{
		boolean bReturnValue = false;
		if ((m_iTrackingType & Renveno_Analytics) == Renveno_Analytics && m_ctSettings != null)
		{
			// The two leading values are joined directly, so a base of S/, an app of A and a
			// device of D give S/A/android/D?os=OS_Version. The page text is not part of the URL;
			// it reaches only the Google hit.
			String strTrackDetailsURL = String.format ("%s%s/android/%s?os=OS_Version", 
					m_ctSettings.getString("STATISTICS_URL"), m_ctSettings.getString("APP_ID"), m_strPhoneID);
			bReturnValue = m_chcHttpClient.sendHttpRequest(m_ctSettings.getString("HTTP_USER"), 
														  m_ctSettings.getString("HTTP_PASSWORD"), 
														  m_ctSettings.getInteger("REQUEST_TIMEOUT"), 
														  strTrackDetailsURL);
		}
		// Google receives a screen view named with the raw text, with no placeholder replacement;
		// the tracker keeps this name for later hits.
		if ((m_iTrackingType & Google_Analytics) == Google_Analytics && m_trGATracker != null)
		{
			m_trGATracker.setScreenName(strPageViewText);
			m_trGATracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
		return bReturnValue;
	}
	
	//---------------------------------------------------
	// This method will replace the platform and language
	// placeholders with their actual values and after
	// that it will send the request to the Google
	// Analytics server.
	//---------------------------------------------------
	public void trackGoogleAnalyticsPageWithText (String strPage, CResourceManager rmResourcesManager)
	{
		// Retrieve the specified locale
		RStringLocalized rslLanguage = (RStringLocalized) rmResourcesManager.getResource ("[@IDRSLLanguage]");
		// Replace the strings with the actual value of the locale and the platform type
		String strScreenName = strPage.replace("[PLATFORM]", "android");
		// Replaces every occurrence of both placeholders, so [PLATFORM]/home/[LANGUAGE] with
		// language en becomes android/home/en. The language lookup and the replacement run even
		// when Google tracking is off.
		strScreenName = strScreenName.replace("[LANGUAGE]", rslLanguage.getValue());
		// Send the request screen
		if ((m_iTrackingType & Google_Analytics) == Google_Analytics && m_trGATracker != null)
		{
			m_trGATracker.setScreenName(strScreenName);
			m_trGATracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
	
	//---------------------------------------------------
	// This method will send statistics for the given key
	//---------------------------------------------------
	public boolean sendTrackDetails (String strPageViewText, RStringLocalized rslLanguage)
	{
		boolean bReturnValue = false;
		if ((m_iTrackingType & Renveno_Analytics) == Renveno_Analytics && m_ctSettings != null)
		{
			String strTrackDetailsURL = String.format ("%s%s/android/%s?os=OS_Version", 
					m_ctSettings.getString("STATISTICS_URL"), m_ctSettings.getString("APP_ID"), m_strPhoneID);
			bReturnValue = m_chcHttpClient.sendHttpRequest(m_ctSettings.getString("HTTP_USER"), 
														  m_ctSettings.getString("HTTP_PASSWORD"), 
														  m_ctSettings.getInteger("REQUEST_TIMEOUT"), 
														  strTrackDetailsURL);
		}
		// Unlike the one-argument overload, this one replaces the placeholders. rslLanguage is
		// read only inside this branch, so it is not used when Google tracking is off.
		if ((m_iTrackingType & Google_Analytics) == Google_Analytics && m_trGATracker != null)
		{
			String strScreenName = strPageViewText.replace ("[PLATFORM]", "android");
			strScreenName = strScreenName.replace ("[LANGUAGE]", rslLanguage.getValue());
			m_trGATracker.setScreenName(strScreenName);
			m_trGATracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
		return bReturnValue;
	}
	
	//---------------------------------------------------
	//This method will send statistics to Google Analytics
	//---------------------------------------------------
	public void trackGoogleAnalyticsPage (String nsstrPageText)
	{
		// Sends the text unchanged as the screen name; this method makes no server request and
		// returns no result.
		if ((m_iTrackingType & Google_Analytics) == Google_Analytics && m_trGATracker != null)
		{
			m_trGATracker.setScreenName(nsstrPageText);
			m_trGATracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}

	//---------------------------------------------------
	// This method will report an event that happened
	//---------------------------------------------------
	public boolean sendTrackEvent(String strCategory, 
			                  String strAction,
			                  String strLabel,
			                  int    iValue
			)
	{
		boolean bReturnValue = false;
		
		// A null action skips only the server request; the Google event below is still sent.
		if ((m_iTrackingType & Renveno_Analytics) == Renveno_Analytics && strAction != null && m_ctSettings != null)
		{
			// The action is inserted as given into the event parameter, so an action of play gives
			// ...?event=play&os=OS_Version.
			String strTrackDetailsURL = String.format("%s%s/android/%s?event=%s&os=OS_Version", 
					      m_ctSettings.getString("STATISTICS_URL"), m_ctSettings.getString("APP_ID"), m_strPhoneID, strAction);
			bReturnValue = m_chcHttpClient.sendHttpRequest(m_ctSettings.getString("HTTP_USER"), 
					                           m_ctSettings.getString("HTTP_PASSWORD"), 
					                           m_ctSettings.getInteger("REQUEST_TIMEOUT"), 
					                           strTrackDetailsURL);
		}
		if ((m_iTrackingType & Google_Analytics) == Google_Analytics && m_trGATracker != null)
		{
			// The event carries whatever screen name the page methods last set on the tracker.
			m_trGATracker.send(new HitBuilders.EventBuilder()
			.setCategory(strCategory)
			.setAction(strAction)
			.setLabel(strLabel)
			.setValue(iValue)
			.build());
		}
		return bReturnValue;
	}
}
