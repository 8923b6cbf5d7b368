/*
 * Represents one page of a navigation controller, built from an XML node. The page holds a
 * RelativeLayout as its view, a title, tint and blend colors, an optional title background image
 * and a button container that is created lazily. initWithXMLNode reads these attributes and sizes
 * the view. loadContent creates the XML child widgets once, and unloadContent removes them only
 * when unloadContent is "YES". Children report back through addAsChild and addSubItem, and title
 * changes are pushed to the parent navigation controller, which addAsChild must set first.
 */
package net.renveno.android.widgets;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RImage;

import org.dom4j.Element;

public class WUINavigationControllerPage extends IWidget
{

	protected WUINavigationController	m_ncParentNavigation 		= null;						//!< Pointer to the parent navigation controller of this page
	public RelativeLayout 				m_uivcController			= null;						//!< Pointer to the page view
	public int						m_uiColor					= 0;		//!< Color of the page title
	/**
	 * Taken from the same tintColor attribute as m_uiColor, but resolved through
	 * getBlendColorAttributeValue.
	 */
	public int						m_uiBlendToColor			= 0;
	protected String				m_nsstrTitle				= null;		//!< Title of this page
	public boolean					m_bContentLoaded			= false; 					//!< Indication if the childs inside this page are created
	public boolean					m_bUnloadContent			= false;					//!< Indication if the content should be removed when the new pushed crontroller is loaded
	protected RImage				m_uiiImage					= null;						//!< Pointer to the Title background
	protected RelativeLayout 		m_rlButtons					= null;						//!< Pointer to the buttons container
	/**
	 * True only when the attribute is exactly "YES"; it makes loadContent re-read the title after
	 * the children are created.
	 */
	protected boolean				m_bRefreshTitle 			= false;					// Attribute refreshTitle from the PageController

   	
   	
   	/*!
    Initialization of the content page
    @param cxmlNode XML node that belongs to this widget
    @param rmResourcesManager Pointer to the resource manager
    @param iIndex Index of the widget
    @param ccCore Pointer to the core
    @return Pointer to the object
    */   
    public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore)
    {
   		// The base call must run first, because updateViewLayout and the later steps read m_cCore,
   		// m_rmResourcesManager and m_cxmlNode, which this class never assigns itself.
   		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);
    		
		// The view must exist before updateViewLayout, which sets its layout params.
		m_uivcController = new RelativeLayout(ccCore.getMainContext()	);
		
		this.updateViewLayout();
    		
		m_uiColor = rmResourcesManager.getColorAttributeValue(cxmlNode.attributeValue("tintColor"), iIndex);
		m_uiBlendToColor = rmResourcesManager.getBlendColorAttributeValue(cxmlNode.attributeValue("tintColor"), iIndex);
		// The title comes from the node that getXMLNodeForAttribute finds for "title", with "" as
		// the default.
		m_nsstrTitle = rmResourcesManager.getStrAttributeValue(rmResourcesManager.getXMLNodeForAttribute("title", cxmlNode), "", iIndex);
	
		if (cxmlNode.attributeValue("resource")!=null)
			m_uiiImage = rmResourcesManager.getImageAttributeValue(cxmlNode.attributeValue("resource"), iIndex, null, null);
		
		if (cxmlNode.attributeValue("unloadContent")!=null)
		{
			// The match is exact and case-sensitive, so "yes" leaves m_bUnloadContent false.
			if (m_rmResourcesManager.getStrAttributeValue(cxmlNode.attributeValue("unloadContent"), "", iIndex).equals("YES"))
			{
				m_bUnloadContent = true;
			}
		}
		
		if(cxmlNode.attributeValue("backgroundColor")!=null)
		{
			if(rmResourcesManager!=null)
			{
				m_uivcController.setBackgroundColor(rmResourcesManager.getColorAttributeValue(cxmlNode.attributeValue("backgroundColor"), iIndex));
			}
		}
		
		
		if(cxmlNode.attributeValue("refreshTitle")!=null)
		{
			// Unlike unloadContent, the raw attribute is compared here without resolving it
			// through the resource manager.
			if(cxmlNode.attributeValue("refreshTitle").equals("YES"))
				m_bRefreshTitle = true;
		}
		
		
		return this;
    }
    
    public RImage getTitleBackground()	{return m_uiiImage;}
      

    public void loadContent(int iIndex)
    {
    	// The index is stored even when the content is already loaded, so a later
    	// refreshNavigationTitle resolves with it.
    	m_iWidgetIndex = iIndex;
    	// This guard stops children being created twice on repeated loads; after unloadContent
    	// resets the flag, the children are built again.
    	if (m_bContentLoaded == false)
    	{
    		addChilds();
    		if(true==m_bRefreshTitle)
				refreshNavigationTitle();
    	}
    }
    
    public void unloadContent()
    {
    	if (true == m_bUnloadContent)
    	{
    		// Child widgets are released first, then their views are cleared; resetting the flag
    		// lets the next loadContent rebuild them.
    		releaseChilds();
    		m_uivcController.removeAllViews();
    		if(m_rlButtons!=null)
    			m_rlButtons.removeAllViews();
    		m_bContentLoaded = false;
    	}
    }

    public void setContentLoaded(boolean bContentLoaded){m_bContentLoaded = bContentLoaded;}
    
    /*!
     Opening of page makes this functions gets called (Don't override!)
     */    
    public void didPopToNavigationPage()
    {
    }
    
    /*!
     Opening of page makes this functions gets called on animation end (Override ME!)
     */    
    public void didPopToNavigationPageAfterAnimation()
    {
    }
    
    /*!
     Functions is called when the topdisplay is shown (Override ME!)
     */    
    public void willReceiveTopDisplay()
    {        
    }
    
    public void setHidden(boolean bHidden)
    {
    	if (true == bHidden)
    	{
			// INVISIBLE hides the page but keeps its place in the layout, unlike GONE.
			m_uivcController.setVisibility(View.INVISIBLE);
    	}
    	else
    	{
			m_uivcController.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Parents dispatch on this exact string in addAsChild and addSubItem, so it has to match the
     * names they compare against.
     */
    public String getClassName() {return "WUINavigationControllerPage";}
    
    /*!
    Add the childs defined in the XML node
    */
    void addChilds()
    {
    	@SuppressWarnings("unchecked")
		List<Element> list = (List<Element>)m_cxmlNode.elements();
    	for (int i=0; i<list.size(); i++)
    	{
     	    Element show = list.get(i);
      	    
    		// Each child element is created with this page as its parent, and null results are
    		// skipped.
    		IWidget	iwChild = m_cCore.createFromXMLNode(show, m_iWidgetIndex, this);
    		
    		if (iwChild != null)
    		{
    			// The child registers itself here; a nested page, for example, ends up calling
    			// addSubItem on this page.
    			iwChild.addAsChild(this);
	    		m_nsmaChildWidgets.add(iwChild);
    		}
    	}
    	m_bContentLoaded = true;
    }
    
    public void addAsChild(IWidget parentWidget)
    {
    	super.addAsChild(parentWidget);
    	// Only a navigation controller parent gets a back-reference, which setNavigationTitle
    	// needs; any other parent gets only the base registration.
    	if (parentWidget.getClassName().equals("WUINavigationController"))
    	{
    		m_ncParentNavigation = ((WUINavigationController)parentWidget);
    		((WUINavigationController)parentWidget).addSubItem(this);
    		return;
    	}
    }
     
    public void addSubItem(IWidget parentWidget)
    {
    	// The argument is the child widget reporting in; a nested page's view is placed inside
    	// this page's view.
    	if (parentWidget.getClassName().equals("WUINavigationControllerPage"))
    	{
    		m_uivcController.addView(((WUINavigationControllerPage)parentWidget).getView());
    	}
    	if(parentWidget.getClassName().equals("WUINCPRightButtonsList"))
    	{
    		// One container is shared by all three button kinds and is created on the first button
    		// that arrives, filling its parent in both directions.
    		if(m_rlButtons==null)
    		{
    			m_rlButtons = new RelativeLayout(m_cCore.getMainContext());
    			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    			m_rlButtons.setLayoutParams(lp);
    		}
    	
    		WUINCPRightButtonsList	bButton = (WUINCPRightButtonsList)parentWidget;
    		m_rlButtons.addView(bButton.getButtonsList());
    	}
    	if(parentWidget.getClassName().equals("WUINCPRightButton"))
    	{
    		if(m_rlButtons==null)
    		{
    			m_rlButtons = new RelativeLayout(m_cCore.getMainContext());
    			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    			m_rlButtons.setLayoutParams(lp);
    		}
    		
    		WUINCPRightButton	bButton = (WUINCPRightButton)parentWidget;
    		m_rlButtons.addView(bButton.getButton());
    	}
    	if(parentWidget.getClassName().equals("WUINCPLeftButton"))
    	{
    		if(m_rlButtons==null)
    		{
    			m_rlButtons = new RelativeLayout(m_cCore.getMainContext());
    			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    			m_rlButtons.setLayoutParams(lp);
    		}
    		
    		WUINCPLeftButton	bButton = (WUINCPLeftButton)parentWidget;
    		m_rlButtons.addView(bButton.getButton());
    	}
    }
    

    public RelativeLayout getView() {return m_uivcController;}
    public int	getTitleColor() {return m_uiColor;}
    public int getTitleBlendToColor() {return m_uiBlendToColor;}
    public String getTitleText() {return m_nsstrTitle;}
    
    public void setNavigationTitle(String nsstrTitle)
    {
    	m_nsstrTitle = nsstrTitle;
    	
    	// Requires m_ncParentNavigation to be set by addAsChild under a WUINavigationController;
    	// otherwise this line throws a NullPointerException.
    	m_ncParentNavigation.refreshTitle();
    }
    
    void refreshNavigationTitle()
    {
    	// The title is resolved again from the XML with the current widget index, so an
    	// index-dependent title follows the index passed to loadContent.
    	String nsstrTitle = m_rmResourcesManager.getStrAttributeValue(m_rmResourcesManager.getXMLNodeForAttribute("title", m_cxmlNode), "", m_iWidgetIndex);
    	setNavigationTitle(nsstrTitle);
    }
    
    
    /*!
     Layout should be refreshed when view has rotated (Override for extra stuff ;))
     @param iToInterfaceOrientation New orientation of the device
     */    
    public void didRotateToInterfaceOrientation(int iToInterfaceOrientation)
    {
    	// The size is recomputed for the new screen dimensions before the base class handles the
    	// rotation.
    	this.updateViewLayout();
        super.didRotateToInterfaceOrientation(iToInterfaceOrientation);
    }
    
    public void updateViewLayout()
    {
    	DisplayMetrics displaymetrics = new DisplayMetrics();
    	m_cCore.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    	// For example, with density 2.0 the status bar is ceil(50) = 50 px, and with
    	// m_fDensityScale 2.0 the navigation bar is 90 px, so a 1920 px tall display gives iHeight
    	// 1780.
    	int iStatusBarHeight = (int) Math.ceil(25 * displaymetrics.density);
    	int iNavigationBarHeight = (int)(45 * m_cCore.m_fDensityScale);
    	int iWidth = displaymetrics.widthPixels;    	
    	int iHeight = displaymetrics.heightPixels - (iStatusBarHeight + iNavigationBarHeight);   
    	
    	// The tab bar is subtracted only when the grandparent is a WUITabControllerPage, and this
    	// assumes the parent is a WUINavigationController; when no parent is attached yet, nothing
    	// is subtracted.
    	if(m_iwParentWidget!=null)
    		if(((WUINavigationController)m_iwParentWidget).m_iwParentWidget!=null)
    			if(((WUINavigationController)m_iwParentWidget).m_iwParentWidget.getClassName().equals("WUITabControllerPage"))
    			{
    				//Subtract the scaled TabBarHeight (49)
    				iHeight = iHeight-(int)(49*m_cCore.m_fDensityScale);
    			}
    	
 		String strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("forceUseMatchParent", m_cxmlNode);
 		// Putting the constant first keeps a missing attribute (null) from throwing an exception
 		// and sends it to the computed size instead.
 		if("YES".equals(strAttribute))
 		{
 			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
 			m_uivcController.setLayoutParams(lp);
 		}
 		else
 		{
 			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(iWidth, iHeight);
 			m_uivcController.setLayoutParams(lp);
 		}    	
    }
    
    /*!
     Remove wUiNavigationControllerPage from memory
     */    
    public void dealloc()
    {
		// The page's child views are detached before the base class frees the widget.
		m_uivcController.removeAllViews();
    	

    	super.dealloc();
    }
    
}
