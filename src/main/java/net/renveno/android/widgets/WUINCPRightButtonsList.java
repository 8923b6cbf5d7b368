/*
 * Builds a horizontal LinearLayout that sits at the right edge of its RelativeLayout parent,
 * centred vertically, and fills it with button views created from this widget's XML child
 * elements. The core turns each child element into a widget, and that widget attaches itself back
 * here. When this list is attached to a WUINavigationControllerPage, it registers itself with that
 * page through addSubItem.
 */
package net.renveno.android.widgets;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUINCPRightButtonsList extends IWidget {

	LinearLayout m_uivView = null;

	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore) {
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);
		m_uivView = new LinearLayout(ccCore.getMainContext());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		// The right margin scales with screen density, so a density scale of 2.0 gives 10 pixels.
		lp.setMargins(0, 0, (int) (5 * m_cCore.m_fDensityScale), 0);
		m_uivView.setLayoutParams(lp);
		addChilds();
		return this;
	}

	public String getClassName() {
		return "WUINCPRightButtonsList";
	}

	void addChilds() {
		List<?> list = m_cxmlNode.elements();
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element) list.get(i);
			// Elements the core cannot turn into a widget come back as null and are skipped.
			IWidget iwChild = m_cCore.createFromXMLNode(element, m_iWidgetIndex);
			if (iwChild != null) {
				iwChild.addAsChild(this);
				m_nsmaChildWidgets.add(iwChild);
			}
		}
	}

	public void addAsChild(IWidget parentWidget) {
		super.addAsChild(parentWidget);
		if (parentWidget.getClassName().equals("WUINavigationControllerPage")) {
			((WUINavigationControllerPage) parentWidget).addSubItem(this);
		}
	}

	public void addSubItem(IWidget parentWidget) {
		if (parentWidget.getClassName().equals("WUIButton")) {
			WUIButton bButton = (WUIButton) parentWidget;
			// Inserting at index 0 reverses the order: buttons added as A then B appear left to
			// right as B, A.
			m_uivView.addView(bButton.getButton(), 0);
		}
	}

	public LinearLayout getButtonsList() {
		return m_uivView;
	}

}
