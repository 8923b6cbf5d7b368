/*
 * Repeats its XML child elements once for each index from the from value up to, but not including,
 * the to value. The copies are created for its own parent, so they appear as that parent's
 * content. The bounds are read at init, either through a threaded resource lookup or directly.
 * Building happens in addAsChild, with table loading indicators shown around it, and again after
 * an 800 ms delay whenever updateValue sets a new end.
 */
package net.renveno.android.widgets;

import android.os.Handler;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WMultiplicator extends IWidget
{

	protected boolean m_bContentIsLoaded = false;
	
	
	@Override
	public Object initWithXMLNode( Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore )
    {
		super.initWithXMLNode( cxmlNode, rmResourcesManager, iIndex, ccCore );
	
		boolean bLoadInThread = true;
		// The bounds resolve against index 0 unless dontUseDefaultIndex is YES, in which case the
		// index passed to init is used.
		int iWidgetIndex = 0;
		
		if( cxmlNode.attributeValue( "dontLoadInThread" ) != null )
		{
			if( cxmlNode.attributeValue( "dontLoadInThread" ).equals("YES") )
			{
				bLoadInThread = false;
			}
		}
		
		if( cxmlNode.attributeValue( "dontUseDefaultIndex" ) != null )
		{
			if( cxmlNode.attributeValue( "dontUseDefaultIndex" ).equals("YES") )
			{
				iWidgetIndex = iIndex;
			}
		}
		

		if( true == bLoadInThread )
		{
			// The threaded lookup also receives this widget, and whatever it returns is stored as
			// the bound.
			m_iIterateFrom = rmResourcesManager.getIntAttributeValueInThread( cxmlNode.attributeValue( "from" ), 0, iWidgetIndex, this );
			m_iIterateTo = rmResourcesManager.getIntAttributeValueInThread( cxmlNode.attributeValue( "to" ), 0, iWidgetIndex, this );
		}
		else
		{
			m_iIterateFrom = rmResourcesManager.getIntAttributeValue( cxmlNode.attributeValue( "from" ), 0, iWidgetIndex );
			m_iIterateTo = rmResourcesManager.getIntAttributeValue( cxmlNode.attributeValue( "to" ), 0, iWidgetIndex );
		}
		
		return this;
    }
	
	
	/* addChilds
	 * -------------------------------------------------------------------------- */
	void addChilds( IWidget iwParentWidget, int iIndex )
	{
		List<?> lstElements = m_cxmlNode.elements( );
		for ( int iStep = 0; iStep < lstElements.size(); iStep++)
		{
		  Element show = (Element)lstElements.get(iStep);
		  // Each copy is created against this widget's parent and attached to the given parent,
		  // yet it is kept in this widget's child list, so releaseChilds and getChildWidget still
		  // reach it.
		  IWidget iwChild = m_cCore.createFromXMLNode( show, iIndex, m_iwParentWidget );
		  
		  
		  if( iwChild != null )
		  {
			  iwChild.addAsChild( iwParentWidget );
			  m_nsmaChildWidgets.add(iwChild);
		  } 
		}
		
	}
	
	
	
	
	public String getClassName()
	{
		return "WMultiplicator";
	}
	
	
	public void updateValue( int iValue )
	{
		m_iIterateTo = iValue;
		
		
		loadItems();
	}
	
	
	protected int m_iIterateFrom;
	protected int m_iIterateTo;

	
	public void addAsChild( IWidget iwParentWidget )
	{
		super.addAsChild(iwParentWidget);
		
		/* IF TABLE VIEW LOADING IN PROGRESS ZEIGEN */
		if( (iwParentWidget.getClassName().equals( "WUITableView" ) ) )
		{
			((WUITableView)iwParentWidget).showLoadingIndicator(); 
		}
		
		/* IF TABLE VIEW LOADING IN PROGRESS ZEIGEN */
		if( (iwParentWidget.getClassName().equals( "WUITableViewSection" ) ) )
		{
			((WUITableViewSection)iwParentWidget).showLoadingIndicator(); 
		}
		
	
		// An end of -1 skips building. Otherwise, from 0 and to 3 run indices 0, 1 and 2, and each
		// index builds every XML child element once, so two elements give six widgets.
		if( m_iIterateTo != -1)
		{
			for( int iStep = m_iIterateFrom ; iStep < m_iIterateTo ; iStep++ )
			{
				addChilds( iwParentWidget, iStep );
			}
	
			/* Reload the table view and hide the loading indicator */
			if( (m_iwParentWidget.getClassName().equals( "WUITableView" ) ) )
			{
				((WUITableView)iwParentWidget).reloadData(); 
				((WUITableView)iwParentWidget).hideLoadingIndicator();
			}
			
			/* Reload the section's table view and hide the loading indicators */
			if( (iwParentWidget.getClassName().equals( "WUITableViewSection" ) ) )
			{
				((WUITableViewSection)iwParentWidget).hideLoadingIndicator();
				((WUITableView)((WUITableViewSection)iwParentWidget).getParentWidget()).reloadData(); 
				((WUITableView)((WUITableViewSection)iwParentWidget).getParentWidget()).hideLoadingIndicator();
			}
		
		}

	}
	
	
	
	public void loadItems()
	{
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the UI thread; the work then runs on that thread after 800 ms.
		Handler handler = new Handler();
		handler.postDelayed( new Runnable()
				{
				    public void run() 
				    { 			    	
				    	// Every index from m_iIterateFrom to the current end is built, not only
				    	// the indices added since the last call; only this delayed path notifies a
				    	// WGoogleMaps parent.
				    	for( int iStep = m_iIterateFrom ; iStep < m_iIterateTo ; iStep++ )
				    	{
				    		addChilds( m_iwParentWidget, iStep );
				    	}
				    	
						/* Reload the table view and hide the loading indicator */
						if( (m_iwParentWidget.getClassName().equals( "WUITableView" ) ) )
						{
							((WUITableView)m_iwParentWidget).reloadData();
							((WUITableView)m_iwParentWidget).hideLoadingIndicator();
						}
						
						/* Reload the section's table view and hide the loading indicators */
						if( (m_iwParentWidget.getClassName().equals( "WUITableViewSection" ) ) )
						{
							((WUITableViewSection)m_iwParentWidget).hideLoadingIndicator();
							((WUITableView)((WUITableViewSection)m_iwParentWidget).getParentWidget()).reloadData(); 
							((WUITableView)((WUITableViewSection)m_iwParentWidget).getParentWidget()).hideLoadingIndicator();
						}
						
						/* Notify the map that the POIs are loaded */
						if( (m_iwParentWidget.getClassName().equals( "WGoogleMaps" ) ) )
						{
							((WGoogleMaps)m_iwParentWidget).POILoadedFromThread();
						}
				    	
				    	
				    } 
				}, 800 );
	}
}
