/*
 * Shows an Android Gallery whose items come from drawables appended through addGalleryImage, sized
 * and positioned from an XML node. initWithXMLNode builds the gallery and an adapter that holds
 * the drawable from the resource attribute, which every item uses as its background. The adapter
 * reads the shared m_lDrawableList on every request. addGalleryImage sets the adapter again after
 * each append so the gallery picks up the new count.
 */
package net.renveno.android.widgets;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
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
import net.renveno.android.resources.RImage;

import org.dom4j.Element;

public class WUIImageGallery  extends IWidget
{

	private GalleryImageAdapter m_iaAdapter = null;
	protected Gallery m_gImageGallery = null;
	/**
	 * Created in the constructor, so it exists before initWithXMLNode; the adapter reads it
	 * directly.
	 */
	protected List<Drawable> m_lDrawableList = null;
	
	
	public WUIImageGallery()
	{
		m_lDrawableList = new LinkedList<Drawable>();
	}
	
	@Override
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore)
	{
		
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);
		
		m_gImageGallery = new Gallery(ccCore.getMainContext());
		
		
		// The resource attribute must resolve to a non-null image, since getValue is called on the
		// result.
		RImage m_riImage = rmResourcesManager.getImageAttributeValue(cxmlNode.attributeValue("resource"), iIndex, this, "setImage:");
		
		m_iaAdapter = new GalleryImageAdapter( m_riImage.getValue());
		
		
		
		
		int iWidth = 0;
		int iHeight = 0;
		
		int iTopMargin = 0;
	  	int iLeftMargin = 0;
	  	int iBottomMargin = 0;

		// Position values are required integers scaled by density. A numeric width or height also
		// adds the left or top margin: width 100 at density 1.5 with positionX 10 gives 150 + 15 =
		// 165.
		iTopMargin = (int) (Integer.parseInt(cxmlNode.attributeValue("positionY")) * m_cCore.m_fDensityScale);
	  	iLeftMargin = (int) (Integer.parseInt(cxmlNode.attributeValue("positionX")) * m_cCore.m_fDensityScale);
	  	
		if ( cxmlNode.attributeValue("width") != null)
		{
			if (cxmlNode.attributeValue("width").equals("wrap_content"))
			{
				iWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
			else if (cxmlNode.attributeValue("width").equals("fill_parent"))
			{
				iWidth = LinearLayout.LayoutParams.FILL_PARENT;
			}
			else
			{
				iWidth = (int) (Integer.parseInt(cxmlNode.attributeValue("width")) * m_cCore.m_fDensityScale + iLeftMargin);
			}
		}
		
		if ( cxmlNode.attributeValue("height") != null)
		{
			if (cxmlNode.attributeValue("height").equals("wrap_content"))
			{
				iHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
			else if (cxmlNode.attributeValue("height").equals("fill_parent"))
			{
				iHeight = LinearLayout.LayoutParams.FILL_PARENT;
			}
			else
			{
				iHeight = (int) (Integer.parseInt(cxmlNode.attributeValue("height")) * m_cCore.m_fDensityScale + iTopMargin);
			}
		}
		
		if ( cxmlNode.attributeValue("marginBottom") != null)
	  	{
	  		iBottomMargin = (int) (Integer.parseInt(cxmlNode.attributeValue("marginBottom")) * m_cCore.m_fDensityScale);
	  	}
		
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(iWidth, iHeight);
	  	lp.topMargin = iTopMargin;
	  	lp.leftMargin  = iLeftMargin;
	  	lp.bottomMargin = iBottomMargin;
	  	m_gImageGallery .setLayoutParams(lp);
	  	
	  	
	  	m_gImageGallery.setLayoutParams(HWidget.parseLinearLayoutParams(cxmlNode,ccCore));
	  	
	  	// A background color is applied only when a resource manager is present to resolve it.
	  	if ( cxmlNode.attributeValue("backgroundColor") != null && rmResourcesManager != null )
	  	{
	  		m_gImageGallery.setBackgroundColor(rmResourcesManager.getColorAttributeValue(cxmlNode.attributeValue("backgroundColor"), iIndex));
	  	}
		
		return this;
	}
	

	@Override
	public String getClassName()
	{
		return "WUIImageGallery";
	}
	
	/**
	 * Only a WLinearLayout parent receives the gallery view; a WUITableViewCell takes the widget,
	 * and any other parent gets only the base handling.
	 */
	@Override
	public void addAsChild(IWidget parentWidget)
	{
		super.addAsChild(parentWidget);
		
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
	
	
	
	/**
	 * getItem and getItemId both return the position itself.
	 */
	public class GalleryImageAdapter extends BaseAdapter
	{
		 Drawable m_drDrawable = null;
		 
		 public GalleryImageAdapter(Drawable drDrawable)
		{
			
			m_drDrawable = drDrawable;
		}
		
		@Override
		public int getCount() 
		{
			return m_lDrawableList.size();
		}

		@Override
		public Object getItem(int position) 
		{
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
			// A new ImageView is built for each request.
			ImageView ivGalleryItem = new ImageView(m_cCore.getMainContext());
			
			GradientDrawable gradietSel = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM , new int[] { 0x00000000, 0xffa7d373 }) ;
		    gradietSel.setShape(GradientDrawable.RECTANGLE);
		    gradietSel.setAlpha(100);
		    gradietSel.setGradientRadius((float)(Math.sqrt(2.0) * 60));
		    
		    Drawable[] drawables = new Drawable[2];
		 
		    drawables[1] = m_drDrawable;
		    
		    drawables[0] = m_lDrawableList.get(position);
		    drawables[0].setBounds(10, 10, 20, 20);
		    new LayerDrawable(drawables);
		    
			// Each item shows its list drawable stretched by FIT_XY inside 10px padding, in a
			// 100x100 box scaled by density (200x200 at 2.0), over the resource drawable as
			// background.
			ivGalleryItem.setImageDrawable(m_lDrawableList.get(position));
			
			ivGalleryItem.setPadding(10, 10, 10, 10);
			ivGalleryItem.setLayoutParams(new Gallery.LayoutParams((int)(100 * m_cCore.m_fDensityScale), (int)(100 * m_cCore.m_fDensityScale)));
			ivGalleryItem.setScaleType(ImageView.ScaleType.FIT_XY);
			
			
			
			ivGalleryItem.setBackgroundDrawable(m_drDrawable);
			
			return ivGalleryItem;
		}

	}
}
