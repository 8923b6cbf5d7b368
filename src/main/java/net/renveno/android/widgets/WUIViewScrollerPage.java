/*
 * Represents one page of a WUIViewScroller as a RelativeLayout filled with the widgets built from
 * its XML children. When attached to a WUIViewScroller it calls that parent's addSubItem, which
 * inserts this page's view into the flipper and adds an indicator dot.
 */
package net.renveno.android.widgets;

import android.widget.RelativeLayout;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUIViewScrollerPage extends IWidget {
	
	protected RelativeLayout m_uivPageView = null;
	
	protected int m_nsiPageIndex = 0;
	
	public WUIViewScrollerPage(InterfaceMaker ccCore) {
		m_cCore = ccCore;
		// The constructor gives a page full-size params; initWithXMLNode replaces this layout with
		// one sized from the XML.
		m_uivPageView = new RelativeLayout(ccCore.getMainContext());
		
		RelativeLayout.LayoutParams rlLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		m_uivPageView.setLayoutParams(rlLayoutParam);
	}

	@Override
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore) {
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);
		
		m_uivPageView = new RelativeLayout(ccCore.getMainContext());
		
		m_uivPageView.setLayoutParams(HWidget.parseRelativeLayoutParams(cxmlNode, ccCore));
		
		addChilds();
		
		return this;			
	}

	@Override
	public String getClassName() {
		return "WUIViewScrollerPage";
	}

	void addChilds() {
		List<Element> list = m_cxmlNode.elements();
		for(int i=0; i<list.size(); i++) {
			Element show = list.get(i);
			
			IWidget iwChild = m_cCore.createFromXMLNode(show, m_iWidgetIndex);
			if(iwChild!=null) {
				iwChild.addAsChild(this);
				m_nsmaChildWidgets.add(iwChild);
			}
		}		
	}
	
	@Override
	public void addAsChild(IWidget parentWidget) {
		super.addAsChild(parentWidget);
   
		// Only a WUIViewScroller parent attaches this page; other parent types leave its view
		// unattached.
		if(parentWidget.getClassName().equals("WUIViewScroller")) {		
			((WUIViewScroller)parentWidget).addSubItem(this);
		}
	}

	public RelativeLayout getScrollPageView() {
		return m_uivPageView;
	}
}
