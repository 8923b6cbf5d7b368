/*
 * Builds a right-aligned button from an XML node and reports its taps to the widget framework.
 * initWithXMLNode reads position, size, background, text colour, font, visibility, action ID and
 * title. btnOnClick sends the action ID, or the widget ID when none is set, as a callback event.
 * addAsChild registers the button only with navigation-controller pages. setDisplayResource swaps
 * the background later and needs initWithXMLNode to have created the button first.
 */
package net.renveno.android.widgets;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RFont;
import net.renveno.android.resources.RImage;

import org.dom4j.Element;

public class WUINCPRightButton extends IWidget
{
	protected Button m_uibButton;
	protected int m_iWidth;
	protected int m_iHeight;
	protected int m_iLeftMargin;
	protected int m_iTopMargin;
	protected String m_nsstrActionID = null;
	/**
	 * Holds the last background set through setDisplayResource; initWithXMLNode leaves it null.
	 */
	protected Drawable m_drNormalBackgroundImage = null;


	public WUINCPRightButton()
	{
	}

	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore)
	{
		RFont                cfFont  = null;

		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);

		// Positions are density-scaled and truncated, so positionX "20" at scale 1.5 gives 30;
		// they are stored, but no layout in this class reads them.
		m_iTopMargin = (int)(Integer.parseInt(cxmlNode.attributeValue("positionY"))*m_cCore.m_fDensityScale);
		m_iLeftMargin = (int)(Integer.parseInt(cxmlNode.attributeValue("positionX"))*m_cCore.m_fDensityScale);

		// Size attributes accept "wrap_content" or a number scaled like the positions; a missing
		// one leaves the field at 0.
		if (cxmlNode.attributeValue("width") != null)
		{
			if (cxmlNode.attributeValue("width").equals("wrap_content") )
			{
				m_iWidth=RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			else
			{
				m_iWidth = (int)(Integer.parseInt(cxmlNode.attributeValue("width"))*m_cCore.m_fDensityScale);
			}
		}

		if (cxmlNode.attributeValue("height") != null)
		{
			if (cxmlNode.attributeValue("height").equals("wrap_content") )
			{
				m_iHeight=RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			else
			{
				m_iHeight = (int)(Integer.parseInt(cxmlNode.attributeValue("height"))*m_cCore.m_fDensityScale);
			}
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(m_iWidth, m_iHeight);

	    // The button is pinned to the parent's right edge, centred vertically, with a
	    // density-scaled right margin of 5.
	    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    lp.addRule(RelativeLayout.CENTER_VERTICAL);
	    lp.setMargins(0, 0, (int)(5 * m_cCore.m_fDensityScale), 0);
	    
	    m_uibButton = new Button(ccCore.getMainContext());
	    m_uibButton.setLayoutParams(lp);
		m_uibButton.setPadding(0, 0, 0, 0);
		
		// The background comes from the node's resource attribute node; a null image leaves the
		// default button background.
		if (m_rmResourcesManager.getXMLNodeForAttribute("resource",  cxmlNode) != null)
		{
			
			RImage drawable = rmResourcesManager.getImageAttributeValue(m_rmResourcesManager.getXMLNodeForAttribute("resource",  cxmlNode), iIndex, null, null);
			
			if (drawable != null)
				m_uibButton.setBackgroundDrawable(drawable.getValue());
		}
		
		if (cxmlNode.attributeValue("textColor") != null)
		{
			if (rmResourcesManager != null)
			{
				m_uibButton.setTextColor(rmResourcesManager.getColorAttributeValue(cxmlNode.attributeValue("textColor"), iIndex));
			}
		}
		
		if (cxmlNode.attributeValue("font") != null)
		{
			if (rmResourcesManager != null)
				cfFont = rmResourcesManager.getFontAttributeValue(cxmlNode.attributeValue("font"));
		}

		m_cCore.getMainContext().getResources().getDisplayMetrics() ;

		if (cfFont == null)
		{
			// Without a font the text is 18 scaled pixels; a font's size goes through the overload
			// that takes scaled pixels and is not density-multiplied.
			m_uibButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 * m_cCore.m_fDensityScale));
			m_uibButton.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		}
		else
		{
			m_uibButton.setTextSize(cfFont.getSize());
			m_uibButton.setTypeface(Typeface.DEFAULT, cfFont.getType());
			// A named font from the app assets overrides the style set just above.
			if (cfFont.getFontName() != null)
			{
				  // Get the typeface
				Typeface typeFace = Typeface.createFromAsset(m_cCore.m_Activity.getAssets(), cfFont.getFontName());
				m_uibButton.setTypeface(typeFace);
			}
			else
			{
				m_uibButton.setTypeface(Typeface.DEFAULT, cfFont.getType());
			}
		}

		if (cxmlNode.attributeValue("hidden") != null)
		{
			// Only a resolved value of exactly "YES" hides the button; INVISIBLE keeps its space
			// in the layout.
			if ("YES".equals(rmResourcesManager.getStrAttributeValue(cxmlNode.attributeValue("hidden"), "", iIndex))) 
			{
				m_uibButton.setVisibility(View.INVISIBLE);
			}
		}

        if (cxmlNode.attributeValue("actionOpenid") != null)
        {
			m_nsstrActionID = rmResourcesManager.getStrAttributeValue(cxmlNode.attributeValue("actionOpenid"), "", iIndex);
        }

		m_uibButton.setOnClickListener(btnOnClick);
		
		// The title is resolved last, from the title node under m_cxmlNode, which the base
		// initialiser sets.
		m_uibButton.setText(rmResourcesManager.getStrAttributeValue(m_rmResourcesManager.getXMLNodeForAttribute("title",  m_cxmlNode), "", iIndex));


		return this;
	}

	public String getClassName()
	{
		return "WUINCPRightButton";
	}

    private View.OnClickListener btnOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
			// Taps are ignored while user interaction is disabled in the core; otherwise the
			// action ID wins over the widget ID.
			if (true == m_cCore.isUserInteractionEnabled())
			{
				if (m_nsstrActionID != null)
				{
					sendCallbackEvent(m_nsstrActionID, m_iWidgetIndex);
				}
				else
				{
					sendCallbackEvent(m_nsstrID, m_iWidgetIndex);
				}
			}
        }
    };

	public void addAsChild(IWidget parentWidget)
	{
		super.addAsChild(parentWidget);

		// Only a navigation-controller page parent gets the button as a sub-item; any other parent
		// gets just the base class handling.
		if (parentWidget.getClassName().equals("WUINavigationControllerPage"))
		{
			((WUINavigationControllerPage)parentWidget).addSubItem(this);
		}
	}

	public void setDisplayResource(String nsstrResource)
	{
		// The resource is resolved with the widget index given at initialisation, and the image is
		// kept in the field as well as set as the background.
		RImage riImage = m_rmResourcesManager.getImageAttributeValue(nsstrResource, m_iWidgetIndex, null, null);
		m_drNormalBackgroundImage = riImage.getValue();

		m_uibButton.setBackgroundDrawable(m_drNormalBackgroundImage);
	}

	public Button getButton()
	{
		return m_uibButton;
	}
}
