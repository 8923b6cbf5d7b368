package net.renveno.android.resources;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

import net.renveno.android.widgets.HWidget;
import net.renveno.android.widgets.WUIImage;

import org.dom4j.Element;

public class RImage extends IResource implements Runnable
{
	String m_nsstrFilePath;
    boolean m_bLoadInThread = false;
	/**
	 * Loaded image; getValue and getBitmap cast it to BitmapDrawable, so any other Drawable
	 * subtype stored here would fail there.
	 */
	Drawable m_uiiImage = null;
    
    /**
     * Created on the first addCallbackListener and emptied by every updateListeners, so each
     * registration is notified at most once.
     */
    List <Object> m_nsmaCallbacks;
    
    boolean m_bStoreData = true;
    /**
     * When true, the constructor skips decoding bundle images and getValue loads the asset on its
     * first call.
     */
    boolean m_bLoadOnRequest = false;
    
    /**
     * Both sizes must be above zero for loadWebImage to sample the image down; at zero it decodes
     * at full size.
     */
    int m_iRequiredWidth = 0;
	int m_iRequiredHeight = 0;
    
	Context m_mainContext;
	
	
	public RImage(Context mainContext)
	{
		m_mainContext = mainContext;
	}
	
	
	RImage(Element cxmlNode, Context mainContext, CResourceManager rmResourcesManager) {
		m_mainContext = mainContext;
		
		// Stores the raw filePath first, so "url" and "resources" sources keep it; only the bundle
		// branch below overwrites it.
		setImagePath(rmResourcesManager.getXMLNodeForAttribute("filePath", cxmlNode));
		
		// Lets check if we have to load image on request
		String strAttribute = rmResourcesManager.getXMLNodeForAttribute("loadOnRequest", cxmlNode);
		if (strAttribute != null && "YES".equals(strAttribute)) {
			m_bLoadOnRequest = true;
		}
		
		// Lets check if we have source type
		if ("bundle".equals(rmResourcesManager.getXMLNodeForAttribute("sourceType", cxmlNode))) {
			if (cxmlNode.attributeValue("filePath") != null) {
				
				if (mainContext.getResources().getDisplayMetrics().density >= 1.0f) {
					m_nsstrFilePath = String.format("%s@2x.%s", 
							rmResourcesManager.getXMLNodeForAttribute("filePath", cxmlNode),
							cxmlNode.attributeValue("fileType"));
					
					if (m_bLoadOnRequest == false) {
						m_uiiImage = loadBundleImage(m_nsstrFilePath);
					}
				}
				
				if (m_uiiImage == null) {
					m_nsstrFilePath = String.format("%s.%s", 
							rmResourcesManager.getXMLNodeForAttribute("filePath", cxmlNode),
							cxmlNode.attributeValue("fileType"));
					
					if (m_bLoadOnRequest == false) {
						m_uiiImage = loadBundleImage(m_nsstrFilePath);
					}
				}
			}
		} else if("resources".equals(rmResourcesManager.getXMLNodeForAttribute("sourceType", cxmlNode))) {
			if (rmResourcesManager.getXMLNodeForAttribute("filePath", cxmlNode)!= null) {
				String strFilePath = String.format("%s", rmResourcesManager.getXMLNodeForAttribute("filePath", cxmlNode));
				// Looks up a drawable resource by name in the app's own package and loads it at
				// once, whatever loadOnRequest says.
				m_uiiImage = m_mainContext.getResources().getDrawable(m_mainContext.getResources().getIdentifier(strFilePath, "drawable", m_mainContext.getPackageName()));
			}
		}
		
		// With loadInThread "YES", a URL source is not loaded here; the owner has to call
		// loadContent(true) or startDownload later.
		if (cxmlNode.attributeValue("loadInThread") != null && cxmlNode.attributeValue("loadInThread").equals("YES"))
    		m_bLoadInThread = true;
    	
    	if (m_bLoadInThread == false && cxmlNode.attributeValue("sourceType").equals("url")) {
    		loadWebImage();
    	}
	}
	
	public void setImagePath(String nsstrImagePath)
	{
		m_nsstrFilePath = nsstrImagePath;
	}
	
	/**
	 * Passing true loads on a background thread and then notifies the listeners. Passing false
	 * blocks the caller and notifies nobody.
	 */
	public void loadContent(boolean bLoadInAThread)
	{
		if(true == bLoadInAThread)
		{
			startDownload();
		}
		else
		{
			loadWebImage();
		}
	}
	
	/**
	 * A null argument is ignored, and duplicates are kept, so an object added twice gets setImage
	 * twice.
	 */
	public void addCallbackListener(Object idParentObject)
	{
        if (idParentObject != null)
        {
            if (m_nsmaCallbacks == null)
            {
            	m_nsmaCallbacks = new LinkedList<Object>();
            }
            
            m_nsmaCallbacks.add(idParentObject);
        }
    }
	
	/**
	 * Each non-null entry is cast to WUIImage, so only WUIImage objects may be registered; any
	 * other type throws ClassCastException here.
	 */
	void updateListeners()
	{
        // No listener has been registered yet
        if (m_nsmaCallbacks == null)
        {
            return;
        }
        
        int iTotalListeners = m_nsmaCallbacks.size();
        for (int iStep = 0; iStep < iTotalListeners; iStep++)
        {
            Object idCallback = m_nsmaCallbacks.get(iStep);
            if(idCallback != null)
            {
                ((WUIImage)idCallback).setImage(m_uiiImage);
            }
        }
        
        m_nsmaCallbacks.clear();
    }
    
    public void setRequiredImageSize(int iRequiredWidth, int iRequiredHeight)
    {
    	m_iRequiredWidth = iRequiredWidth;
    	m_iRequiredHeight = iRequiredHeight;
    }
	
	/**
	 * Decodes the stream from getImageInputStream into m_uiiImage. With a required size, a first
	 * bounds-only pass fills outWidth and outHeight without allocating pixels. That stream is
	 * closed, and a fresh one is opened for the real decode, because the first pass consumed it.
	 * For a plain URL, the second open reads the cache file the first open created. On
	 * IOException, or when no stream opens, m_uiiImage keeps its old value.
	 */
	public void loadWebImage() {
		try {
			InputStream isImageFile = getImageInputStream();
			if (isImageFile != null) {
				
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				if (m_iRequiredWidth>0 && m_iRequiredHeight>0) {
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(isImageFile, null, options);
					isImageFile.close();
					
					options.inSampleSize = calculateInSampleSize(options, m_iRequiredWidth, m_iRequiredHeight);
				}
				
				isImageFile = getImageInputStream();
				options.inJustDecodeBounds = false;
				Bitmap bpImageFile = BitmapFactory.decodeStream(isImageFile, null, options);
				isImageFile.close();
				
				m_uiiImage = new BitmapDrawable(m_mainContext.getResources(), bpImageFile);
				
			}
		} catch (IOException e1) {
		}
		
		Runtime runtime = Runtime.getRuntime();
		// 1048576 is 1024 × 1024, which turns the byte counts into whole megabytes.
		long usedMemInMB=(runtime.totalMemory() - runtime.freeMemory()) /1048576L;
		long maxHeapSizeInMB=runtime.maxMemory() / 1048576L;

		Log.v("Memory Usage:", String.format("Used Memory: %d MB, Max Heap Size: %d MB", usedMemInMB, maxHeapSizeInMB));
	}
	
	//Makes HttpURLConnection and returns InputStream
	private InputStream OpenHttpConnection(String strURL) throws IOException
    {
		InputStream inputStream = null;
		URL url = new URL(strURL);
		URLConnection conn = url.openConnection();

		HttpURLConnection httpConn = (HttpURLConnection) conn;
		httpConn.setRequestMethod("GET");
		httpConn.connect();

		if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			inputStream = httpConn.getInputStream();
		}
		
    	return inputStream;
	}
	
	/**
	 * Returns a new BitmapDrawable around the same Bitmap, so callers get separate drawable state
	 * but share the pixels. It returns null while no image is loaded.
	 */
	public Drawable getValue()
	{
		if(m_uiiImage == null && true == m_bLoadOnRequest)
		{
			m_uiiImage = loadBundleImage(m_nsstrFilePath);
		}
		Drawable d = null;
		if(m_uiiImage!=null){
		 Bitmap bitmap =((BitmapDrawable)m_uiiImage).getBitmap();
	        d = new BitmapDrawable(bitmap);

		}
		return d;
	}
	
	/**
	 * Unlike getValue, this does no lazy loading.
	 */
	public Bitmap getBitmap()
	{
		return ((BitmapDrawable)m_uiiImage).getBitmap();
	}
	
	/**
	 * Opens the path relative to the assets root and returns null when the asset cannot be opened
	 * or read.
	 */
	private Drawable loadBundleImage(String strURL)
	{
		AssetManager assetManager = m_mainContext.getAssets();
		Drawable temp = null;
		try {
			temp= Drawable.createFromStream(assetManager.open(strURL), "src");
		} catch (IOException e) {
		}
		
		return temp;
	}
	
	public void startDownload()
    {
		Thread thread = new Thread(this);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
    }
	
	/**
	 * Runs on the thread from startDownload. The message goes to progressHandler, so
	 * updateListeners, and with it every setImage call, runs on the handler's thread rather than
	 * this one.
	 */
	public void run()
    {
            loadWebImage();
            progressHandler.sendMessage(progressHandler.obtainMessage());
    }
	
	public void setCachingData(boolean bSetCache)
	{
		m_bStoreData = bSetCache;
	}
	
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that creates this
	 * RImage, so that thread, usually the main thread, must have one.
	 */
	Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
               updateListeners();
        }
	};
	
	
	InputStream getImageInputStream()
	{
		 InputStream isInputfile = null;
		 if(m_nsstrFilePath != null)
		 {
			int iHashCode = m_nsstrFilePath.hashCode();	
	         
	         String strCachedImageName = Integer.toString(iHashCode);
		
	         try {
				if(m_nsstrFilePath.contains("assets://"))
				{
					AssetManager assetManager = m_mainContext.getAssets();
					isInputfile = assetManager.open(m_nsstrFilePath.substring(9));
				}
				else if (m_nsstrFilePath.contains("sdcard://"))
				{
					String strName = String.format("/sdcard/%s", m_nsstrFilePath.substring(9));
		
					isInputfile = new FileInputStream(strName);
				}
				else 
				{
					isInputfile = m_mainContext.openFileInput(strCachedImageName);
				}
	         } catch (IOException e1) 
	         {
		        	 try {
						// Only spaces are encoded; every other character goes into the URL
						// unchanged.
						InputStream is = OpenHttpConnection(m_nsstrFilePath.replace(" ","%20"));

						if (is != null) {
							byte buffer[] = new byte[1024];
					         FileOutputStream fisOutFile = m_mainContext.openFileOutput(strCachedImageName, Context.MODE_PRIVATE);
					         int iSize = 0;
					         // Copies in 1 KB chunks until read returns -1 at the end of the
					         // stream.
					         while ((iSize = is.read(buffer)) >= 0)
					         {
					              fisOutFile.write(buffer, 0, iSize);
					         }
					         
					         fisOutFile.close();
							
						}
						
						// Reopens the cache file whether or not this download wrote it, so a file
						// left by an earlier run is still returned.
						try {
							isInputfile = m_mainContext.openFileInput(strCachedImageName);
						} catch (IOException e) {
						}
					} catch (MalformedURLException e) {
					} catch (IOException e) {
					} catch (Exception e) {
					}
	         }
		}
		
		return isInputfile;
	}
	
	/**
	 * Returns a power-of-two subsampling factor. For a 2000x1500 image with a requirement of
	 * 400x300, the halves are 1000 and 750. At factor 1 both halves exceed the target, so it
	 * becomes 2. At 2 they are 500 > 400 and 375 > 300, so it becomes 4. At 4 it stops because 187
	 * ≤ 300, and the image decodes at 500x375.
	 */
	public static int calculateInSampleSize(
		        BitmapFactory.Options options, int reqWidth, int reqHeight) {
		    // Raw height and width of image
		    final int height = options.outHeight;
		    final int width = options.outWidth;
		    // 1 means no subsampling, which is the result for images already within the required
		    // size.
		    int inSampleSize = 1;

		    // A required height of HWidget.VARIABLE_HEIGHT is replaced by the height that keeps the image's
		    // aspect ratio at the required width. For example, a 2000x1500 image with reqWidth 500
		    // gets a ratio of 4.0, so reqHeight becomes 375.
		    if (HWidget.VARIABLE_HEIGHT == reqHeight && reqWidth < width) {
		    	float fAspectRatio = (float)width/(float)reqWidth;
		    	reqHeight = (int)(height/fAspectRatio);
		    }
		    
		    // Shrinks only when at least one dimension exceeds its target.
		    if (height > reqHeight || width > reqWidth) {

		        final int halfHeight = height / 2;
		        final int halfWidth = width / 2;

		        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
		        // height and width larger than the requested height and width.
		        while ((halfHeight / inSampleSize) > reqHeight
		                && (halfWidth / inSampleSize) > reqWidth) {
		            inSampleSize *= 2;
		        }
		    }

		    return inSampleSize;
		}
	
	

}
