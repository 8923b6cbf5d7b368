/*
 * Builds one tab page: a full-size content layout plus a title cell for the tab bar, made of a
 * text label, an optional icon and an optional background image, all configured from the XML
 * node's attributes. Clicking the title cell sends a callback event carrying this page's ID and
 * widget index. Child widgets are not created during init; loadContent creates them the first time
 * it is called, so the content layout stays empty until then. setSelectedTab switches the label
 * color and icon between the normal and selected looks.
 */
package net.renveno.android.widgets;

import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RImage;

import org.dom4j.Element;

/**
 * This class represents one TabControllerPage in case that you assign this
 * object to the parent TabController object multiple header items are created.
 */
public class WUITabControllerPage extends IWidget {
	protected RelativeLayout m_rlView = null;
	protected RelativeLayout m_rlTabTitle = null;
	protected TextView m_tvTitle = null;
	protected ImageView m_ivTitle = null;

	protected RImage m_riTitleNormal = null;
	protected RImage m_riTitleSelected = null;
	protected RImage m_riIconNormal = null;
	protected RImage m_riIconSelected = null;

	/**
	 * Passed straight to TextView.setTextSize, so it is read in scaled pixels; can be overridden
	 * by the titleFontSize attribute.
	 */
	protected float m_fTitleFontSize = 12f;
	/**
	 * Margin in pixels on all four sides of the title cell; it is ignored in the
	 * android.standard.4.0 style, where the margins are zero.
	 */
	protected int m_iPadding = 2;
	/**
	 * Set once loadContent has built the children, so a page that is selected repeatedly keeps a
	 * single set of child widgets.
	 */
	protected boolean m_bContentLoaded = false;

	
	/*##################################################################
	######################## Function Overload #######################
	##################################################################*/
	
	/**
	 * Here is the actual initialization of the object done.
	 */
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore) {
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);

		if (rmResourcesManager.getXMLNodeForAttribute("titleResNormal", cxmlNode) != null) {
			m_riTitleNormal = rmResourcesManager.getImageAttributeValue(rmResourcesManager.getXMLNodeForAttribute("titleResNormal", cxmlNode), iIndex, null, null);
		}

		if (rmResourcesManager.getXMLNodeForAttribute("titleResSelected", cxmlNode) != null) {
			m_riTitleSelected = rmResourcesManager.getImageAttributeValue(rmResourcesManager.getXMLNodeForAttribute("titleResSelected", cxmlNode), iIndex, null, null);
		}
		if (cxmlNode.attributeValue("titleFontSize") != null) {
			// The attribute must be a plain number; Float.parseFloat and Integer.parseInt throw
			// NumberFormatException otherwise.
			m_fTitleFontSize = Float.parseFloat(cxmlNode.attributeValue("titleFontSize"));
		}
		if (cxmlNode.attributeValue("padding") != null) {
			m_iPadding = Integer.parseInt(cxmlNode.attributeValue("padding"));
		}

		m_rlView = new RelativeLayout(ccCore.getMainContext());
		// Fills the parent, so every page stacked in the controller's RelativeLayout covers the
		// same area, and only visibility decides which one shows.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.topMargin = 0;
		lp.leftMargin = 0;
		m_rlView.setLayoutParams(lp);
		
		m_rlTabTitle=new RelativeLayout(ccCore.getMainContext());
		
		// Layout of the tab title inside the tab bar
		LinearLayout.LayoutParams llLayout=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if("android.standard.4.0".equals(m_strStyle)){
			llLayout.setMargins(0, 0, 0, 0);
		}
		else{
			llLayout.setMargins(m_iPadding, m_iPadding, m_iPadding, m_iPadding);
		}
		// With wrap_content width and weight 1 on every title cell, the tab bar's spare width is
		// split equally between the cells.
		llLayout.weight=1;
		m_rlTabTitle.setLayoutParams(llLayout);
		if(null != m_riTitleNormal) {
			m_rlTabTitle.setBackgroundDrawable(m_riTitleNormal.getValue());
		}
		
		m_tvTitle=new TextView(m_cCore.getMainContext());
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		m_tvTitle.setLayoutParams(rl);
		m_tvTitle.setTextSize(m_fTitleFontSize);
		if(m_strStyle.equals("android.standard.4.0")){
			m_tvTitle.setGravity(Gravity.CENTER);
		}
		else{
			m_tvTitle.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}
		m_tvTitle.setTextColor(0xFF888888);
		m_tvTitle.setText(rmResourcesManager.getStrAttributeValue(
				rmResourcesManager.getXMLNodeForAttribute("title", cxmlNode),
				"", iIndex));
		
		m_ivTitle = new ImageView(m_cCore.getMainContext());
		// The icon is 25 dp high and sits 3 dp below the top; with a density scale of 2.0 that is
		// 50 px high with a 6 px margin, and the int cast truncates fractions.
		RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (25 * m_cCore.m_fDensityScale));
		rl1.topMargin = (int) (3 * m_cCore.m_fDensityScale);
		if (rmResourcesManager.getXMLNodeForAttribute("titleIconRes", cxmlNode) != null) {
			m_riIconNormal = rmResourcesManager.getImageAttributeValue(rmResourcesManager.getXMLNodeForAttribute("titleIconRes", cxmlNode), iIndex, null, null);
			m_ivTitle.setScaleType(ScaleType.CENTER_INSIDE);
			// The icon starts as the normal one, matching what setSelectedTab(false) shows.
			m_ivTitle.setImageDrawable(m_riIconNormal.getValue());
		}
		if (rmResourcesManager.getXMLNodeForAttribute("titleIconResSel", cxmlNode) != null) {
			m_riIconSelected = rmResourcesManager.getImageAttributeValue(rmResourcesManager.getXMLNodeForAttribute("titleIconResSel", cxmlNode), iIndex, null, null);
		}
		if (cxmlNode.attributeValue("backgroundColor") != null && rmResourcesManager != null) {
			m_rlView.setBackgroundColor(rmResourcesManager.getColorAttributeValue(cxmlNode.attributeValue("backgroundColor"), iIndex));
		}
		
		m_ivTitle.setLayoutParams(rl1);
		m_rlTabTitle.addView(m_tvTitle);
		m_rlTabTitle.addView(m_ivTitle);
		
		m_rlTabTitle.setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				sendCallbackEvent(getID(), m_iWidgetIndex);
			}
		});
		
		return this;
	}

	
	/**
	 *  In the default implementation, the childs are already loaded, if we have the tab controller we
	 *  implement a loading mechanism and show the view content only if the content is really visible.
	 */
	public void loadContent(){
		// The first call builds the children; any later call does nothing.
		if(false == m_bContentLoaded){
			addChilds();
			m_bContentLoaded = true;
		}
	}
	
	/**
	 * Add all children of the XML item to the current widget object
	 */
	void addChilds() {
		// Add the sub items of the widgets
		List<Element> list = m_cxmlNode.elements();
		for (int i = 0; i < list.size(); i++) {
			Element show = list.get(i);
			// This page is passed as the parent, so the created children attach to this page.
			IWidget iwChild = m_cCore.createFromXMLNode(show, m_iWidgetIndex, this);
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
		return "WUITabControllerPage";
	}

	/**
	 * Add the current WUITabControllerPage to the parent TabController.
	 */
	public void addAsChild(IWidget cwParentWidget) {
		super.addAsChild(cwParentWidget);
		// Only a parent reporting the class name WUITabController registers the page; addSubItem
		// then puts the title cell in the tab bar, hides the content view and selects the first
		// page added.
		if (cwParentWidget.getClassName().equals("WUITabController")) {
			((WUITabController) cwParentWidget).addSubItem(this);
		}
	}
	
	/**
	 * This function return the current tab title view.
	 */
	public RelativeLayout getTabTitleView(){
		return m_rlTabTitle;
	}

	public RelativeLayout getView(){
		return m_rlView;
	}

	
	/**
	 * Selected titles turn white (0xFFFFFFFF) and others gray (0xFF888888). An icon is swapped
	 * only when the matching resource exists, so a page without a selected icon keeps showing its
	 * current one.
	 */
	public void setSelectedTab(boolean bSelected){
		if(true == bSelected) {
			m_tvTitle.setTextColor(0xFFFFFFFF);
			if (m_riIconSelected != null) {
				m_ivTitle.setScaleType(ScaleType.CENTER_INSIDE);
				m_ivTitle.setImageDrawable(m_riIconSelected.getValue());
			}
		}
		else{
			m_tvTitle.setTextColor(0xFF888888);
			if (m_riIconNormal != null) {
				m_ivTitle.setScaleType(ScaleType.CENTER_INSIDE);
				m_ivTitle.setImageDrawable(m_riIconNormal.getValue());
			}
		}
	}
}
