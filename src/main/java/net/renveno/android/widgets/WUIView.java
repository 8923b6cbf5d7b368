/*
 * Builds a white RelativeLayout container from an XML node, applies background colour, alpha,
 * clickability and hidden state, then creates each child element as a widget parented to this one.
 * Each child attaches its own view through addAsChild, and this widget does the same toward its
 * parent by matching the parent's class name. With loadContentWhenMadeVisible set to YES, child
 * creation waits until setVisibility is first called with VISIBLE; the two boolean flags make that
 * load happen once.
 */
package net.renveno.android.widgets;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUIView extends IWidget {
	
	protected RelativeLayout m_uivView = null;
	
	/**
	 * True when children must wait for the first setVisibility(View.VISIBLE) instead of being
	 * built during initialisation.
	 */
	protected boolean m_bLoadContentWhenMadeVisible = false;
	protected boolean m_bContentIsLoaded = false;
	
	@Override
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore, IWidget iwParentWidget) {
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget);
		
		m_uivView = new RelativeLayout(ccCore.getMainContext());
		// White is the default and is replaced below only when a backgroundColor attribute exists
		// and a resource manager was passed.
		m_uivView.setBackgroundColor(Color.WHITE);
		updateViewLayout();

		if(cxmlNode.attributeValue("backgroundColor")!=null) {
			if(rmResourcesManager!=null) {
				m_uivView.setBackgroundColor(rmResourcesManager.getColorAttributeValue(cxmlNode.attributeValue("backgroundColor"), iIndex));
			}
		}
   
		String strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("alpha", cxmlNode);
		if(strAttribute!=null) {
			// The attribute is a percentage, so "50" becomes an alpha of 0.5.
			m_uivView.setAlpha(Float.parseFloat(strAttribute)/100);
		}

		strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("isViewClickable", cxmlNode);
		if("YES".equals(strAttribute)) {
			m_uivView.setClickable(true);
		}
		
		if(cxmlNode.attributeValue("hidden")!=null) {
			if(cxmlNode.attributeValue("hidden").equals("YES")) {
				// INVISIBLE hides the view but keeps its space in the layout, unlike GONE.
				m_uivView.setVisibility(View.INVISIBLE);
			}
		}
		
		strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("loadContentWhenMadeVisible", cxmlNode);
		if("YES".equals(strAttribute)) {
			m_bLoadContentWhenMadeVisible = true;
		}
		
		// When loading is deferred, m_bContentIsLoaded stays false until setVisibility triggers
		// addChilds.
		if(m_bLoadContentWhenMadeVisible==false) {
			addChilds();
		}
		
		return this;
	}
  
	@Override
	public String getClassName() {
		return "WUIView";
	}

	protected void addChilds() {
		List<Element> list = m_cxmlNode.elements();
		for(int i=0; i<list.size(); i++) {
			Element show = list.get(i);
			
			IWidget iwChild = m_cCore.createFromXMLNode(show, m_iWidgetIndex, this);
			addChildWidget(iwChild);
		}
		// Setting this stops setVisibility from building the children a second time.
		m_bContentIsLoaded = true;
	}
	
	public void addChildWidget(IWidget iwChild) {
		if(iwChild!=null) {
			// Null results from the factory are skipped; the child attaches its view before it is
			// recorded in the child list.
			iwChild.addAsChild(this);
			m_nsmaChildWidgets.add(iwChild);
		}
	}
	
	@Override
	public void addAsChild(IWidget parentWidget) {
		super.addAsChild(parentWidget);
   
		// The parent is matched by its class name string; a parent matching none of these names
		// leaves this view unattached.
		if(parentWidget.getClassName().equals("WUINavigationControllerPage")) {
			RelativeLayout rl = ((WUINavigationControllerPage)parentWidget).getView();
			rl.addView(m_uivView);
		}
   
		if(parentWidget.getClassName().equals("WLinearLayout")) {
			// Inside a linear parent the relative params set at init are replaced by linear ones
			// before the view is added.
			m_uivView.setLayoutParams(HWidget.parseLinearLayoutParams(m_cxmlNode, m_cCore));
			LinearLayout rlLayout = ((WLinearLayout)parentWidget).getView();
			rlLayout.addView(m_uivView);
		}
   
		if(parentWidget.getClassName().equals("WUITabControllerPage")) {
			RelativeLayout rlLayout = ((WUITabControllerPage)parentWidget).getView();
			rlLayout.addView(m_uivView);
		}
   
		// A table cell is handed this widget to place itself instead of receiving the view
		// directly.
		if(parentWidget.getClassName().equals("WUITableViewCell")) {
			((WUITableViewCell)parentWidget).addSubItem(this);
		}
		
		if(parentWidget.getClassName().equals("WUIView")) {
			RelativeLayout rlLayout = ((WUIView)parentWidget).getView();
			rlLayout.addView(m_uivView);
		}
	}
	
	public RelativeLayout getView() {
		return m_uivView;
	}
	
	@Override
	public void didRotateToInterfaceOrientation(int iToInterfaceOrientation) {
		// Layout params are recomputed for the new orientation before the base implementation is
		// called.
		updateViewLayout();
		
		super.didRotateToInterfaceOrientation(iToInterfaceOrientation);
	}
	
	public void updateViewLayout() {
		// Inside a WLinearLayout the view keeps linear params, as addAsChild gave it.
		if(m_iwParentWidget!=null && m_iwParentWidget.getClassName().equals("WLinearLayout")) {
			m_uivView.setLayoutParams(HWidget.parseLinearLayoutParams(m_cxmlNode, m_cCore));
		} else {
			m_uivView.setLayoutParams(HWidget.parseRelativeLayoutParams(m_cxmlNode, m_cCore, m_iwParentWidget));
		}
	}
	
	public void setVisibility(int iVisibility) {
		if(iVisibility == View.VISIBLE) {
			// Only a switch to VISIBLE triggers the deferred load; INVISIBLE and GONE never build
			// the children.
			if((true == m_bLoadContentWhenMadeVisible) && (false == m_bContentIsLoaded)) {
				addChilds();
			}
		}
		m_uivView.setVisibility(iVisibility);
	}
}
