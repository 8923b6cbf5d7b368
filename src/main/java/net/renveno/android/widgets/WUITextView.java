/*
 * Shows a read-only, scrollable text label built from an XML widget node. initWithXMLNode puts a
 * TextView inside a ScrollView, gives the scroll view the node's relative layout params, and
 * styles the label with padding from the position attributes, font, line spacing, resource text
 * and clickable links. addAsChild then attaches the ScrollView, not the TextView, to the parent
 * layout and clears the padding for three of its four parent kinds. setText and getLabel need init
 * to have run first.
 */
package net.renveno.android.widgets;

import android.graphics.Typeface;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RFont;

import org.dom4j.Element;

//////////////////////////////////////////////////////////////////////////////////////////////
// Klasse: User Interface - UILabel (WUITextView)
// 
// Beschreibung:
// 	- TextLabel dient zur Anzeige von Beschriftungen	
//
///////////////////////////////////////////////////////////////////////////////////////////////

public class WUITextView extends IWidget {

	// PROPERTIES
	protected TextView m_uilLabel;
	protected ScrollView m_uiScrollView = null;
	int m_iLeftMargin = 0;
	int m_iTopMargin = 0;

	@Override
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore) {
		// Superklasse aufrufen
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);

		RFont cfFont = null;

		// m_uilLabel erzeugen
		m_uilLabel = new TextView(ccCore.getMainContext());
		m_uiScrollView = new ScrollView(ccCore.getMainContext());
		// The scroll view carries the node's size and position, and the label inside it uses
		// wrap_content in both directions.
		m_uiScrollView.setLayoutParams(HWidget.parseRelativeLayoutParams(cxmlNode, ccCore));

		// positionX and positionY must be present and numeric or parseInt throws. These locals,
		// not the fields of the same names, feed the padding below, e.g. positionY 10 at scale 2.0
		// gives 20 px.
		int m_iTopMargin = (int) (Integer.parseInt(cxmlNode.attributeValue("positionY")) * m_cCore.m_fDensityScale);
		int m_iLeftMargin = (int) (Integer.parseInt(cxmlNode.attributeValue("positionX")) * m_cCore.m_fDensityScale);

		if (cxmlNode.attributeValue("width") != null && !cxmlNode.attributeValue("width").equals("wrap_content")) {
			int m_iRightMargin = (int) ((Integer.parseInt(cxmlNode.attributeValue("width")) + m_iLeftMargin) * m_cCore.m_fDensityScale);
		}

		if (cxmlNode.attributeValue("height") != null && !cxmlNode.attributeValue("height").equals("wrap_content")) {
			int m_iBottomMargin = (int) ((Integer.parseInt(cxmlNode.attributeValue("height")) + m_iTopMargin) * m_cCore.m_fDensityScale);
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		m_uilLabel.setLayoutParams(lp);
		// This position padding stays only when the parent is a WLinearLayout; the other three
		// parent kinds reset it to zero in addAsChild.
		m_uilLabel.setPadding(m_iLeftMargin, m_iTopMargin, 0, 0);
		m_uiScrollView.addView(m_uilLabel);
		if (cxmlNode.attributeValue("color") != null && rmResourcesManager != null)
			m_uilLabel.setTextColor(rmResourcesManager.getColorAttributeValue(cxmlNode.attributeValue("color"), iIndex));

		if (cxmlNode.attributeValue("font") != null && rmResourcesManager != null)
			cfFont = rmResourcesManager.getFontAttributeValue(cxmlNode.attributeValue("font"));

		if (cfFont == null) {
			// keine Schrift angegeben, Standardschrift verwenden
			m_uilLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 * m_cCore.m_fDensityScale));
			m_uilLabel.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		} else {
			// Resource font sizes are scaled by density and set in pixels, with the low-res size
			// used up to scale 1.5, e.g. size 16 at scale 2.0 gives 32 px and low-res 14 at scale
			// 1.5 gives 21 px.
			float fFontSize = (cfFont.getSize() * m_cCore.m_fDensityScale);

			if (m_cCore.m_fDensityScale <= 1.5f)
				fFontSize = cfFont.getLowResSize() * m_cCore.m_fDensityScale;

			m_uilLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, fFontSize);
			if (cfFont.getFontName() != null) {
				Typeface typeFace = Typeface.createFromAsset(m_cCore.m_Activity.getAssets(), cfFont.getFontName());
				m_uilLabel.setTypeface(typeFace);
			} else {
				m_uilLabel.setTypeface(Typeface.DEFAULT, cfFont.getType());
			}
		}

		m_uilLabel.setLineSpacing(0, 1.8f);
		
		// "No Label Text" is passed to the resource manager as the fallback for a missing text
		// attribute.
		m_uilLabel.setText(rmResourcesManager.getStrAttributeValue(rmResourcesManager.getXMLNodeForAttribute("text", cxmlNode), "No Label Text", iIndex));
		// Linkify marks URLs, email addresses, phone numbers and map addresses in the current
		// text, so it runs after setText; text set later through setText is not linked again.
		Linkify.addLinks(m_uilLabel, Linkify.ALL);
		return this;
	}

	/**
	 * Liefert den Namen der Klasse als String zurueck.<br>
	 * @return Name der Klasse als String
	 */
	@Override
	public String getClassName() {
		return "WUITextView";
	}

	/**
	 * Fuegt dieses Label dem aktuellen UIView hinzu<br>
	 * @param parentWidget ParentWidget
	 */
	@Override
	public void addAsChild(IWidget parentWidget) {
		super.addAsChild(parentWidget);
		if (parentWidget.getClassName().equals("WUIView")) {
			// dem aktuellen RelativeLayout Hinzufuegen
			m_uilLabel.setPadding(0, 0, 0, 0);
			RelativeLayout rlLayout = ((WUIView) parentWidget).getView();
			rlLayout.addView(m_uiScrollView);
		}
		
       // A WLinearLayout parent receives the scroll view with the label's position padding still
       // in place.
       if(parentWidget.getClassName().equals("WLinearLayout")) {
			//dem aktuellen LinearLayout Hinzufuegen
    	        LinearLayout rlLayout = ((WLinearLayout) parentWidget).getView();
			rlLayout.addView(m_uiScrollView);
		} 

		if (parentWidget.getClassName().equals("WUITableViewCell")) {
			m_uilLabel.setPadding(0, 0, 0, 0);
			((WUITableViewCell) parentWidget).addSubItem(this);
		}

		if (parentWidget.getClassName().equals("WUINavigationControllerPage")) {
			m_uilLabel.setPadding(0, 0, 0, 0);
			// dem aktuellen NavigationControllerPage Hinzufuegen
			RelativeLayout rl = ((WUINavigationControllerPage) parentWidget).getView();
			rl.addView(m_uiScrollView);
		}
	}

	/**
	 * Setzt Text
	 * 
	 * @param strTitle
	 */
	public void setText(String strTitle) {
		m_uilLabel.setText(strTitle);
	}

	/**
	 * Returns the wrapping ScrollView rather than the TextView, because that is the view placed in
	 * the parent layout.
	 */
	public ScrollView getLabel() {
		return m_uiScrollView;
	}

}
