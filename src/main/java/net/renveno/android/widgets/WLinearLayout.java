/*
 * Builds a vertical or horizontal LinearLayout inside a ScrollView, sized and positioned from XML
 * attributes that are scaled by the core's density factor. Init must finish both views before it
 * creates children, because each child's addAsChild attaches its own view to this widget's
 * LinearLayout. When this widget is attached, its scroll view goes into the view of a
 * WUINavigationControllerPage, WUIView or WLinearLayout parent, or it is handed to a
 * WUITableViewCell through addSubItem.
 */
package net.renveno.android.widgets;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WLinearLayout extends IWidget  
{

	ScrollView m_svScrollView;
	LinearLayout m_uivView; 
	int m_iMultiplicatorStart = 0;
	int m_iMultiplicatorEnd = 1;

	public Object initWithXMLNode( Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore )
    {
		m_svScrollView = null;
		m_uivView = null;
		
		super.initWithXMLNode( cxmlNode, rmResourcesManager, iIndex, ccCore );
		
		m_svScrollView = new ScrollView( ccCore.getMainContext() );
			
		// When neither android_width nor width is present, the width stays 0; the android_
		// attributes take priority when both forms are set.
		int iWidth = 0;
		int iHeight = 0;
		int iBottomMargin = 0;
		// positionX and positionY are required, since Integer.parseInt on a missing attribute
		// throws NumberFormatException. With positionY 10 and density 1.5, the top margin is 15.
		int iTopMargin = (int)( Integer.parseInt( cxmlNode.attributeValue("positionY") ) * m_cCore.m_fDensityScale );
		int iLeftMargin = (int)( Integer.parseInt( cxmlNode.attributeValue("positionX") ) * m_cCore.m_fDensityScale );

		/* Calculate the size of the widget */
		if( cxmlNode.attributeValue("android_width") != null )
		{
			
			if( cxmlNode.attributeValue("android_width").equals("wrap_content") )
			{
				iWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			else if( cxmlNode.attributeValue("android_width").equals("fill_parent") )
			{
				iWidth = RelativeLayout.LayoutParams.FILL_PARENT;
			}
			else
			{
				// The scaled width and the already scaled margin are added. Width 100,
				// positionX 10, density 2 gives 200 + 20 = 220.
				iWidth = (int)( Integer.parseInt( cxmlNode.attributeValue("android_width") ) * m_cCore.m_fDensityScale + iLeftMargin );
			}
		}
		else if( cxmlNode.attributeValue("width") != null )
		{
			
			if( cxmlNode.attributeValue("width").equals("wrap_content") )
			{
				iWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			else if( cxmlNode.attributeValue("width").equals("fill_parent") )
			{
				iWidth = RelativeLayout.LayoutParams.FILL_PARENT;
			}
			else
			{
				iWidth = (int)( Integer.parseInt( cxmlNode.attributeValue("width") ) * m_cCore.m_fDensityScale + iLeftMargin );
			}
		}
		if( cxmlNode.attributeValue("android_height") != null )
		{
			
			if( cxmlNode.attributeValue("android_height").equals("wrap_content") )
			{
				iHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			else if( cxmlNode.attributeValue("android_height").equals("fill_parent") )
			{
				iHeight = RelativeLayout.LayoutParams.FILL_PARENT;
			}
			else
			{
				// A numeric height adds the scaled top margin: height 50, positionY 5 and density
				// 2 give 100 + 10 = 110.
				iHeight = (int)( Integer.parseInt( cxmlNode.attributeValue("android_height") ) * m_cCore.m_fDensityScale + iTopMargin );
			}
		}
		else if( cxmlNode.attributeValue("height") != null )
		{
			
			if( cxmlNode.attributeValue("height").equals("wrap_content") )
			{
				iHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			else if( cxmlNode.attributeValue("height").equals("fill_parent") )
			{
				iHeight = RelativeLayout.LayoutParams.FILL_PARENT;
			}
			else
			{
				iHeight = (int)( Integer.parseInt( cxmlNode.attributeValue("height") ) * m_cCore.m_fDensityScale + iTopMargin );
			}
		}
		if( cxmlNode.attributeValue("marginBottom") != null )
		{
			iBottomMargin = (int)( Integer.parseInt( cxmlNode.attributeValue("marginBottom") ) * m_cCore.m_fDensityScale );
		}

		// The margins are applied to the scroll view's layout params as well as being included in
		// the numeric width and height sums above.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( iWidth, iHeight );  
		lp.topMargin = iTopMargin;
		lp.leftMargin = iLeftMargin;
		lp.bottomMargin = iBottomMargin;
		m_svScrollView.setLayoutParams(lp);
		
		
		m_uivView = new LinearLayout( ccCore.getMainContext()  );
		m_uivView.setBackgroundColor( Color.TRANSPARENT );
		
		// orientation is required; any value other than vertical, including a different letter
		// case, gives a horizontal layout.
		if( cxmlNode.attributeValue("orientation").equals( "vertical" ) )
		{
			m_uivView.setOrientation( LinearLayout.VERTICAL );
		}
		else
		{
			m_uivView.setOrientation( LinearLayout.HORIZONTAL );
		}	

		/* Set the optional background color */
		if( (cxmlNode.attributeValue("backgroundColor") != null ) && ( rmResourcesManager != null ) )
		{
			// The colour goes on the scroll view, while the inner layout stays transparent so that
			// the colour shows through.
			m_svScrollView.setBackgroundColor( 
					rmResourcesManager.getColorAttributeValue( 
							cxmlNode.attributeValue("backgroundColor"), iIndex));
		}
		
		
		// The LinearLayout is the scroll view's only direct child, since a ScrollView accepts just
		// one; all child widgets go into the LinearLayout instead.
		m_svScrollView.addView( m_uivView );
		
		// This runs last, so getView already returns the inner layout when children attach to it.
		addChilds( cxmlNode, ccCore, iIndex );

    	return this;
    }
	
	
	/* addChilds
	 * -------------------------------------------------------------------------- */
	void addChilds( Element cxmlNode, InterfaceMaker ccCore, int iIndex )
	{
		List<?> lstElements = cxmlNode.elements( );
		for ( int iStep = 0; iStep < lstElements.size(); iStep++)
		{
		  Element show = (Element)lstElements.get(iStep);
		  // The three-argument create gives the child this widget as parent during the child's own
		  // init; addAsChild then links it again and lets it attach its view.
		  IWidget iwChild = ccCore.createFromXMLNode( show, iIndex, this ); 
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
		// For a parent of any other class, the scroll view is linked but not added to any view
		// here.
		super.addAsChild(iwParentWidget);
		
		/* Put the level view ot the navigation controllers page */
		if( (iwParentWidget.getClassName().equals( "WUINavigationControllerPage" ) ) )
		{
			RelativeLayout rl = ((WUINavigationControllerPage)iwParentWidget).getView();
			
			rl.addView( m_svScrollView );
		}
		
		/* Put the scroll view into the parent view */
		if( (iwParentWidget.getClassName().equals( "WUIView" ) ) )
		{
			RelativeLayout rl = ((WUIView)iwParentWidget).getView();
			
			rl.addView( m_svScrollView );
		}
		
		/* Put the scroll view into the parent linear layout */
		if( (iwParentWidget.getClassName().equals( "WLinearLayout" ) ) )
		{
			// A nested layout's scroll view goes into the parent's inner LinearLayout, not into
			// the parent's scroll view.
			LinearLayout rl = ((WLinearLayout)iwParentWidget).getView();
			
			rl.addView( m_svScrollView );
		}
		
		/* Add to the table view cell */
		if( (iwParentWidget.getClassName().equals( "WUITableViewCell" ) ) )
		{
			((WUITableViewCell)iwParentWidget).addSubItem( this );
		}
		
	}
	
	public LinearLayout getView()
	{
		return m_uivView;
	}
	
	public ScrollView getScrollView()
	{
		return m_svScrollView;
	}
	
	public String getClassName()
	{
		return "WLinearLayout";
	}

	public void dealloc()
	{	

		// Detaches the inner layout from the scroll view; the scroll view itself stays in whatever
		// parent view it was added to.
		m_svScrollView.removeAllViews();
		super.dealloc();
	}
	
}
