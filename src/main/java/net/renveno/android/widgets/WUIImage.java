/*
 * Builds an image widget from an XML node and shows it in an ImageView subclass. initWithXMLNode
 * reads position, size, scale mode, visibility, fade, alpha, grayscale and click-action
 * attributes. It then either requests the image at once or leaves the request to
 * loadImageInThread; m_bThreadImageLoaded keeps that request from being made twice. Every shown
 * drawable passes through setImage(Drawable), which fades it in when fadeIn is set. addAsChild
 * attaches the view to a parent picked by class name, and updateViewLayout reparses the layout
 * when the device rotates.
 */
package net.renveno.android.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RImage;

import org.dom4j.Element;

public class WUIImage extends IWidget
{
/**
 * Fill modes chosen from the aspectRatio attribute; CustomImageView.onMeasure does its own aspect
 * sizing only for ASPECTFIT and RESIZETOXY.
 */
protected static final int CONTENT_FITXY = 0;
protected static final int CONTENT_ASPECTFILL = 1;
protected static final int CONTENT_ASPECTFIT = 2;
protected static final int CONTENT_RESIZETOXY = 3;

protected CustomImageView m_uivView = null;
protected RImage m_riImage = null;

/**
 * Copied from the parsed layout params, passed with each resource-image request, and reused as the
 * size of new params when the parent is a WLinearLayout.
 */
public int m_iWidth = 0;
public int m_iHeight = 0;

/**
 * positionY and positionX scaled by the density factor; they are applied as padding only when the
 * parent is a WLinearLayout.
 */
protected int m_iTopMargin = 0;
protected int m_iLeftMargin = 0;
protected int m_iRightMargin = 0;

/**
 * Used for the fade in animation of the imageview
 */
private boolean m_bFadeInAnimation = false;
/**
 * Fade duration in milliseconds; the fadeInDuration attribute replaces it.
 */
private long m_lFadeInAnimationTime = 500;

/**
 * Set once a request naming this widget as target has been made; loadImageInThread skips its
 * request while it is true.
 */
protected boolean m_bThreadImageLoaded = false;

	/**
	 * Sent through sendCallbackEvent on click; filled from actionOpenid or setActionID.
	 */
	private String m_nsstrActionID = null;
	/**
	 * initWithXMLNode resets this to FITXY before it reads aspectRatio.
	 */
	protected int m_iContentFillType = CONTENT_ASPECTFILL;
	
	/**
	 * Reads the enclosing widget's m_iContentFillType on every measure pass, so a mode change
	 * takes effect at the next layout.
	 */
	public class CustomImageView extends ImageView
	{
	

		public CustomImageView(Context context) {
			super(context);
			
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			// AspectFill and FitXY keep the standard ImageView measuring; the other two modes size
			// the view to the drawable's width-to-height ratio.
			if (m_iContentFillType == CONTENT_ASPECTFILL || m_iContentFillType == CONTENT_FITXY)
			{
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
			else
			{
				
				try
				{
					Drawable drawable = getDrawable();
					 if (drawable == null) 
					 {
						 setMeasuredDimension(0,0);
					 }
					 else
					 {
						 
						 // Example: a 100x200 drawable has ratio 0.5; a 300x300 spec has ratio
						 // 1.0, so the last branch keeps height 300 and gives width 150.
						 float imageSideRatio = (float)drawable.getIntrinsicWidth() / (float)drawable.getIntrinsicHeight();
						 float viewSideRatio = (float)MeasureSpec.getSize(widthMeasureSpec) / (float)MeasureSpec.getSize(heightMeasureSpec);
						 // A height spec of 0 (unspecified mode, size 0) gives no height to fit,
						 // so the width is kept and the height follows the ratio.
						 if (heightMeasureSpec == 0) 
						 {
							 int width = MeasureSpec.getSize(widthMeasureSpec);
							 int height = (int)(width / imageSideRatio);
							 setMeasuredDimension(width, height);
						 } 
						 else if (imageSideRatio >= viewSideRatio) 
						 {
							 // Image is wider than the display (ratio)
							 int width = MeasureSpec.getSize(widthMeasureSpec);
							 int height = (int)(width / imageSideRatio);
							 setMeasuredDimension(width, height);
						 } 
						 else 
						 {
							 // Image is taller than the display. Limit height and scale width accordingly
							 int height = MeasureSpec.getSize(heightMeasureSpec);
							 int width = (int)(height * imageSideRatio);
							 setMeasuredDimension(width, height);
						 }
					 }
				}
				 catch (Exception ex)
				 {
					 // Any exception during the aspect sizing falls back to the default measuring.
					 super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				 }
				
			}
		}
	}

	public WUIImage()
	{
	}
	
	/**
	 * CustomImageView is an inner class, so an instance passed here already belongs to some
	 * WUIImage.
	 */
	public WUIImage(CustomImageView ivImageView)
	{
		m_uivView  = ivImageView;
	}
	
		
		
	/**
	 * Must run before addAsChild, which adds the view created here. The layout params and
	 * m_iWidth/m_iHeight are set before the image request because that request receives them.
	 */
	@Override
	public Object initWithXMLNode(Element cxmlNode,CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore)
	{
		
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);
		
		m_uivView = new CustomImageView(ccCore.getMainContext());
		
		String strAttribute = null;
		
		m_iWidth = 0;
		m_iHeight = 0;
		
		// positionY and positionX are required: a missing or non-integer value makes
		// Integer.parseInt throw. Example: positionY 10 at density 2.0 gives 20.
		m_iTopMargin = (int) (Integer.parseInt(cxmlNode.attributeValue("positionY")) * m_cCore.m_fDensityScale);
		m_iLeftMargin = (int) (Integer.parseInt(cxmlNode.attributeValue("positionX")) * m_cCore.m_fDensityScale);
		
	
		m_uivView.setLayoutParams(HWidget.parseRelativeLayoutParams(cxmlNode,ccCore, m_iwParentWidget));
		m_iWidth = m_uivView.getLayoutParams().width;
		m_iHeight = m_uivView.getLayoutParams().height;
		
		// FIT_XY stays in force when aspectRatio is absent or matches none of the four names; the
		// checks are independent and at most one can match.
		m_uivView.setScaleType(ImageView.ScaleType.FIT_XY);
		m_iContentFillType = CONTENT_FITXY;
		
		strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("aspectRatio", cxmlNode);
		if (strAttribute != null)
		{
			if (strAttribute.equals("AspectFill") )
			{
				m_iContentFillType = CONTENT_ASPECTFILL;
				
				
				m_uivView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
			}
			
			if (strAttribute.equals("AspectFit") )
			{
				m_iContentFillType = CONTENT_ASPECTFIT;
				
				
				m_uivView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
			}
			
			
			
			if (strAttribute.equals("FitXY") )
			{
				m_iContentFillType = CONTENT_FITXY;
				
				m_uivView.setScaleType(ImageView.ScaleType.FIT_XY);
				
			}
			
			if (strAttribute.equals("ResizeToXY") )
			{
				m_iContentFillType = CONTENT_RESIZETOXY;
				
				
				m_uivView.setScaleType(ImageView.ScaleType.FIT_XY);
				
			}
		}
		
		
	  	strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("height", cxmlNode);
	  	if (strAttribute != null)
	  	{
			if (strAttribute.equals("wrap_content") )
			{
				// With a wrap_content height the ImageView adjusts its bounds to keep the
				// drawable's aspect ratio.
				m_uivView.setAdjustViewBounds(true);
			}
	  	}
	  	
	  	strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("hidden", cxmlNode);
	  	if (strAttribute != null && strAttribute.equals("YES"))
	  	{
	  		// The view is hidden but still occupies its layout space.
	  		m_uivView.setVisibility(View.INVISIBLE);
	  	}
	  	
	  	strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("fadeIn", cxmlNode);
	  	if (strAttribute != null && strAttribute.equals("YES"))
	  	{
	  		m_bFadeInAnimation = true;
	  	}
	  	
	  	strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("fadeInDuration", cxmlNode);
	  	if (strAttribute != null)
	  	{
	  		// A non-numeric duration makes Long.parseLong throw.
	  		m_lFadeInAnimationTime = Long.parseLong(strAttribute);
	  		
	  	}
	  	
	  	
	  	
	  	strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("alpha", cxmlNode);
		if (strAttribute != null)
		{
			// alpha is a percentage: 50 becomes 0.5.
			m_uivView.setAlpha(Float.parseFloat(strAttribute) / 100);
		}
	  	
	  	// im Lade Thread das Bild laden
		
		strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("loadInThread", cxmlNode);
		
		// A non-empty loadInThread value names an image shown at once, requested without this
		// widget as target; the resource attribute is then requested through loadImageInThread
		// unless willLoadLater is YES.
		if (strAttribute != null)
		{
			 
				if (strAttribute.length() > 0)
				{
					m_riImage = rmResourcesManager.getImageAttributeValue(strAttribute,m_iWidgetIndex, null,null);
					if (m_riImage != null)
					{
						setImage(m_riImage.getValue());
					}
				}
				
				strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("willLoadLater", cxmlNode);
				// With willLoadLater set to YES, the resource image is requested only when
				// loadImageInThread is called later.
				if (!"YES".equals(strAttribute))
				{
					loadImageInThread();
				}
				
				
			
			
		}
		else
		{
			// Without loadInThread the resource image is requested now with this widget as target;
			// setting the flag turns a later loadImageInThread into a no-op.
			m_riImage = m_rmResourcesManager.getImageAttributeValue(loadAttributeResource(m_cxmlNode),m_iWidgetIndex, this, "setImage:",m_iWidth, m_iHeight);
			m_bThreadImageLoaded = true;
			
			
			if (m_riImage != null)
			{
				if (m_riImage.getValue() == null)
				{
					// keepSpace NO with no image value zeroes the stored size only, so a
					// WLinearLayout parent later gives the view 0x0 params.
					if (cxmlNode.attributeValue("keepSpace") != null && cxmlNode.attributeValue("keepSpace").equals("NO"))
					{
						m_iWidth = 0;
						m_iHeight = 0;
					}
				}
				else
				{
					setImage(m_riImage.getValue());
				}
				
				
				
			}
		}
	  	
	  	
	  	strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("setBlackAndWhite", cxmlNode);
	  	if (strAttribute != null )
	  	{
	  		if ("YES".equals(strAttribute))
	  		{
	  			setBlackAndWhite(true);
	  		}
	  	}
	  	
        // Clicks are wired only when actionOpenid is present; its value is resolved to a string by
        // the resource manager for this index.
        if ( cxmlNode.attributeValue("actionOpenid") != null)
        {
        	m_nsstrActionID = rmResourcesManager.getStrAttributeValue(cxmlNode.attributeValue("actionOpenid"),"",iIndex);
        	m_uivView.setOnClickListener(m_oclClickListener);
        }
		
		return this;
	}
	
	/**
	 * Each output channel is the equal-weight sum of R, G and B at 0.33 each, with alpha kept:
	 * (90,150,30) becomes about 89 in every channel. false clears any color filter.
	 */
	public void setBlackAndWhite(boolean bSetBlackAndWhite)
	{
		if (true == bSetBlackAndWhite)
		{
			ColorFilter colorFilter = new ColorMatrixColorFilter(new float[] { 
			      0.33f, 0.33f, 0.33f, 0, 0, 
			      0.33f, 0.33f, 0.33f, 0, 0, 
			      0.33f, 0.33f, 0.33f, 0, 0, 
			      0, 0, 0, 1, 0 });
			m_uivView.setColorFilter(colorFilter);
		}
		else
		{
			m_uivView.clearColorFilter();
		}
	}
	
	/**
	 * Uses m_cxmlNode and the resource manager, so initWithXMLNode must have run first.
	 */
	public void loadImageInThread()
	{
		if (!m_bThreadImageLoaded)
		{
			m_riImage = m_rmResourcesManager.getImageAttributeValue(loadAttributeResource(m_cxmlNode),m_iWidgetIndex, this, "setImage:",m_iWidth, m_iHeight);
			m_bThreadImageLoaded = true;
		}
		
	}
	  	
	  	
	public void loadImage(String nsstrImage,int iIndex)
	{
		// Unlike setImage(String,int), this does not show the value returned now.
		m_riImage = m_rmResourcesManager.getImageAttributeValue(nsstrImage,m_iWidgetIndex, this, "setImage:");
		m_bThreadImageLoaded = true;
	}
	
	/**
	 * Every space is removed, so "icons / home" becomes "icons/home"; a missing attribute gives
	 * null.
	 */
	public String loadAttributeResource(Element cxmlNode)
	{
		
		String strResource = cxmlNode.attributeValue("resource");
		
		if (strResource != null)
		{
			// cleanup resource, spaces are removed.
			strResource = strResource.replace(" ", "");
		}

		return strResource;
	}

	@Override
	public String getClassName()
	{
		return "WUIImage";
	}
	
	/**
	 * A parent whose class name matches none listed gets only the base handling; a
	 * WUITableViewCell receives the widget itself through addSubItem, not its view.
	 */
	@Override
	public void addAsChild(IWidget parentWidget)
	{
		super.addAsChild(parentWidget);
		
		if (parentWidget.getClassName().equals("WUIView"))
	  	{
			RelativeLayout rlLayout = ((WUIView) parentWidget).getView();
			rlLayout.addView(m_uivView);
			
		}
		
		if (parentWidget.getClassName().equals("WLinearLayout"))
	  	{
			// New params of the stored size replace the relative-layout params set in
			// initWithXMLNode.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(m_iWidth,m_iHeight);

			// the margins are applied as padding inside a linear layout
			m_uivView.setPadding(m_iLeftMargin, m_iTopMargin, 0, 0);
			m_uivView.setLayoutParams(lp);
			LinearLayout rlLayout = ((WLinearLayout) parentWidget).getView();
			rlLayout.addView(m_uivView);
		}
		
		if (parentWidget.getClassName().equals("WUITableViewCell"))
	  	{
			((WUITableViewCell) parentWidget).addSubItem(this);
		}
		
	
		if (parentWidget.getClassName().equals("WUINavigationControllerPage"))
	  	{
			((WUINavigationControllerPage) parentWidget).getView().addView(m_uivView);
			
		}
		
		if (parentWidget.getClassName().equals("WUISlidingTabPage"))
	  	{
			((WUISlidingTabPage) parentWidget).getView().addView(m_uivView);
			
		}
		
		if (parentWidget.getClassName().equals("WUISlidingTabMenu"))
	  	{
			((WUISlidingTabMenu) parentWidget).getView().addView(m_uivView);
			
		}
		
		if (parentWidget.getClassName().equals("WUITabDefaultPage"))
	  	{
			((WUITabDefaultPage) parentWidget).getView().addView(m_uivView);
			
		}
		
		if (parentWidget.getClassName().equals("WUIViewScrollerPage"))
	  	{
			((WUIViewScrollerPage) parentWidget).getScrollPageView().addView(m_uivView);
			
		}
		
	}
	
	/**
	 * Sets the image from the given resource, or clears it when null
	 * @param riImage
	 */
	public void setRImage(RImage riImage)
	{
		// null clears both the stored resource and the shown drawable.
		if ( null == riImage)
		{
			m_riImage = null;
			setImage(null);
		}
		else
		{
			m_riImage = riImage;
			setImage(m_riImage.getValue());
		}
	}
		
	
	/**
	 * With fadeIn set, each call resets alpha to 0 and animates it to 1.0, overriding any alpha
	 * attribute. The drawable is set after the animation starts; null clears the view.
	 */
	public void setImage(Drawable uiImage)
	{
		
		if (true == m_bFadeInAnimation)
		{
			m_uivView.setAlpha(0f);
			m_uivView.invalidate();

			ObjectAnimator qaImageFadeIn = ObjectAnimator.ofFloat(m_uivView , "alpha",1.0f);
			qaImageFadeIn.setDuration(m_lFadeInAnimationTime);
			AnimatorSet asAnimation = new AnimatorSet();
			
			asAnimation.play(qaImageFadeIn);
			asAnimation.start();
		}
		

		m_uivView.setImageDrawable(uiImage);
		m_uivView.invalidate();
		
		
	}
	
	/**
	 * Requests the named image, shows its current value at once and marks loading done. A name
	 * that resolves to no image leaves the shown image as it is.
	 */
	public void setImage(String nsstrImage,int iIndex)
	{
		m_riImage = m_rmResourcesManager.getImageAttributeValue(nsstrImage,m_iWidgetIndex, this, "setImage:");
		m_bThreadImageLoaded = true;
		if (m_riImage != null)
		{
			setImage(m_riImage.getValue());
		}
	}
	
	public ImageView getView()
	{
		return m_uivView;
	}
	
    /**
     * Does nothing while the core reports user interaction disabled; tracking is sent first when
     * the node names a tracking action and a tracker exists, then the action callback.
     */
    View.OnClickListener m_oclClickListener = new View.OnClickListener()
    {
       
       
        @Override
        public void onClick(View v)
        {
            
               if (true == m_cCore.isUserInteractionEnabled())
               {
            	   if (m_rmResourcesManager.getXMLNodeForAttribute("google_track_on_actionID", m_cxmlNode) != null && m_cCore.getTrackObject() != null)
            	   {
            		   m_cCore.getTrackObject().sendTrackDetails(m_rmResourcesManager.getXMLNodeForAttribute("google_track_on_actionID", m_cxmlNode));
            		
            	   }
            	   if ( m_nsstrActionID != null)
            	   {
                       sendCallbackEvent(m_nsstrActionID,m_iWidgetIndex);
               	}
               }
           
        }
    };
    
    /**
     * Only stores the id; the click listener is attached only in initWithXMLNode when actionOpenid
     * is present.
     */
    public void setActionID(String nsstrActionID)
    {
    	m_nsstrActionID = nsstrActionID;
    }
    
    @Override
    public void didRotateToInterfaceOrientation(int iToInterfaceOrientation)
    {
    	// The layout is recomputed before the base class handles the rotation.
    	updateViewLayout();
    	super.didRotateToInterfaceOrientation(iToInterfaceOrientation);
    }
    
    public void updateViewLayout()
    {
    	// Reparses the stored node with the current core and parent, then refreshes the stored
    	// size from the result.
    	m_uivView.setLayoutParams(HWidget.parseRelativeLayoutParams(m_cxmlNode, m_cCore, m_iwParentWidget  ));
    	m_iWidth = m_uivView.getLayoutParams().width;
		m_iHeight = m_uivView.getLayoutParams().height;
		// Inside a WLinearLayout the view needs linear params of that size, as addAsChild gives it.
		if (m_iwParentWidget != null && m_iwParentWidget.getClassName().equals("WLinearLayout"))
		{
			m_uivView.setLayoutParams(new LinearLayout.LayoutParams(m_iWidth, m_iHeight));
		}
    }
}
