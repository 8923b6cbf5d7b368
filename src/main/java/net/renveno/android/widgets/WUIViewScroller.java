/*
 * Turns XML into a paged ViewFlipper with a strip of indicator dots laid over its bottom edge.
 * Each WUIViewScrollerPage child hands itself back through addSubItem, which appends its view as a
 * flipper page and adds one dot, so dot index matches page index. Horizontal flings step the
 * flipper one page with slide animations and move the selected dot by the same step, keeping
 * m_iCurrentPage in line with the displayed child.
 */
package net.renveno.android.widgets;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUIViewScroller extends IWidget implements View.OnTouchListener {	
	
	 /**
	  * Fling thresholds in pixels and pixels per second; the minimum distance is also reused as
	  * the fading edge length.
	  */
	 private static final int SWIPE_MIN_DISTANCE = 120;  
	 private static final int SWIPE_MAX_OFF_PATH = 250; 
	 private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	 private GestureDetector gestureDetector;
	
	 private Animation m_slideLeftIn;  
	 private Animation m_slideLeftOut;  
	 private Animation m_slideRightIn;  
	 private Animation m_slideRightOut;	
	
	protected ViewFlipper m_uisvScroller = null;
	protected LinearLayout m_llPageController = null;
	
	Drawable m_dNormal;
	Drawable m_dSelected;

	protected int m_nsiPageIndex = 0;
	
	/**
	 * Index of the highlighted dot, with -1 meaning no dot has been selected yet.
	 */
	int m_iCurrentPage = -1;
	
	@Override
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore) {
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);
		
		m_uisvScroller = new ViewFlipper(ccCore.getMainContext());
		RelativeLayout.LayoutParams lp = HWidget.parseRelativeLayoutParams(cxmlNode, ccCore);
		m_uisvScroller.setLayoutParams(lp);

		// Offsets are fractions of the view's own width: 1.0 to 0.0 slides the new page in from
		// the right, and the matching out animation moves the old page from 0.0 to -1.0, off to
		// the left; each lasts 300 ms.
		m_slideLeftIn = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		m_slideLeftIn.setDuration(300);

		m_slideLeftOut = new TranslateAnimation(  
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		m_slideLeftOut.setDuration(300);
			 
		// animations for slide to the right  
		m_slideRightIn = new TranslateAnimation(  
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,  
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		m_slideRightIn.setDuration(300);
			 
		m_slideRightOut = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		m_slideRightOut.setDuration(300);
		
		// The gesture detector receives touches through this listener, so fling handling depends
		// on both lines.
		m_uisvScroller.setOnTouchListener(this); 
		gestureDetector = new GestureDetector(new MyGestureDetector());
		
		m_llPageController = new LinearLayout(m_cCore.getMainContext());
		m_llPageController.setOrientation(LinearLayout.HORIZONTAL);
		m_llPageController.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		m_llPageController.setBackgroundColor(Color.TRANSPARENT);
		
		RelativeLayout.LayoutParams rlPageController = new RelativeLayout.LayoutParams(lp.width, 20);
		// The 20 pixel strip sits over the bottom of the scroller, so a top margin of 100 and
		// height of 300 give a strip top margin of 380.
		rlPageController.topMargin = lp.topMargin + lp.height - 20;
		rlPageController.leftMargin = lp.leftMargin;
		
		m_llPageController.setLayoutParams(rlPageController);
		
		AssetManager assetManager = m_cCore.getMainContext().getAssets();
		try {
			InputStream isNormal = assetManager.open("pagecontroller_normal.png");
			m_dNormal = Drawable.createFromStream(isNormal, "src"); 
			isNormal.close();
			InputStream isSelected = assetManager.open("pagecontroller_selected.png");
			m_dSelected = Drawable.createFromStream(isSelected, "src");
			isSelected.close();
		} catch (IOException e) {
		}
				
		// Children are built only after the strip and dot drawables exist, because each added page
		// immediately creates a dot using m_dNormal.
		addChilds();
		
		return this;			
	}	
	
	@Override
	public String getClassName() {
		return "WUIViewScroller";
	}
	
	void addChilds() {
		List<Element> list = m_cxmlNode.elements();
		for(int i=0; i<list.size(); i++) {
			Element show = list.get(i);
			
			IWidget iwChild = m_cCore.createFromXMLNode(show, m_iWidgetIndex);
			if(iwChild!=null) {
				iwChild.addAsChild(this);
				m_nsmaChildWidgets.add(iwChild);
			}
		}		
	}

	@Override
	public void addSubItem(IWidget parentWidget) {
		// Only page widgets become flipper pages; any other widget passed here is ignored.
		if(parentWidget.getClassName().equals("WUIViewScrollerPage")) {			
			addPage((WUIViewScrollerPage)parentWidget);
		}		
	}

	@Override
	public void addAsChild(IWidget parentWidget) {
		super.addAsChild(parentWidget);
   
		if(parentWidget.getClassName().equals("WUIView")) {		
			((WUIView)parentWidget).getView().addView(m_uisvScroller);
			((WUIView)parentWidget).getView().addView(m_llPageController);
		}   
		
		if(parentWidget.getClassName().equals("WUINavigationControllerPage")) {
			((WUINavigationControllerPage)parentWidget).m_uivcController.addView(m_uisvScroller);
			((WUINavigationControllerPage)parentWidget).m_uivcController.addView(m_llPageController);
		}
	}

	public void addPage(WUIViewScrollerPage uivspPage) {
		m_uisvScroller.addView(uivspPage.getScrollPageView());
		
		// Page view and dot are added together, so the nth page always has the nth dot.
		addPageControlPage();
	}
	
	public ViewFlipper getScrollPageView() {
		return m_uisvScroller;
	}
	
	public void setPageControlSelectedPage(int iPosition) {
		// The previously selected dot goes back to the normal image; iPosition must be an existing
		// dot index, or getChildAt returns null.
		if(-1 != m_iCurrentPage) {
			ImageView imgView = (ImageView)m_llPageController.getChildAt(m_iCurrentPage);
			imgView.setBackgroundDrawable(m_dNormal);
		}
		
		m_iCurrentPage = iPosition;
		ImageView imgView = (ImageView)m_llPageController.getChildAt(m_iCurrentPage);
		imgView.setBackgroundDrawable(m_dSelected);
	}
	
	public void addPageControlPage() {
		ImageView imgView = new ImageView(m_cCore.getMainContext());
		imgView.setBackgroundDrawable(m_dNormal);
		
		m_llPageController.addView(imgView);
		
		// The first dot added becomes selected, so m_iCurrentPage moves from -1 to 0 on the first
		// page.
		if(-1 == m_iCurrentPage) {
			setPageControlSelectedPage(0);
		}
	}
	
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		if (gestureDetector.onTouchEvent(arg1)) 
		{ 
		} 
		// Returning true keeps the touch stream flowing to this listener after the initial down
		// event, so the detector can recognise a fling.
		return true; 	
	}
		
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {  
		@Override  
			public boolean onFling(MotionEvent e1, MotionEvent e2,  
					float velocityX, float velocityY) {  
				try {  
					// Flings drifting more than 250 pixels vertically are ignored.
					if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {  
				 
					}
					else {
					m_uisvScroller.setHorizontalScrollBarEnabled(true);
					m_uisvScroller.setHorizontalFadingEdgeEnabled(true);
					m_uisvScroller.setFadingEdgeLength(SWIPE_MIN_DISTANCE);
						 
					// A leftward fling, such as x 400 to 200 (200 > 120) at over 200 px/s,
					// advances only when the displayed page is not the last one.
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) { 
							if(m_uisvScroller.getDisplayedChild()<(m_uisvScroller.getChildCount()-1)) {
								m_uisvScroller.setInAnimation(m_slideLeftIn);
				                m_uisvScroller.setOutAnimation(m_slideLeftOut);  
				                m_uisvScroller.showNext();
				        		
				                // The dot moves by the same single step as the flipper, keeping
				                // indicator and page aligned.
				                setPageControlSelectedPage(m_iCurrentPage+1);
							}
					} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {  
							if(m_uisvScroller.getDisplayedChild()>0) {
								m_uisvScroller.setInAnimation(m_slideRightIn);  
								m_uisvScroller.setOutAnimation(m_slideRightOut);
								m_uisvScroller.showPrevious();

								setPageControlSelectedPage(m_iCurrentPage-1);
							}
					}  
					}
				} catch (Exception e) {  
				}  
				// Returning false reports the fling as unhandled even after a page change.
				return false;  
			}  		 	 
	}

}
