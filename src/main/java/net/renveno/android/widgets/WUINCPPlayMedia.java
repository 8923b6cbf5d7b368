/*
 * Plays a video full screen inside a navigation-controller page. loadContent hides the navigation
 * bar, builds a VideoView inside a black background layout and lets the sensor pick the
 * orientation. playMedia needs that VideoView: it picks a cached file or the given path,
 * optionally starts playback and adds the view. unloadContent stops playback, removes the views
 * and restores the bar and portrait orientation, while updateViewLayout resizes the controller
 * view to the screen minus a status-bar allowance.
 */
package net.renveno.android.widgets;

import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.File;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.utils.CToolbox;

import org.dom4j.Element;

public class WUINCPPlayMedia extends WUINavigationControllerPage
{
	VideoView m_vvVideoHolder = null;
	RelativeLayout m_rlVideoBackground = null;
	
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore, IWidget iwParentWidget)
	{
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		ccCore.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The controller is sized to the full display plus 100 extra pixels of height, with no
		// margins.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(displaymetrics.widthPixels, displaymetrics.heightPixels+100);
	    lp.topMargin = 0;
	    lp.leftMargin = 0;
	    
	    m_uivcController.setLayoutParams(lp);
		
		return this;
	}
	
	@Override
	public void loadContent(int iIndex)
	{
		super.loadContent(iIndex);
		
		m_ncParentNavigation.setNavigationBarVisibility(false);

		// A new VideoView is created on each load; playMedia and unloadContent both rely on it
		// being there.
		m_vvVideoHolder = new VideoView(m_cCore.getMainContext());

		RelativeLayout.LayoutParams lv = new RelativeLayout.LayoutParams(
		    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lv.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Create the relative layout and set background black
		m_rlVideoBackground = new RelativeLayout(m_cCore.getMainContext());
		m_rlVideoBackground.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Opaque black fills the area around the centred video.
		m_rlVideoBackground.setBackgroundColor(0xFF000000);

		m_vvVideoHolder.setLayoutParams(lv);		
     	m_rlVideoBackground.addView(m_vvVideoHolder);
     	
     	m_cCore.m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	
	@Override
	public void unloadContent()
	{
		m_vvVideoHolder.requestFocus();
		// Stopping playback and clearing the controller's views undoes what playMedia added.
		m_vvVideoHolder.stopPlayback();
		
		m_uivcController.removeAllViews();
		
		m_ncParentNavigation.setNavigationBarVisibility(true);
		
     	// Portrait is restored in place of the sensor orientation chosen in loadContent.
     	m_cCore.m_Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		super.unloadContent();
	}
	
	@Override
	public void updateViewLayout()
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		m_cCore.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// The status bar is taken as 25 density units, rounded up: at density 1.5 that is 38 px,
		// so an 800 px tall display leaves 762 px.
		int iStatusBarHeight = (int) Math.ceil(25 * displaymetrics.density);
		int iWidth = displaymetrics.widthPixels;
		int iHeight = displaymetrics.heightPixels - iStatusBarHeight;
	    
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iWidth, iHeight);
	    
	    m_uivcController.setLayoutParams(lp);
	}	
	
	public void playMedia(String strVideoPath, String strSDCardFolder, boolean autoplay)
	{
		MediaController mediaController = new MediaController(m_cCore.getMainContext());
		mediaController.setMediaPlayer(m_vvVideoHolder);
		m_vvVideoHolder.setMediaController(mediaController);
		
		// A cached copy is looked up on external storage, in the given folder, under the decimal
		// string of the path's hashCode. If it is present it is played from there; otherwise the
		// path goes to the VideoView as given.
		if (true == CToolbox.fileExistsOnSDCard(String.format("/%s", strSDCardFolder), Integer.toString(strVideoPath.hashCode())))
		{
			
			String strCachedVideoName = Integer.toString(strVideoPath.hashCode());
			
			File sdDir = new File(Environment.getExternalStorageDirectory().getPath());
			
			String strFile=sdDir.getAbsolutePath()+String.format("/%s/", strSDCardFolder)+strCachedVideoName;
	
			m_vvVideoHolder.setVideoPath(strFile);
		}
		else
		{
			m_vvVideoHolder.setVideoPath(strVideoPath);
		}
		
		m_vvVideoHolder.requestFocus();
		
		if (autoplay == true)
		{
			m_vvVideoHolder.start();
		}
		
		// The background layout holding the VideoView is added only here, so playMedia must follow
		// loadContent.
		m_uivcController.addView(m_rlVideoBackground);
		
		// wait 1 sec and simulate a touch on the view
		
		Handler handler = new Handler();
		
		// After one second a single ACTION_DOWN at (100, 100) is dispatched to the page's view,
		// which routes it to whatever child lies under that point.
		handler.postDelayed(new Runnable()
		{
		  public void run()
		  {
			  long downTime = SystemClock.uptimeMillis();
			  long eventTime = SystemClock.uptimeMillis() + 100;
			  float x = 100.0f;
			  float y = 100.0f;
			  int metaState = 0;
			  MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, metaState);
			  
			  getView().dispatchTouchEvent(motionEvent);
		  }
		}, 1000);
	}

}
