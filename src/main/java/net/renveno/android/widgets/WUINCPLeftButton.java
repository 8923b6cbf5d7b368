/*
 * Builds a left-aligned button from an XML node and reports its taps to the widget framework.
 * initWithXMLNode reads position, size, font, title, text colour, background and action ID from
 * the node and the resource manager. btnOnClick sends the action ID, or the widget ID when none is
 * set, as a callback event. addAsChild then places the button according to the parent widget's
 * class name. initWithXMLNode must run before addAsChild, since it creates the button that
 * addAsChild attaches.
 */
package net.renveno.android.widgets;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RFont;
import net.renveno.android.resources.RImage;

import org.dom4j.Element;

public class WUINCPLeftButton extends IWidget
{
	protected Button m_uibButton;
	/**
	 * Pixel sizes after density scaling, or WRAP_CONTENT; each stays 0 when the node lacks that
	 * attribute.
	 */
	protected int m_iWidth;
	protected int m_iHeight;
	/**
	 * Margins taken from positionX and positionY, used only when the parent is a linear layout.
	 */
	protected int m_iLeftMargin;
	protected int m_iTopMargin;
	protected String m_nsstrActionID = null;


	public WUINCPLeftButton()
	{
	}

	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore)
	{
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);
		RFont                cfFont  = null;

		m_uibButton = new Button(ccCore.getMainContext());
		// Positions are density-scaled and truncated: positionY "10" at scale 1.5 gives 15. A
		// missing or non-numeric attribute makes Integer.parseInt throw.
		m_iTopMargin = (int)(Integer.parseInt(cxmlNode.attributeValue("positionY"))*m_cCore.m_fDensityScale);
		m_iLeftMargin = (int)(Integer.parseInt(cxmlNode.attributeValue("positionX"))*m_cCore.m_fDensityScale);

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

		// These relative-layout parameters pin the button to the parent's left edge, centred
		// vertically, with a density-scaled left margin of 5; positionX and positionY are not used
		// here.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(m_iWidth, m_iHeight);

	    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    lp.addRule(RelativeLayout.CENTER_VERTICAL);
	    lp.setMargins((int)(5 * m_cCore.m_fDensityScale), 0, 0, 0);

	    m_uibButton.setLayoutParams(lp);

		if (cxmlNode.attributeValue("font") != null)
		{
			if (rmResourcesManager != null)
				cfFont = rmResourcesManager.getFontAttributeValue(cxmlNode.attributeValue("font"));
		}


		if (cfFont == null)
		{
			// Without a font the text is 18 scaled pixels, for example 27 px at scale 1.5.
			m_uibButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 * m_cCore.m_fDensityScale));
			m_uibButton.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		}
		else
		{
			// This setTextSize overload takes scaled pixels, so the font size is not multiplied by
			// the density scale the way the default size above is.
			m_uibButton.setTextSize(cfFont.getSize());
			m_uibButton.setTypeface(Typeface.DEFAULT, cfFont.getType());
			// A named font is loaded from the app's assets and replaces the style-only typeface
			// set just before it.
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

		// The title node is looked up under m_cxmlNode, the node stored by the base class
		// initialiser, so that call must come first.
		m_uibButton.setText(rmResourcesManager.getStrAttributeValue(m_rmResourcesManager.getXMLNodeForAttribute("title", m_cxmlNode), "", iIndex));

		if (cxmlNode.attributeValue("textColor") != null)
		{
			if (rmResourcesManager != null)
			{
				m_uibButton.setTextColor(rmResourcesManager.getColorAttributeValue(cxmlNode.attributeValue("textColor"), iIndex));
			}
		}

		if (cxmlNode.attributeValue("resource") != null)
		{
			RImage drawable = rmResourcesManager.getImageAttributeValue(cxmlNode.attributeValue("resource"), iIndex, null, null);
			m_uibButton.setBackgroundDrawable(drawable.getValue());
		}

		m_uibButton.setOnClickListener(btnOnClick);
		m_uibButton.setPadding(0, 0, 0, 0);

        if (cxmlNode.attributeValue("actionOpenid") != null)
        {
			m_nsstrActionID = rmResourcesManager.getStrAttributeValue(cxmlNode.attributeValue("actionOpenid"), "", iIndex);
        }

		return this;
	}

	public String getClassName()
	{
		return "WUINCPLeftButton";
	}

    /**
     * Created as a field, so it already exists when initWithXMLNode attaches it.
     */
    private View.OnClickListener btnOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
			// Taps are dropped while the core has user interaction disabled.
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

		// Add the widgets attributes to the workspace
		if (parentWidget.getClassName().equals("WUIView"))
		{
			// A WUIView parent takes the button directly, keeping the relative-layout parameters
			// from initWithXMLNode.
			RelativeLayout rlLayout = ((WUIView)parentWidget).getView();
			rlLayout.addView(m_uibButton);
		}


        if (parentWidget.getClassName().equals("WLinearLayout"))
        {
            // A linear-layout parent replaces those parameters with linear ones that keep the size
            // and use positionX and positionY as left and top margins.
            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(m_iWidth, m_iHeight);
            lp.setMargins(m_iLeftMargin, m_iTopMargin, 0, 0);
            
            m_uibButton.setLayoutParams(lp);
            
            LinearLayout llLayout = ((WLinearLayout)parentWidget).getView();
            llLayout.addView(m_uibButton);
        }


		// Table cells and navigation pages register the button as a sub-item instead of having the
		// view added here; a parent matching none of these names gets only the base class
		// handling.
		if (parentWidget.getClassName().equals("WUITableViewCell"))
		{
			((WUITableViewCell)parentWidget).addSubItem(this);
		}

		if (parentWidget.getClassName().equals("WUINavigationControllerPage"))
		{
			((WUINavigationControllerPage)parentWidget).addSubItem(this);
		}
	}

	public Button getButton()
	{
		return m_uibButton;
	}
}
