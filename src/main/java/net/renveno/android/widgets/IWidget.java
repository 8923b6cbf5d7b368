/*
 * Base class for widgets that are built from XML and form a tree. Init reads the id, the style, an
 * optional tracking page and an optional index from an XML element through the resource manager,
 * and it resets the child list. addAsChild makes the parent both the parent link and the callback
 * target, so an event sent with sendCallbackEvent climbs the parent chain through
 * subControllerCallback until a widget with no target hands it to its public callback. Key
 * presses, rotation and deep loading travel down through m_nsmaChildWidgets, and child lookup
 * searches that list depth first.
 */
package net.renveno.android.widgets;

import android.view.KeyEvent;

import java.util.LinkedList;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public abstract class IWidget 
{
	/**
	 * Resolved in initWithXMLNode from the id attribute; getChildWidget matches against it.
	 */
	protected String m_nsstrID = null;


	/**
	 * The parent is stored before delegating, so a subclass's four-argument override, reached
	 * through dynamic dispatch, can already read m_iwParentWidget during its own setup.
	 */
	public Object initWithXMLNode( Element cxmlNode, CResourceManager rmResourcesManager, 
			int iIndex, InterfaceMaker ccCore, IWidget iwParentWidget )
	{
		m_iwParentWidget = iwParentWidget;
		return this.initWithXMLNode( cxmlNode, rmResourcesManager, 
				iIndex, ccCore );
	}
	
	public Object initWithXMLNode( Element cxmlNode, CResourceManager rmResourcesManager, 
			int iIndex, InterfaceMaker ccCore )
	{
		// A fresh list is created on every init, so calling init again drops any children added
		// before.
		m_nsmaChildWidgets = new LinkedList<IWidget>(); //caution - LINKED
		m_cCore = ccCore;
		m_cxmlNode = cxmlNode;
		m_iWidgetIndex = iIndex;
		m_rmResourcesManager = rmResourcesManager;
		m_nsstrID = rmResourcesManager.getStrAttributeValue( cxmlNode.attributeValue( "id" ), "IDNone", iIndex );
		
		if( rmResourcesManager.getXMLNodeForAttribute("Style", cxmlNode) != null )
      {
			m_strStyle = rmResourcesManager.getXMLNodeForAttribute("Style", cxmlNode);
      }
      
		/* Google Track on Init */
		if( rmResourcesManager.getXMLNodeForAttribute( "google_track_on_init", cxmlNode ) != null )
		{
			String strPage = rmResourcesManager.getXMLNodeForAttribute( "google_track_on_init", cxmlNode ); 
			// Tracking runs only when the core supplies a track object; otherwise the attribute is
			// ignored.
			if( m_cCore.getTrackObject() != null )
			{
				m_cCore.getTrackObject().trackGoogleAnalyticsPageWithText(strPage, rmResourcesManager);
			}
		}
		
		/* Optional widget index override */
		if( rmResourcesManager.getXMLNodeForAttribute( "widgetIndex", cxmlNode ) != null )
		{
			String str = rmResourcesManager.getXMLNodeForAttribute( "widgetIndex", cxmlNode );
			// Integer.parseInt throws NumberFormatException if the resolved text is not a whole
			// number, so a bad widgetIndex aborts init instead of keeping iIndex.
			m_iWidgetIndex = Integer.parseInt(rmResourcesManager.getStrAttributeValue( str, "IDNone", iIndex ));
		}

		// The base returns null; the subclasses shown return this, so callers that need the widget
		// depend on the override.
		return null;
    }

	public String getClassName()
	{
		return "IWidget";
	}
	public void addSubItem( IWidget iwWidget )
	{
	//do nothing
	}

    public void addAsChild( IWidget iwParentWidget )
    {
    	// The parent also becomes the callback target, so events sent by this widget go to the
    	// parent's subControllerCallback.
    	setCallback( iwParentWidget );
    	m_iwParentWidget = iwParentWidget;
    }

	
	public IWidget getParentWidget()
	{
		return m_iwParentWidget;
	}
	
	
	/**
	 * Searches depth first: each child is checked by ID, then its own subtree, and the loop stops
	 * at the first hit. Returns null before init, when the list is null, or when no descendant
	 * matches.
	 */
	public IWidget getChildWidget( String nsstrChildWidgetID )
	{
		IWidget iwValueWidget = null;
		
		if( m_nsmaChildWidgets != null )
		{
			int iChilds = m_nsmaChildWidgets.size();
			for( int iStep = 0 ; (iStep < iChilds) && (iwValueWidget == null) ; iStep++ )
			{
				IWidget iwChildWidget = m_nsmaChildWidgets.get(iStep);
				if( iwChildWidget.getID().equals(nsstrChildWidgetID) )
				{
					iwValueWidget = iwChildWidget;
				}
				else
				{
					iwValueWidget = iwChildWidget.getChildWidget( nsstrChildWidgetID );
				}
			}
		}
		
		return iwValueWidget;
	}
	
	
	protected String m_strStyle = "default";

	/**
	 * Stays -1 until init assigns either the index passed in or the widgetIndex attribute.
	 */
	protected int m_iWidgetIndex = -1;
	protected Element m_cxmlNode = null;
	
	/**
	 * Null until initWithXMLNode runs; every traversal method below checks for null first.
	 */
	protected List<IWidget> m_nsmaChildWidgets = null;
	protected IWidget m_iwParentWidget = null;
	
	
	
    public void setID( String nsstrID )
    {
    	m_nsstrID = nsstrID;
    }
    
    public String getID( )
    {
    	return m_nsstrID;
    }
    
    /* Public callback delegate interface */
    public  interface IPublicCallback
    {
    	public void callback( String nsstrSenderID, int nsnIndex );
    }
    
    
    protected IWidget m_idCallback = null;
    IPublicCallback m_ipcPublicCallback = null;
    protected InterfaceMaker m_cCore = null;
    protected CResourceManager m_rmResourcesManager = null;
    
    public void setPublicCallback( IPublicCallback ipcPublicCallback )
    {
    	m_ipcPublicCallback = ipcPublicCallback;
    }
    
    public void setCallback( IWidget idParentObject )
    {
    	m_idCallback = idParentObject;
    }
    
    public IWidget getCallbackObject( )
    {
    	return m_idCallback;
    }
    
    /**
     * A parent callback target takes precedence over the public callback, and only one of the two
     * is notified.
     */
    public void sendCallbackEvent( String nsstrSenderID, int nsnIndex )
    {
    	if( m_idCallback != null )
    	{
    		m_idCallback.subControllerCallback( nsstrSenderID, nsnIndex );
    	}
    	else if( m_ipcPublicCallback != null )
    	{
    		m_ipcPublicCallback.callback( nsstrSenderID, nsnIndex );
    	}
    }
    
    /**
     * By default the event passes on to this widget's own target, so it bubbles up until a widget
     * with no target reaches its public callback, or is dropped if that is unset too.
     */
    public void subControllerCallback( String nsstrSenderID, int nsnIndex )
    {
    	sendCallbackEvent( nsstrSenderID, nsnIndex );
    }
		
	/**
	 * Each child is handed to the core's releaseWidget, and the list is then replaced by an empty
	 * one; nothing happens before init.
	 */
	public void releaseChilds()
	{			
		if( m_nsmaChildWidgets != null )
		{
			int iChilds = m_nsmaChildWidgets.size();
			
			/* Release all widgets */
			for( int iStep = 0 ; iStep < iChilds ; iStep++ )
			{
				IWidget iwWidget = m_nsmaChildWidgets.get( iStep );
				m_cCore.releaseWidget( iwWidget );
			}
			
			m_nsmaChildWidgets = null;
			
			m_nsmaChildWidgets = new LinkedList<IWidget>(); //caution - LINKED
		}
	}
	
	
	public void dealloc()
	{
	}
	
	/**
	 * Only direct children whose class name is WUIImage or WUIView are handled; a child of any
	 * other class, and everything below it, is not visited.
	 */
	public void loadDeepContent()
	{
		boolean bBreak = false;
		if( m_nsmaChildWidgets != null )
		{
			int iChilds = m_nsmaChildWidgets.size();
			for( int iStep = 0 ; (iStep < iChilds) && (bBreak == false) ; iStep++ )
			{

				IWidget iwChildWidget = m_nsmaChildWidgets.get( iStep );
				
				if( iwChildWidget.getClassName().equals("WUIImage") )
				{
					((WUIImage)iwChildWidget).loadImageInThread();
				}

				if( iwChildWidget.getClassName().equals("WUIView") )
				{
					((WUIView)iwChildWidget).loadDeepContent();
				}
			}
		}
	}
	
	public void setWidgetIndex( int iIndex )
	{
		m_iWidgetIndex = iIndex;
	}
	
	public int getWidgetIndex(  )
	{
		return m_iWidgetIndex;
	}
	
	/**
	 * Every child receives the key, even after another child has handled it; the result is true if
	 * any child in the subtree returned true.
	 */
	public boolean sendKeyDown( int keyCode, KeyEvent event )
    {
		boolean bHandled = false;
		
		if( m_nsmaChildWidgets != null )
		{
			int iChilds = m_nsmaChildWidgets.size();
			
			/* Pass down */
			for( int iStep = 0 ; iStep < iChilds ; iStep++ )
			{
				if( true == m_nsmaChildWidgets.get(iStep).sendKeyDown( keyCode, event) ) //tunnels down
				{
					bHandled = true;
				}
			}
		}
		
		return bHandled;
    }
	
    public InterfaceMaker getInterfaceMaker()
    {
    	return m_cCore;
    }
    
    public Element getXMLNode()
    {
    	return m_cxmlNode;
    }
    
	/**
	 * The orientation is forwarded to every child, and each child forwards it to its own children.
	 */
	public void didRotateToInterfaceOrientation( int iToInterfaceOrientation )
	{
	
		boolean bBreak = false;
		if( m_nsmaChildWidgets != null )
		{
			int iChilds = m_nsmaChildWidgets.size();
			for( int iStep = 0 ; (iStep < iChilds) && (bBreak == false) ; iStep++ )
			{

				IWidget iwChildWidget = m_nsmaChildWidgets.get( iStep );
				iwChildWidget.didRotateToInterfaceOrientation( iToInterfaceOrientation );
			}
		}
	
	}
}
