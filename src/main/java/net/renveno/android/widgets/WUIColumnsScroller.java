/*
 * Builds a vertical ScrollView holding a horizontal row of vertical LinearLayout columns, whose
 * count comes from the XML "columns" attribute, then turns the node's child elements into widgets
 * attached to this scroller. initWithXMLNode must run first, because it creates the views and the
 * column list that addWidgetWithView and addBlankSpace index into. addChilds runs last, so
 * children attach only after the columns exist. addAsChild puts the scroll view into a navigation
 * page's layout or registers it with a table cell.
 */
package net.renveno.android.widgets;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.LinkedList;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUIColumnsScroller extends IWidget
{
	ScrollView m_uiscvScrollView;
	LinearLayout m_uiscvContentView;
	/**
	 * Columns in left-to-right order; a column index is a position in this list, and any index
	 * outside 0 to count-1 makes get throw IndexOutOfBoundsException.
	 */
	List<LinearLayout> m_nsmaColumnViews; 
	/**
	 * Set inside the column loop, so it stays 0 when no columns are built.
	 */
	protected int m_iColumnWidth;
	
	@Override
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore)
	{
		m_nsmaColumnViews = new LinkedList<LinearLayout>();
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);
				
		//Parse Xml file and get the view for it
		m_uiscvScrollView = new ScrollView(ccCore.getMainContext());
		m_uiscvContentView = new LinearLayout(ccCore.getMainContext());
		m_uiscvContentView.setOrientation(LinearLayout.HORIZONTAL);
		
		//Fullscreen layout
		RelativeLayout.LayoutParams rlLayoutParam = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		m_uiscvContentView.setLayoutParams(rlLayoutParam);
		m_uiscvScrollView.addView(m_uiscvContentView);

		m_uiscvScrollView.setLayoutParams(HWidget.parseRelativeLayoutParams(cxmlNode, ccCore, m_iwParentWidget));

		//Parse attribute columns
        String strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("columns", cxmlNode);
        //Decide how much columns to add
        if(strAttribute != null)
        {
	        // A non-numeric value makes parseInt throw NumberFormatException; zero or a negative
	        // count builds no columns, and the division below never runs.
	        int iColumns = Integer.parseInt(strAttribute);
	        int iStep = 0;
	        for(iStep = 0; iStep < iColumns; iStep++)
	        {
				// Integer division of the scroll view's layout width, e.g. a width of 600 with 4
				// columns gives 150 per column, dropping any remainder.
				this.m_iColumnWidth = m_uiscvScrollView.getLayoutParams().width / iColumns;
				
				LinearLayout uivColumn = new LinearLayout(ccCore.getMainContext());
				uivColumn.setOrientation(LinearLayout.VERTICAL);
				
				LinearLayout.LayoutParams llLayoutParam = new LinearLayout.LayoutParams
						(this.m_iColumnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Equal weights on every column share any leftover row width equally among them.
				llLayoutParam.weight = 0.5f;
				uivColumn.setLayoutParams(llLayoutParam);
				
				this.m_nsmaColumnViews.add(uivColumn);
	        	
	        	m_uiscvContentView.addView(uivColumn);
	        }
        }

		addChilds();
		return this;
	}
	
	public String getClassName() 
	{
		return "WUIColumnsScroller";
	}
	
	void addChilds()
	{
		List<Element> list = m_cxmlNode.elements();
		int i = 0;
		for(i = 0;i<list.size();i++)
		{
			Element show = list.get(i);
			// Each child is built with this scroller's own widget index.
			IWidget iwChild = m_cCore.createFromXMLNode(show, m_iWidgetIndex);
			if(iwChild != null)
			{
				iwChild.addAsChild(this);
				m_nsmaChildWidgets.add(iwChild);
			}
		}
	}
	
	@Override
	public void addAsChild(IWidget parentWidget) 
	{
		super.addAsChild(parentWidget);
		
		if(parentWidget.getClassName().equals("WUINavigationControllerPage"))
		{
			RelativeLayout rl = ((WUINavigationControllerPage)parentWidget).getView();
			rl.addView(m_uiscvScrollView);
		}
		if(parentWidget.getClassName().equals("WUITableViewCell"))
		{
			((WUITableViewCell)parentWidget).addSubItem(this);
		}
	}
	
	public void addWidgetWithView(View uivView, int iColumnIndex)
	{
		LinearLayout uivActiveColumn = this.m_nsmaColumnViews.get(iColumnIndex);
		uivActiveColumn.addView(uivView);
	}
	
	public int getColumnWidth()
	{
		return m_iColumnWidth;
	}
	
	public void addBlankSpace(int iBlankSpaceHeight, int iColumnIndex)
	{
		LinearLayout uivActiveColumn = this.m_nsmaColumnViews.get(iColumnIndex);
		
		RelativeLayout llSpace = new RelativeLayout(m_cCore.getMainContext());
		RelativeLayout.LayoutParams rlLayoutParam = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, (int)((float)iBlankSpaceHeight * m_cCore.m_fDensityScale));
		llSpace.setLayoutParams(rlLayoutParam);

		uivActiveColumn.addView(llSpace);
	}
	
	public ScrollView getView()
	{
		return m_uiscvScrollView;
	}
	
}
