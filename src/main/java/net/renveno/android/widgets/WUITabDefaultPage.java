package net.renveno.android.widgets;

import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

/**
 * This class represents the default page of a TabController. Its view is
 * added to the page area of the parent TabController without a tab bar entry.
 */
public class WUITabDefaultPage extends IWidget {
	RelativeLayout m_rlView = null;

	/**
	 * Here is the actual initialization of the object done.
	 */
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore) {
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);

		m_rlView = new RelativeLayout(ccCore.getMainContext());
		// Sized to its content, unlike tab pages, which fill the page area.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = 0;
		lp.leftMargin = 0;
		m_rlView.setLayoutParams(lp);
		// Unlike tab pages, children are built right away, because setCurrentTab never selects
		// this page.
		addChilds();
		return this;
	}

	/**
	 * Add all children of the XML item to the current widget object
	 */
	void addChilds() {
		// Add the sub items of the widgets
		List<Element> list = m_cxmlNode.elements();
		for (int i = 0; i < list.size(); i++) {
			Element show = list.get(i);
			IWidget iwChild = m_cCore.createFromXMLNode(show, m_iWidgetIndex);
			if (iwChild != null) {
				iwChild.addAsChild(this);
				m_nsmaChildWidgets.add(iwChild);
			}
		}
	}

	/**
	 * Return class name of the current object.
	 */
	public String getClassName() {
		return "WUITabDefaultPage";
	}

	/**
	 * Add the current WUITabDefaultPage to the parent TabController.
	 */
	public void addAsChild(IWidget cwParentWidget) {
		super.addAsChild(cwParentWidget);
		// Registering sets the controller's selection to -1, so if this arrives before the tab
		// pages, none is auto-selected.
		if (cwParentWidget.getClassName().equals("WUITabController")) {
			((WUITabController) cwParentWidget).addSubItem(this);
		}
	}

	/**
	 * This function return the view of the default page.
	 */
	public RelativeLayout getView() {
		return m_rlView;
	}

	public void addSubItem(IWidget cwWidgetObject) {
		// Do nothing set for now
	}
}
