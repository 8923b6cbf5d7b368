/*
 * Provides an empty RelativeLayout that is placed into the view of a WUINavigationControllerPage
 * parent when this widget is attached; under any other parent the widget is linked but its view is
 * not shown.
 */
package net.renveno.android.widgets;

import android.widget.RelativeLayout;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WTiledPDFSliderView extends IWidget 
{

	protected RelativeLayout m_uivView = null; 
	
	@Override
	public Object initWithXMLNode( Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore )
    {
		// The view is cleared before base init and created after it.
		m_uivView = null;
		
		super.initWithXMLNode( cxmlNode, rmResourcesManager, iIndex, ccCore );
		
		m_uivView = new RelativeLayout( ccCore.getMainContext() );
		
		
    	return this;
    }
	
	public String getClassName()
	{
		return "WTiledPDFSliderView";
	}
	
	/* addChilds
	 * -------------------------------------------------------------------------- */
	void addChilds( )
	{
		List<?> lstElements = m_cxmlNode.elements( );
		for ( int iStep = 0; iStep < lstElements.size(); iStep++)
		{
		  Element show = (Element)lstElements.get(iStep);
		  // Children receive this widget's stored index and attach themselves to it through
		  // addAsChild.
		  IWidget iwChild = m_cCore.createFromXMLNode( show, m_iWidgetIndex ); 
		  if( iwChild != null )
		  {
			  iwChild.addAsChild(this);
			  m_nsmaChildWidgets.add(iwChild);
		  } 
		}
	}
	
	/* addAsChild
	 * -------------------------------------------------------------------------- */
	public void addAsChild( IWidget iwParentWidget )
	{
		// The base call links the parent and the callback target before the view is added.
		super.addAsChild(iwParentWidget);
		
		/* Put the level view ot the navigation controllers page */
		if( (iwParentWidget.getClassName().equals( "WUINavigationControllerPage" ) ) )
		{
			RelativeLayout rl = ((WUINavigationControllerPage)iwParentWidget).getView();
			
			rl.addView( m_uivView );
		}
		
	}
}
