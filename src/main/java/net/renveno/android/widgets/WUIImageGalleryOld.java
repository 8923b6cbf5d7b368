/*
 * Shows an Android Gallery whose items come from drawables appended through addGalleryImage, laid
 * out from an XML node's relative-layout attributes. The adapter reads the shared m_lDrawableList
 * on each request. It sizes each item from the node's itemWidth and itemHeigh attributes, falling
 * back to a density-scaled default. addGalleryImage sets the adapter again after each append so
 * the new count is picked up.
 */
package net.renveno.android.widgets;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUIImageGalleryOld  extends IWidget
{

	private GalleryImageAdapter m_iaAdapter = null;
	protected Gallery m_gImageGallery = null;
	protected List<Drawable> m_lDrawableList = null;
	
	
	public WUIImageGalleryOld()
	{
		m_lDrawableList = new LinkedList<Drawable>();
	}
	
	@Override
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore)
	{
		
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);
		
		m_gImageGallery = new Gallery(ccCore.getMainContext());
		m_iaAdapter = new GalleryImageAdapter();
		
	
	  	
	  	// Layout comes from the node's relative-layout attributes; a background color is applied
	  	// only when a resource manager is present.
	  	m_gImageGallery.setLayoutParams(HWidget.parseRelativeLayoutParams(cxmlNode,ccCore));
	  	
	  	if ( cxmlNode.attributeValue("backgroundColor") != null && rmResourcesManager != null )
	  	{
	  		m_gImageGallery.setBackgroundColor(rmResourcesManager.getColorAttributeValue(cxmlNode.attributeValue("backgroundColor"), iIndex));
	  	}
		
		return this;
	}
	

	@Override
	public String getClassName()
	{
		return "WUIImageGalleryOld";
	}
	
	@Override
	public void addAsChild(IWidget parentWidget)
	{
		super.addAsChild(parentWidget);
		
		 // Only a WLinearLayout parent receives the gallery view; a WUITableViewCell takes the
		 // widget itself.
		 if (parentWidget.getClassName().equals("WLinearLayout"))
		  {
			LinearLayout rlLayout = ((WLinearLayout) parentWidget).getView();
			   
			 
			rlLayout.addView(m_gImageGallery);
			
		}
		  
		  
		  if (parentWidget.getClassName().equals("WUITableViewCell"))
		  {
			  ((WUITableViewCell) parentWidget).addSubItem(this);
		}
		
	}
	
	
	
	public Gallery getView()
	{
		return m_gImageGallery;
	}
	
	/**
	 * Needs initWithXMLNode first, since it uses the gallery and adapter made there.
	 */
	public void addGalleryImage(Drawable drImage)
	{
		m_lDrawableList.add(drImage);
		m_gImageGallery.setAdapter(m_iaAdapter);
	}
	
	
	
	public class GalleryImageAdapter extends BaseAdapter
	{
		 
		 public GalleryImageAdapter()
		{
			
		}
		
		@Override
		public int getCount() 
		{
			return m_lDrawableList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			// getItem and getItemId both return the position itself.
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ImageView ivGalleryItem = new ImageView(m_cCore.getMainContext());
			ivGalleryItem.setImageDrawable(m_lDrawableList.get(position));
			
			// Item size is read from the node on every call, and both values must be non-empty to
			// be used.
			String strItemHeigh = m_rmResourcesManager.getXMLNodeForAttribute("itemHeigh", m_cxmlNode);
			String strItemWidth = m_rmResourcesManager.getXMLNodeForAttribute("itemWidth", m_cxmlNode);
			
			if (strItemHeigh != null && strItemWidth != null && strItemHeigh.length() > 0  && strItemWidth.length() > 0)
			{
				// These are raw pixels without density scaling: 80 and 40 give an 80x40 item at
				// any density; a non-integer makes Integer.parseInt throw.
				ivGalleryItem.setLayoutParams(new Gallery.LayoutParams(Integer.parseInt(strItemWidth), Integer.parseInt(strItemHeigh)));
				ivGalleryItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			else
			{
				// Fallback is 115x37 scaled by density, e.g. 230x74 at 2.0.
				ivGalleryItem.setLayoutParams(new Gallery.LayoutParams((int)(115 * m_cCore.m_fDensityScale), (int)(37 * m_cCore.m_fDensityScale)));
				ivGalleryItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
				
				
			
			return ivGalleryItem;
		}

	}
}
