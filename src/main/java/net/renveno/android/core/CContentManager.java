/*
 * Keeps the app's main XML content current on the device and turns it into an InterfaceMaker. The
 * content version is read from the copy saved in private storage, falling back to the bundled
 * asset of the same name, and written into the shared request settings as APP_ID and APP_VERSION.
 * Those settings then build both the version-check URL and the download URL, so
 * updateContent(false), which skips the check, relies on APP_ID already being in the settings.
 * loadContent parses the private file, then the name as a plain path, then the asset.
 */
package net.renveno.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.renveno.android.httphandling.CHTTPClient;
import net.renveno.android.httphandling.CHTTPRequestSettings;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CContentManager
	{
		CHTTPClient m_chcHttpClient;
		Context m_cContext;
		String m_strMainXMLName;
		CHTTPRequestSettings m_ctsTrackerSettings;
		Activity m_Activity;
		String m_strAppPackageName;
		
		public CContentManager(Context cContext, Activity activity, String strMainXMLName, CHTTPRequestSettings ctsTrackSettings, String strAppPackageName)
			{
				m_Activity = activity;
				m_chcHttpClient = new CHTTPClient();
				m_cContext = cContext;
				m_strMainXMLName = strMainXMLName;
				m_ctsTrackerSettings = ctsTrackSettings;
				m_strAppPackageName = strAppPackageName;
			}
		
		/**
		 * Returns the handler even when opening or parsing fails, with whichever fields were
		 * found; it is null only if the parser itself cannot be created.
		 */
		private XMLVersionFinder findVersion(boolean bReadFromBundle)
			{
				XMLVersionFinder xmlvfVersion = null;
				//Version check
				try
					{
						/** Handling XML */
				    SAXParserFactory spf = SAXParserFactory.newInstance();
				    SAXParser sp = spf.newSAXParser();
				    XMLReader xr = sp.getXMLReader();
				      
						xmlvfVersion = new XMLVersionFinder();
							
				    xr.setContentHandler(xmlvfVersion);
				      
				    // False reads the copy saved by updateContent; true reads the asset packaged
				    // with the app.
				    if (!bReadFromBundle)
				    	{
						    try
						    	{
							    	FileInputStream fIn = m_cContext.openFileInput(m_strMainXMLName);    
							    	InputStreamReader inputStream = new InputStreamReader(fIn);
							    	
							    	try
							    		{
							    			xr.parse(new InputSource(inputStream));
							    		}
							    	finally
							    		{
							    			inputStream.close();
							    		}
						    	}
						    catch (IOException e)
						    	{
						    	}
						    catch (Exception e)
						    	{
						    	}
				    	}
				    else
				    	{
					    	try
					    		{
						    		AssetManager assetManager = m_cContext.getAssets();
							    	InputStream inputStream = assetManager.open(m_strMainXMLName);
							    	try
							    		{
							    			xr.parse(new InputSource(inputStream));
							    		}
							    	finally
							    		{
							    			inputStream.close();
							    		}
					    		}
					    	catch (IOException e)
								{}
					    	catch (Exception e)
							  {}
				    	}
				  }
				catch (Exception e)
					{
					}
				
				return xmlvfVersion;
			}
		
		public boolean isContentUpToDate()
			{
				boolean bIsApplicationUpToDate = false;
				
				XMLVersionFinder xmlvfVersion = findVersion(false);
				
				// A saved copy that is missing either attribute is ignored and the asset is read
				// instead.
				if (xmlvfVersion != null && (xmlvfVersion.getApplicationName() == null || xmlvfVersion.getVersion() == null))
					xmlvfVersion = findVersion(true);
				
				//Final check for version & make sure the preferences are set
				m_ctsTrackerSettings.setOption("APP_ID", xmlvfVersion.getApplicationName());
				m_ctsTrackerSettings.setOption("APP_VERSION", xmlvfVersion.getVersion());
				
		  	// No separator is added between CONTENT_URL and APP_ID, so the base must end with a
		  	// slash; for example "base/", "quiz" and "3" give "base/quiz/findNewerVersion/3".
		  	String strVersionCheckURL = String.format("%s%s/findNewerVersion/%s", m_ctsTrackerSettings.getString("CONTENT_URL"), m_ctsTrackerSettings.getString("APP_ID"), m_ctsTrackerSettings.getString("APP_VERSION"));
				
		  	if (true == m_chcHttpClient.sendHttpRequest(m_ctsTrackerSettings.getString("HTTP_USER"), m_ctsTrackerSettings.getString("HTTP_PASSWORD"), m_ctsTrackerSettings.getInteger("REQUEST_TIMEOUT"), strVersionCheckURL))
		  		{
		  			// Only a 304 reply counts as up to date; any other status from a sent request
		  			// means newer content is available.
		  			if (304 == m_chcHttpClient.getStatusCode())
		  				bIsApplicationUpToDate = true;
		  		}
		  	else
		  		bIsApplicationUpToDate = true; //If the check is performed but fails, then consider what we have is valid anyway...
				
				return bIsApplicationUpToDate;
			}
		
		/**
		 * Returns true only when new content was downloaded and saved; with bCheckForUpdates false
		 * the download is always attempted.
		 */
		public boolean updateContent(boolean bCheckForUpdates)
			{
				boolean bUpdated = false;
				boolean bIsContentUpToDate = false;
				
				if (true == bCheckForUpdates)
					{
						bIsContentUpToDate = isContentUpToDate();
					}
				
				if (!bIsContentUpToDate)
					bUpdated = updateContent();
				
				return bUpdated;
			}

		private boolean updateContent()
			{
	  		boolean bUpdated = false;
	  		
		  	// Downloads from the same base and APP_ID as the version check, without the version
		  	// path.
		  	String strContentURL = String.format("%s%s", m_ctsTrackerSettings.getString("CONTENT_URL"), m_ctsTrackerSettings.getString("APP_ID"));
		  	
		  	String strContentXMLData = m_chcHttpClient.sendGetHttpResponse(m_ctsTrackerSettings.getString("HTTP_USER"), m_ctsTrackerSettings.getString("HTTP_PASSWORD"), m_ctsTrackerSettings.getInteger("REQUEST_TIMEOUT"), strContentURL);
			
		  	if (strContentXMLData != null)
		  		{
		  			FileOutputStream fOut;
						try
							{
								// MODE_PRIVATE replaces any earlier copy, which is the file
								// findVersion(false) and loadContent read next.
								fOut = m_cContext.openFileOutput(m_strMainXMLName,Context.MODE_PRIVATE);
								OutputStreamWriter osw = new OutputStreamWriter(fOut); 
								osw.write(strContentXMLData);
								osw.flush();
								osw.close();
								
								bUpdated = true;
							}
						catch (IOException ioe)
							{
								ioe.printStackTrace();
							}
		  		}

	  		return bUpdated;
			}
		
		/**
		 * Returns null when the asset fallback also fails or the parser cannot be created.
		 */
		public InterfaceMaker loadContent(View.OnClickListener oclClickListener, AdapterView.OnItemClickListener listViewItemOnClick)
			{
				InterfaceMaker hdCoreHandler = new InterfaceMaker();
				
				try
					{
						/** Handling XML */
				    SAXParserFactory spf = SAXParserFactory.newInstance();
				    SAXParser sp = spf.newSAXParser();
				    sp.getXMLReader();
				
				    // setContext must come before loadXml, because it creates the resource manager
				    // that loadResources fills.
				    hdCoreHandler.setContext(m_cContext, m_Activity, null, listViewItemOnClick, m_strAppPackageName);
				    
				    boolean bLoaded = false;

				    try
				    	{		    	
					    	FileInputStream fIn = m_cContext.openFileInput(m_strMainXMLName);    

					    	InputStreamReader inputStream = new InputStreamReader(fIn);
					    	
					    	try
					    		{
					    			// loadXml handles parse errors itself, so bLoaded becomes true
					    			// whenever it returns without throwing.
					    			hdCoreHandler.loadXml(new InputSource(inputStream));
					    		}
					    	finally
					    		{
					    			inputStream.close();
					    		}
					    	bLoaded = true;
				    	}
				    catch (IOException e)
				    	{
				    		// A missing private file lands here and skips the plain-path retry,
				    		// going straight to the asset.
				    		bLoaded = false;
				    	}
				    catch (Exception e)
				    	{
				    		//Retry with the name as a plain file path
				    		try
						    	{		    	
					    			File file = new File(m_strMainXMLName);
							    	FileInputStream fIn = new FileInputStream(file);

							    	InputStreamReader inputStream = new InputStreamReader(fIn);
							    	
							    	try
							    		{
							    			hdCoreHandler.loadXml(new InputSource(inputStream));
							    		}
							    	finally
							    		{
							    			inputStream.close();
							    		}
							    	// If the plain path also fails, bLoaded stays false and the
							    	// asset below is used.
							    	bLoaded = true;
						    	}
				    		catch (IOException ex)
						    	{
				    				bLoaded = false;
						    	}
						    catch (Exception ex)
						    	{
				    				bLoaded = false;
						    	}
				    	}
				    
						if (bLoaded == false)
							{
								//Load default content
								AssetManager assetManager = m_cContext.getAssets();
						    // Errors from the asset reach the outer catch, which makes the whole
						    // method return null.
						    InputStream inputStream = assetManager.open(m_strMainXMLName);
						    try
						    	{
						    		hdCoreHandler.loadXml(new InputSource(inputStream));
						    	}
						    finally
						    	{
						    		inputStream.close();
						    	}
							}
				  }
				catch (Exception e)
					{
						hdCoreHandler = null;
					}
				
				return hdCoreHandler;
			}
	}
