/*
 * Holds one map point read from XML: latitude, longitude, title, subtitle and an action id, with
 * the two coordinates combined into a LatLng during init. When the point is attached to a
 * WGoogleMaps parent, it registers itself with that map through addSubItem. The map can then read
 * its position, its texts, its hidden flag and its marker icon.
 */
package net.renveno.android.widgets;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WGoogleMapsPOI extends IWidget 
{

	String m_nsstrTitle;
	String m_nsstrSubtitle;
	String m_nsstrActionID;
	boolean m_bHidden;
	LatLng m_gpLocation;
	
	@Override
	public Object initWithXMLNode( Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore )
    {
	  super.initWithXMLNode( cxmlNode, rmResourcesManager, iIndex, ccCore );
	  
	  double dLatitude = 0.0f;
	  double dLongitude = 0.0f;
      
      String nsstrData = rmResourcesManager.getStrAttributeValue( cxmlNode.attributeValue("latitude"), "0", iIndex );
		
		if( nsstrData != null )
		{
		  // Text that fails to parse is swallowed and leaves the coordinate at 0.0, so a latitude
		  // of "abc" places the point on the equator.
		  try
		  {
			  dLatitude = (int)( Float.parseFloat(nsstrData) * (float)1E6 );
			  dLatitude = Double.parseDouble(nsstrData);
		  }
		  catch( NumberFormatException e )
		  {
		  }
		}
		
		nsstrData = rmResourcesManager.getStrAttributeValue( cxmlNode.attributeValue("longitude"), "0", iIndex );
		
		if( nsstrData != null )
		{
		  try
		  {
			  dLongitude = (int)( Float.parseFloat(nsstrData) * (float)1E6 );
			  dLongitude = Double.parseDouble(nsstrData);
		  }
		  catch( NumberFormatException e )
		  {
		  }
		}
	  
      
      m_nsstrTitle = rmResourcesManager.getStrAttributeValue( cxmlNode.attributeValue("title"), "", iIndex );
      m_nsstrSubtitle = rmResourcesManager.getStrAttributeValue( cxmlNode.attributeValue("subtitle"), "", iIndex );
      m_nsstrActionID = rmResourcesManager.getStrAttributeValue( cxmlNode.attributeValue("actionOpenid"), "", iIndex );
   
      // LatLng clamps latitude to -90..90 and wraps longitude into -180..180, so out-of-range
      // values are adjusted rather than rejected.
      m_gpLocation = new LatLng( dLatitude, dLongitude );
      
	  return this;
    }
	
	public String getClassName()
	{
		return "WGoogleMapsPOI";
	}
	   
	void addChilds( )
	{
		List<?> lstElements = m_cxmlNode.elements( );
		for ( int iStep = 0; iStep < lstElements.size(); iStep++)
		{
		  Element show = (Element)lstElements.get(iStep);
		  // Children are built with this point's stored index and are attached to the point, not
		  // to the map.
		  IWidget iwChild = m_cCore.createFromXMLNode( show, m_iWidgetIndex ); 
		  if( iwChild != null )
		  {
			  iwChild.addAsChild(this);
			  m_nsmaChildWidgets.add(iwChild);
		  } 
		}
	}	 
	
	public void addAsChild( IWidget iwParentWidget )
	{
		// Registration happens only for a WGoogleMaps parent; under a parent of any other class,
		// the point is linked but not added to a map.
		super.addAsChild(iwParentWidget);
		
		/* WGoogleMaps */
		if( (iwParentWidget.getClassName().equals( "WGoogleMaps" ) ) )
		{
			((WGoogleMaps)iwParentWidget).addSubItem( this );
		}
	}
	
	public void addSubItem( IWidget iwParentWidget )
	{
		
		if( (iwParentWidget.getClassName().equals( "WGoogleMapsPOI" ) ) )
		{

		}
		
	}
	
	String getActionID()
	{
	  return m_nsstrActionID;
	}
	
	public String getTitle()
	{
		return m_nsstrTitle;
	}
	
	public String getSubTitle()
	{
		return m_nsstrSubtitle;
	}
	
	public void setHidden( boolean bHidden )
	{
		m_bHidden = bHidden;
	}
	/**
	 * Returns false unless setHidden was called, because init never sets the field.
	 */
	public boolean getHiddenStatus()
	{
		return m_bHidden;
	}
	
	LatLng getGeo()
	{
	  return m_gpLocation;
	}
	
	public BitmapDescriptor getIcon()
	{
		// Every point uses the same default azure marker, and nothing read from XML changes it.
		return BitmapDescriptorFactory.defaultMarker( BitmapDescriptorFactory.HUE_AZURE );
	}
	
}
