package net.renveno.android.widgets;

import android.content.res.AssetFileDescriptor;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RFont;
import net.renveno.android.resources.RImage;
import net.renveno.android.resources.RNumber;
import net.renveno.android.resources.RStringLocalized;

import org.dom4j.Element;

public class WUIButton extends IWidget
{
	protected Button m_uibButton;
	
	String m_nsstrActionID = null;
	protected int m_iWidth = 0;
	protected int m_iHeight = 0;
	protected int m_iLeftMargin = 0;
	protected int m_iRightMargin = 0;
	protected int m_iTopMargin = 0;
	protected Drawable m_drNormalBackgroundImage = null;
	protected boolean m_bSelected = false;
	protected String m_nstrSoundFilePlayOnAction = null;
	/**
	 * Created on the first press that plays a sound.
	 */
	protected MediaPlayer m_mpSoundPlayer = null;
	
	/**
	 * This initialises the object and returns it
	 * 
	 * @param cxmlNode The element where the data are placed
	 * @param rmResourcesManager The resource manager for image and text
	 * @param iIndex The current view controller index the data belongs to
	 * @param ccCore The core controller
	 * 
	 */
	@Override
	public Object initWithXMLNode (Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore)
	{
		super.initWithXMLNode (cxmlNode, rmResourcesManager, iIndex, ccCore);
		
		RFont cfFont = null;
		
		//Creates the button from the main context
		m_uibButton = new Button (ccCore.getMainContext ());
		
		if (cxmlNode.attributeValue ("resource") != null)
		{
	        //Loads the image
			RImage drawable = rmResourcesManager.getImageAttributeValue (cxmlNode.attributeValue ("resource"), iIndex, null, null);
			
			// If the image can't be loaded, m_drNormalBackgroundImage stays null and presses show
			// no tint.
			if (drawable != null)
			{
				m_drNormalBackgroundImage = drawable.getValue ();
				m_uibButton.setBackground (m_drNormalBackgroundImage);
			}
		}
		
		if (cxmlNode.attributeValue ("textColor") != null)
		{
			/* Get the correct color resource and set it to the button */
			if (rmResourcesManager != null)
				m_uibButton.setTextColor (rmResourcesManager.getColorAttributeValue (cxmlNode.attributeValue ("textColor"), iIndex));
		}

		/* Check the text shadow and if present sets it as for the label */
		String strAttribute = m_rmResourcesManager.getXMLNodeForAttribute ("textShadow", cxmlNode);
		if (strAttribute != null)
		{
			//Uses a fixed shadow radius and offset with the given color
			m_uibButton.setShadowLayer (4.0f, 1.0f, 1.0f, rmResourcesManager.getColorAttributeValue (strAttribute, iIndex));
		}

		if (cxmlNode.attributeValue ("font") != null)
		{
			/* Get the font resource */
			if (rmResourcesManager != null)
				cfFont = rmResourcesManager.getFontAttributeValue (cxmlNode.attributeValue ("font"));
		}
		
		if (cfFont == null)
		{
			/* Sets the default font, in pixels as it is already scaled by density */
			m_uibButton.setTextSize (TypedValue.COMPLEX_UNIT_PX, (int) (18.0f * m_cCore.m_fDensityScale));
			m_uibButton.setTypeface (Typeface.DEFAULT, Typeface.NORMAL);
		}
		else
		{
			/* Sets the passed font parameters */
			float fFontSize = cfFont.getSize () * m_cCore.m_fDensityScale;

			// At density 1.5 or less the font's low-res size replaces the normal size, and both
			// are multiplied by density. For example, size 16 at density 2.0 gives 32 px, and
			// low-res size 14 at density 1.5 gives 21 px.
			if (m_cCore.m_fDensityScale <= 1.5f)
			{
				/* Low resolution screen (mdpi) */
				fFontSize = cfFont.getLowResSize () * m_cCore.m_fDensityScale;
			}
			
            // Pixel units, because the size above is already scaled by density.
            m_uibButton.setTextSize (TypedValue.COMPLEX_UNIT_PX, fFontSize);
			m_uibButton.setTypeface (Typeface.DEFAULT, cfFont.getType ());

	        /* If defined loads the font from the assets */
    	    if (cfFont.getFontName () != null)
    	    {
    	        // The font name is a path relative to the assets folder; this typeface replaces
    	        // the one set just above.
    	        Typeface typeFace = Typeface.createFromAsset (m_cCore.m_Activity.getAssets (), cfFont.getFontName ());
    			m_uibButton.setTypeface (typeFace);
    	    }
    	    else
    	    {
    			m_uibButton.setTypeface (Typeface.DEFAULT, cfFont.getType ());
    	    }
		}

		/* Sets the label */
		m_uibButton.setText (rmResourcesManager.getStrAttributeValue (m_rmResourcesManager.getXMLNodeForAttribute ("title", m_cxmlNode), "", iIndex));

		if (cxmlNode.attributeValue ("actionOpenid") != null)
		{
			m_nsstrActionID = rmResourcesManager.getStrAttributeValue (cxmlNode.attributeValue ("actionOpenid"), "", iIndex);
		}

		if (cxmlNode.attributeValue ("disabled") != null)
		{
			// Only the exact value "YES" disables the button; "yes" or any other value leaves it
			// enabled.
			if ("YES".equals (rmResourcesManager.getStrAttributeValue (cxmlNode.attributeValue ("disabled"), "", iIndex)))
			{
				//Disables the control
				m_uibButton.setEnabled (false);
			}
		}
		
		strAttribute = m_rmResourcesManager.getXMLNodeForAttribute ("alpha", cxmlNode);
		if (strAttribute != null)
		{
			//Sets the current alpha
			m_uibButton.setAlpha (Float.parseFloat (strAttribute) / 100.0f);
		}		

		if (cxmlNode.attributeValue ("hidden") != null)
		{
			if ("YES".equals (rmResourcesManager.getStrAttributeValue (cxmlNode.attributeValue ("hidden"), "", iIndex)))
			{
				//Hides the control
				m_uibButton.setVisibility (View.INVISIBLE);
			}
		}
		
		if (cxmlNode.attributeValue ("ellipsize") != null)
		{
			if ("MIDDLE".equals (rmResourcesManager.getStrAttributeValue (cxmlNode.attributeValue ("ellipsize"), "", iIndex)))
			{
				/* Sets the label to ellipsize */
				m_uibButton.setEllipsize (TextUtils.TruncateAt.MIDDLE);
				// Single-line mode is needed for middle ellipsizing to take effect.
				m_uibButton.setSingleLine ();
			}
		}
		
		strAttribute = m_rmResourcesManager.getXMLNodeForAttribute ("onActionPlaySound", cxmlNode);
		if (strAttribute != null)
		{
			m_nstrSoundFilePlayOnAction = strAttribute;
			// Turns off the system click sound, so only the asset sound plays on press.
			m_uibButton.setSoundEffectsEnabled (false);
		}
		
		strAttribute = m_rmResourcesManager.getXMLNodeForAttribute ("setBlackAndWhite", cxmlNode);
		if ((strAttribute != null) && ("YES".equals (strAttribute)))
		{
			setBlackAndWhite (true);
		}

		//Checks for the background color
		strAttribute = m_rmResourcesManager.getXMLNodeForAttribute ("backgroundColor", cxmlNode);
		if (strAttribute != null)
		{
			//Sets the backgound color for the button
			m_uibButton.setBackgroundColor (rmResourcesManager.getColorAttributeValue (strAttribute, iIndex));
		}
		
		//Sets the button callback
		m_uibButton.setOnClickListener (m_oclClickListener);
		
		//Sets the callback handler for touches on the button
		m_uibButton.setOnTouchListener (m_oclTouchListener); 
		
		//This skip the focus calling driven by the keyboard
		m_uibButton.setFocusable (false);
		
		//This removes any transformation of the text, such as forcing it to upper case
		m_uibButton.setTransformationMethod (null);
		
		return this;
	}

	
	/**
	 * This sets the current black and white status of the button
	 * 
	 * @param bSetBlackAndWhite Whether to apply a black and white filter
	 */
	public void setBlackAndWhite (boolean bSetBlackAndWhite)
	{
		//Check if the color filter needs to be applied
		if (true == bSetBlackAndWhite)
		{
			//Sets the color filter to black and white
			ColorFilter colorFilter = new ColorMatrixColorFilter (new float[] {
					0.33f, 0.33f, 0.33f, 0, 0,
					0.33f, 0.33f, 0.33f, 0, 0,
					0.33f, 0.33f, 0.33f, 0, 0,
					0, 0, 0, 1, 0}); //Luminance values
			
			// Each RGB output is the mean of the three inputs, and alpha is kept; e.g. (255, 0, 0)
			// becomes about (84, 84, 84). Requires the button to have a background.
			m_uibButton.getBackground ().setColorFilter (colorFilter);
		}
		else
		{
			//Clear the current filter
			m_uibButton.getBackground ().clearColorFilter ();
		}
	}
	
	/**
	 * This sets the selected status of the button
	 */
	public void setSelected (boolean bSelected)
	{
		m_bSelected = bSelected;
		
		if (true == bSelected)
		{
			// The background switches between resourceSelected and resource.
			// m_drNormalBackgroundImage follows, so the press tint acts on the current image.
			// m_bSelected changes even when the attribute is absent.
			if (m_cxmlNode.attributeValue ("resourceSelected") != null)
			{
				//Loads the image
				RImage drawable = m_rmResourcesManager.getImageAttributeValue (m_cxmlNode.attributeValue ("resourceSelected"), m_iWidgetIndex, null, null);
				// As in init, an image that can't be loaded leaves the background as it is.
				if (drawable != null)
				{
					m_drNormalBackgroundImage = drawable.getValue ();
					m_uibButton.setBackground (m_drNormalBackgroundImage);
				}
			}
		}
		else
		{

			if (m_cxmlNode.attributeValue ("resource") != null)
			{
				//Loads the image
				RImage drawable = m_rmResourcesManager.getImageAttributeValue (m_cxmlNode.attributeValue ("resource"), m_iWidgetIndex, null, null);
				if (drawable != null)
				{
					m_drNormalBackgroundImage = drawable.getValue ();
					m_uibButton.setBackground (m_drNormalBackgroundImage);
				}
			}
		}
	}
	
	
	/**
	 * This toggles the selection status
	 */
	public void toggleSelected ()
	{
		setSelected (!m_bSelected);
	}
	
	
	/**
	 * Checks if the button is selected
	 */
	public boolean isSelected ()
	{
		return m_bSelected;
	}
	
	//Generic callback procedure for the touch
	View.OnTouchListener m_oclTouchListener = new View.OnTouchListener ()
	{
	    @Override
	    public boolean onTouch (View v, MotionEvent event)
	    {
	        switch (event.getAction ())
	        {
	        case MotionEvent.ACTION_DOWN:
	        	//Checks if the sound is enabled in the options
	    		RNumber rnSoundIsEnabled = (RNumber) m_rmResourcesManager.getResource("[@RNSoundIsEnabled]");
	        	
        		// Sound plays only if a sound file is set, the sound option resource exists and
        		// its value is exactly 1.
        		if (m_nstrSoundFilePlayOnAction != null)
        			if (rnSoundIsEnabled != null)
        				if (1 == rnSoundIsEnabled.getValue())
        				{
        					try
					        {
						        // The player is created and prepared on the first press and then
						        // reused. A later start() replays a finished sound and does
						        // nothing while it is still playing.
						        if (m_mpSoundPlayer == null)
						        {
	        				    	AssetFileDescriptor afd = m_cCore.m_Activity.getAssets().openFd(m_nstrSoundFilePlayOnAction);

	        				    	m_mpSoundPlayer = new MediaPlayer ();
	        				    	m_mpSoundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	        				    	afd.close();
						        	m_mpSoundPlayer.prepare ();
						        	
							        m_mpSoundPlayer.start();
						        }
						        else
						        {
						        	m_mpSoundPlayer.start ();
						        }
					        }
					        catch (IOException e)
					        {
						        e.printStackTrace ();
					        }
        				}

	        		// Set the click event color filter
	    		    ColorFilter filter = new LightingColorFilter(0xCCCCCCCC, 0x00000000);
	        		// Multiplies each colour channel by 0xCC/255, about 0.8, and adds nothing;
	        		// e.g. a channel at 255 becomes 204. This darkens the background while
	        		// pressed.
	        		if (m_drNormalBackgroundImage != null)
	        		{
	        			//Sets the lighting filter
	        			m_drNormalBackgroundImage.setColorFilter (filter);
	        			m_uibButton.setBackground (m_drNormalBackgroundImage);
	        		}
	        		break;

	        	case MotionEvent.ACTION_UP:
	        	// Cancel also clears the tint, so a touch that leaves the button does not keep it
	        	// darkened.
	        	case MotionEvent.ACTION_CANCEL:
	        		if (m_drNormalBackgroundImage != null)
	        		{
	        			//Clear the current filter
	        			m_drNormalBackgroundImage.setColorFilter(null);
	        			m_uibButton.setBackground (m_drNormalBackgroundImage);
	        		}
	        		break;
	        }
	        
	        // Returns false so the event is not consumed and the click listener still fires.
	        return false;
	    }
	};


	/**
	 * Callback selector for the button click
	 */
	View.OnClickListener m_oclClickListener = new View.OnClickListener ()
	{
		@Override
		public void onClick (View view)
		{
			//Checks for the detection of a touch only when something is not driving user interaction disable (like an alert, a loading)
			if (true == m_cCore.isUserInteractionEnabled())
			{
				//Sends the tracking details if the button has a tracking id and a tracker is available
				if ((m_rmResourcesManager.getXMLNodeForAttribute ("google_track_on_actionID", m_cxmlNode) != null) && (m_cCore.getTrackObject () != null))
				{
					// The language resource is sent along with the tracking ID.
					RStringLocalized rslLanguage = (RStringLocalized) m_rmResourcesManager.getResource ("[@IDRSLLanguage]");
					m_cCore.getTrackObject ().sendTrackDetails (m_rmResourcesManager.getXMLNodeForAttribute ("google_track_on_actionID", m_cxmlNode), rslLanguage);
				}
				
				//Sends the action to the callback handler for loading with the corresponding id
				if (m_nsstrActionID != null)
					sendCallbackEvent (m_nsstrActionID, m_iWidgetIndex);
				else
					sendCallbackEvent (m_nsstrID, m_iWidgetIndex);
			}
		}
	};

	
	/**
	 * Returns the name of the Class
	 */
	@Override
	public String getClassName ()
	{
		return "WUIButton";
	}
	
	
	/**
	 * This function add the widget as child of the parent one
	 * according to the specific widget characteristics
	 */
	@Override
	public void addAsChild (IWidget parentWidget)
	{
		super.addAsChild (parentWidget);
		
		if (parentWidget.getClassName ().equals ("WUIView"))
		{
			m_uibButton.setLayoutParams (HWidget.parseRelativeLayoutParams (m_cxmlNode, m_cCore, m_iwParentWidget));
			
			//It adds the Button to the View
			WUIView tvContainerView = (WUIView) parentWidget;
			
			RelativeLayout rlLayout = tvContainerView.getView ();
			rlLayout.addView (m_uibButton);
		}

		if (parentWidget.getClassName ().equals ("WLinearLayout"))
		{
			setLinearLayoutFrame ();
			
			WLinearLayout tvContainerView = (WLinearLayout) parentWidget;

			LinearLayout rlLayout = tvContainerView.getView ();
			rlLayout.addView (m_uibButton);
		}
		
		// The cell attaches the view itself through addSubItem.
		if (parentWidget.getClassName ().equals ("WUITableViewCell"))
		{
			m_uibButton.setLayoutParams (HWidget.parseRelativeLayoutParams (m_cxmlNode, m_cCore, m_iwParentWidget));

			((WUITableViewCell) parentWidget).addSubItem (this);
		}
		
		// Layout params here are parsed without the parent widget, as for tab controller pages.
		if (parentWidget.getClassName ().equals ("WUINCPRightButtonsList"))
		{
			m_uibButton.setLayoutParams (HWidget.parseRelativeLayoutParams (m_cxmlNode, m_cCore));
			
			((WUINCPRightButtonsList) parentWidget).addSubItem (this);
		}

		if (parentWidget.getClassName ().equals ("WUINavigationControllerPage"))
		{
			m_uibButton.setLayoutParams (HWidget.parseRelativeLayoutParams (m_cxmlNode, m_cCore, m_iwParentWidget));

			RelativeLayout rl = ((WUINavigationControllerPage) parentWidget).getView ();
			rl.addView (m_uibButton);
		}

		if (parentWidget.getClassName ().equals ("WUIViewScrollerPage"))
		{
			//Forces the alignment to be on the top of the panel
			android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams (m_iWidth, m_iHeight);
			// Size and margins come from the fields instead of the XML node; the bottom margin is
			// always 0.
			lp.setMargins (m_iLeftMargin, m_iTopMargin, m_iRightMargin, 0);
			m_uibButton.setLayoutParams (lp);

			((WUIViewScrollerPage) parentWidget).getScrollPageView ().addView (m_uibButton);
		}
		
		if (parentWidget.getClassName ().equals ("WUITabControllerPage"))
		{
			m_uibButton.setLayoutParams (HWidget.parseRelativeLayoutParams (m_cxmlNode, m_cCore));

			WUITabControllerPage tvContainerView = (WUITabControllerPage) parentWidget;

			RelativeLayout rlLayout = tvContainerView.getView ();
			rlLayout.addView (m_uibButton);
		}
	}
	
	
	/**
	 * This add an image to the button
	 */
	public void loadImage (String nsstrImage, int iIndex)
	{
		/* Load the image resources */
		RImage m_riImage = m_rmResourcesManager.getImageAttributeValue (nsstrImage, iIndex, null, null);
		
		/* Store another reference to the image to be used in conjunction with the selected state */
		m_drNormalBackgroundImage = m_riImage.getValue ();
		m_uibButton.setBackground (m_drNormalBackgroundImage);
	}

	
	/**
	 * This changes the current display resource at runtime. No control is performed
	 * to check if the resource exists
	 * 
	 * @param nsstrResource The XML string to load as resource image
	 * 
	 */
	public void setDisplayResource (String nsstrResource)
	{
		/* Load the image resources */
		RImage m_riImage = m_rmResourcesManager.getImageAttributeValue (nsstrResource, m_iWidgetIndex, null, null);
		
		/* Store another reference to the image to be used in conjunction with the selected state */
		m_drNormalBackgroundImage = m_riImage.getValue ();
		m_uibButton.setBackground (m_drNormalBackgroundImage);
	}
	
	/**
	 * This function sets the frame when the button is inside a linearLayout
	 */
	public void setLinearLayoutFrame ()
	{
		//Forces the alignment to be on the top of the panel
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams (m_iWidth, m_iHeight);
		lp.setMargins (m_iLeftMargin, m_iTopMargin, m_iRightMargin, 0);
		
	    // The null check comes first, and only the exact value "YES" centres the button.
	    if ((m_cxmlNode.attributeValue ("android_centerHorizontal") != null) && (m_cxmlNode.attributeValue ("android_centerHorizontal").equals ("YES")))
	    {	  
            //Centres the button horizontally in the layout
            lp.gravity = Gravity.CENTER_HORIZONTAL;
        }
		
	    m_uibButton.setLayoutParams (lp);
	}
	
	
	/**
	 * This function sets the button id for the call back function
	 * 
	 * @param nsstrActionID The identifier sent to the callback handler
	 * 
	 */
	public void setActionID (String nsstrActionID)
	{
		m_nsstrActionID = nsstrActionID;
	}

	
	/**
	 * This gets the action id sent to the callback handler
	 */
	public String getActionID ()
	{
		return m_nsstrActionID;
	}
	
	/**
	 * Sets the title of the button
	 */
	public void setTitle (String strTitle)
	{
		m_uibButton.setText (strTitle);
	}
	
	
	/**
	 * Get the native button widget
	 */
	public Button getButton ()
	{
		return m_uibButton;
	}
}
