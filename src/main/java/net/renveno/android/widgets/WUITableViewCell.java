/*
 * Builds one table row from an XML node: a RelativeLayout sized from the height attribute, with
 * optional bottom padding, background colour, visibility, selection style, sort text and action
 * ID. Child elements become widgets either at init when loadContent="YES" or later through
 * loadContent, and addSubItem places each child's view into the row by class name. When attached
 * to a WUITableView or a WUITableViewSection, the cell registers itself through that parent's
 * addCell. Cells order themselves for sorting by compare text, falling back to a compare number.
 */
package net.renveno.android.widgets;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUITableViewCell extends IWidget implements Comparable<WUITableViewCell>{

	/**
	 * Row view returned by getCellView; child views and the accessory are all added to it.
	 */
	protected RelativeLayout m_rlLayoutView = null;

	protected RelativeLayout m_rlAccessoryView = null;

	protected int m_iBackgroundColor = 0;

	/**
	 * Resolved from actionOpenid and sent with the table's click callback.
	 */
	protected String m_nsstrActionID = null;

	/**
	 * Set by addChilds so that loadContent builds the children at most once.
	 */
	protected boolean m_bContentLoaded = false;

	/**
	 * Used by compareTo only when either cell lacks compare text.
	 */
	protected int m_iCompareValue = 0;

	protected String m_nsstrCompareText = null;

	/**
	 * Defaults to 1 unless the selectionStyle attribute overrides it.
	 */
	protected int m_iSelectionStyle = 1;

	@Override
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex,
			InterfaceMaker ccCore) {

		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);

		m_rlLayoutView = new RelativeLayout(m_cCore.getMainContext());

		// height may be wrap_content, a percentage of the screen or a fixed value
		String cxmlAttributeNode = ccCore.getResourceManager().getXMLNodeForAttribute("height", cxmlNode);

		// The height value is used without a null check, so every cell node must supply one;
		// wrap_content lets the row fit its children.
		if (cxmlAttributeNode.equals("wrap_content")) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			m_rlLayoutView.setLayoutParams(lp);
		} else {
			if (cxmlAttributeNode.contains("%")) {
				// A percentage without %_ofScreen sets no layout params at all.
				if (cxmlAttributeNode.contains("%_ofScreen")) {

					DisplayMetrics displaymetrics = new DisplayMetrics();
					ccCore.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					// Usable height is the screen minus a 25dp status-bar allowance; e.g. 1920
					// pixels at density 3 leaves 1920-75=1845, and "50%_ofScreen" gives
					// (int)(1845*50/100)=922.
					int iStatusBarHeight = (int) Math.ceil(25 * displaymetrics.density);
					int iScreenHeight = displaymetrics.heightPixels - iStatusBarHeight;

					String strPercentage = cxmlAttributeNode.substring(0, cxmlAttributeNode.indexOf("%"));

					float fValue = Float.parseFloat(strPercentage);

					int iHeight = (int) (iScreenHeight * fValue / 100);

					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, iHeight);
					m_rlLayoutView.setLayoutParams(lp);

				}
			} else {

				// A plain number is in dp and is scaled by density, e.g. 44 at 2.0 gives 88
				// pixels; non-numeric text throws NumberFormatException.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						(int) (Integer.parseInt(rmResourcesManager.getXMLNodeForAttribute("height", cxmlNode)) * m_cCore.m_fDensityScale));
				m_rlLayoutView.setLayoutParams(lp);
			}
		}

		// marginBottom takes precedence over bottomMargin; either becomes bottom padding scaled by
		// density, not a margin.
		String strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("marginBottom", cxmlNode);

		if (strAttribute != null) {
			m_rlLayoutView.setPadding(0, 0, 0, (int)(Integer.parseInt(strAttribute) * m_cCore.m_fDensityScale));
		} else {
			strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("bottomMargin", cxmlNode);
			if (strAttribute != null) {
				m_rlLayoutView.setPadding(0, 0, 0, (int)(Integer.parseInt(strAttribute) * m_cCore.m_fDensityScale));
			}
		}

		if ((cxmlNode.attributeValue("backgroundColor") != null) && (rmResourcesManager != null)) {
			m_rlLayoutView.setBackgroundColor(rmResourcesManager.getColorAttributeValue(cxmlNode
					.attributeValue("backgroundColor"), iIndex));
		}

		// Without loadContent="YES" children wait for loadContent or the table's
		// reLoadTableViewCells.
		if (cxmlNode.attributeValue("loadContent") != null) {
			if (cxmlNode.attributeValue("loadContent").equals("YES")) {

				loadContent();
			}
		}

		if (rmResourcesManager.getXMLNodeForAttribute("hidden", cxmlNode) != null) {
			if (rmResourcesManager.getXMLNodeForAttribute("hidden", cxmlNode).equals("YES")) {
				m_rlLayoutView.setVisibility(View.INVISIBLE);
			}
		}

		strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("selectionStyle", cxmlNode);

		if (strAttribute != null) {
			m_iSelectionStyle = Integer.parseInt(strAttribute);
		}

		strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("sortText", cxmlNode);

		if (strAttribute != null) {
			// The sortText value is resolved with this cell's index and becomes the compare text.
			m_nsstrCompareText = m_rmResourcesManager.getStrAttributeValue(strAttribute, "", m_iWidgetIndex);
		}

		m_nsstrActionID = rmResourcesManager.getStrAttributeValue(cxmlNode.attributeValue("actionOpenid"), "", iIndex);

		return this;
	}

	public void loadContent() {
		if (!m_bContentLoaded) {

			addChilds();
		}
	}

	public void cellWasSelected() {

	}

	@Override
	public String getClassName() {
		return "WUITableViewCell";
	}

	/**
	 * @return the m_iSelectionStyle
	 */
	public int getSelectionStyle() {
		return m_iSelectionStyle;
	}

	/**
	 * @param iSelectionStyle
	 *            the m_iSelectionStyle to set
	 */
	public void setSelectionStyle(int iSelectionStyle) {
		this.m_iSelectionStyle = iSelectionStyle;
	}

	/**
	 * Each child is built with this cell's index; the loaded flag is set after the loop.
	 */
	void addChilds() {

		List<Element> list = m_cxmlNode.elements();
		for (int i = 0; i < list.size(); i++) {
			Element show = list.get(i);

			IWidget iwChild = m_cCore.createFromXMLNode(show, m_iWidgetIndex, this);
			addChildWidget(iwChild);
		}

		m_bContentLoaded = true;
	}

	public void addChildWidget(IWidget iwChild) {
		if (iwChild != null) {
			// The child is linked to this cell before it is kept in the child list.
			iwChild.addAsChild(this);
			m_nsmaChildWidgets.add(iwChild);
		}
	}

	@Override
	public void addSubItem(IWidget iwWidget) {

		// Each known class name maps to the view getter that class exposes; a class not listed
		// adds nothing to the row.
		if (iwWidget.getClassName().equals("WUILabel")) {
			m_rlLayoutView.addView(((WUILabel) iwWidget).getLabel());
		}

		if (iwWidget.getClassName().equals("WUICoreText")) {
			m_rlLayoutView.addView(((WUICoreText) iwWidget).getView());
		}

		if (iwWidget.getClassName().equals("WUITextView")) {
			m_rlLayoutView.addView(((WUITextView) iwWidget).getLabel());
		}

		if (iwWidget.getClassName().equals("WUITextField")) {
			m_rlLayoutView.addView(((WUITextField) iwWidget).getLabel());
		}

		if (iwWidget.getClassName().equals("WUIImage")) {
			m_rlLayoutView.addView(((WUIImage) iwWidget).getView());
		}

		if (iwWidget.getClassName().equals("WUIButton")) {
			m_rlLayoutView.addView(((WUIButton) iwWidget).getButton());
		}

		if (iwWidget.getClassName().equals("WUIView")) {
			m_rlLayoutView.addView(((WUIView) iwWidget).getView());
		}

		if (iwWidget.getClassName().equals("WUIWebView")) {
			m_rlLayoutView.addView(((WUIWebView) iwWidget).getView());
		}

		if (iwWidget.getClassName().equals("WLinearLayout")) {
			m_rlLayoutView.addView(((WLinearLayout) iwWidget).getScrollView());
		}
		
		if (iwWidget.getClassName().equals("WUIColumnsScroller")) {
			m_rlLayoutView.addView(((WUIColumnsScroller) iwWidget).getView());
		}
		
		if (iwWidget.getClassName().equals("WUIImageGallery")) {
			m_rlLayoutView.addView(((WUIImageGallery) iwWidget).getView());
		}
		
		if (iwWidget.getClassName().equals("WUIImageGalleryOld")) {
			m_rlLayoutView.addView(((WUIImageGalleryOld) iwWidget).getView());
		}
	}

	@Override
	public void addAsChild(IWidget parentWidget) {

		super.addAsChild(parentWidget);

		// A WUITableView files the cell into its last section, while a section adds it directly.
		if (parentWidget.getClassName().equals("WUITableView")) {
			((WUITableView) parentWidget).addCell(this);
		}

		if (parentWidget.getClassName().equals("WUITableViewSection")) {
			((WUITableViewSection) parentWidget).addCell(this);
		}

	}

	public void setAccessory(int iValue) {

		// The 20dp square accessory is built once, pinned right and vertically centred, then
		// reused by later calls.
		if (m_rlAccessoryView == null) {

			m_rlAccessoryView = new RelativeLayout(m_cCore.getMainContext());
			RelativeLayout.LayoutParams rlLayoutParam = new RelativeLayout.LayoutParams(
					(int) (20 * m_cCore.m_fDensityScale), (int) (20 * m_cCore.m_fDensityScale));
			rlLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
			rlLayoutParam.setMargins(0, 0, 5, 0);

			m_rlAccessoryView.setLayoutParams(rlLayoutParam);
			m_rlLayoutView.addView(m_rlAccessoryView);
		}

		// 0 clears the background, 1 shows accessory_check, 2 shows loading; any other value keeps
		// the current drawable.
		switch (iValue) {
		case 0:
			m_rlAccessoryView.setBackgroundResource(0);
			break;

		case 1:
			m_rlAccessoryView.setBackgroundResource(m_cCore.getMainContext().getResources().getIdentifier(
					"accessory_check", "drawable", m_cCore.getMainContext().getPackageName()));
			break;

		case 2:
			m_rlAccessoryView.setBackgroundResource(m_cCore.getMainContext().getResources().getIdentifier("loading",
					"drawable", m_cCore.getMainContext().getPackageName()));
			break;
		}
	}

	public void setBackgroundColor(int iColor) {
		m_rlLayoutView.setBackgroundColor(iColor);
	}

	public RelativeLayout getCellView() {
		return m_rlLayoutView;
	}

	public String getActionID() {
		return m_nsstrActionID;
	}

	public void setActionID(String nsstrActionID) {
		m_nsstrActionID = nsstrActionID;
	}

	public void setCompareNumber(int iCompareNumber) {
		m_iCompareValue = iCompareNumber;
	}

	protected int getCompareNumber() {
		return m_iCompareValue;
	}

	public void setCompareString(String nsstrCompareString) {
		m_nsstrCompareText = nsstrCompareString;
	}

	protected String getCompareString() {
		return m_nsstrCompareText;
	}

	/**
	 * Compares by string when both cells have one, otherwise by number.
	 */
	public int compareTo(WUITableViewCell another) {

		// Text decides only when both cells have it; otherwise numbers do, e.g. text "b" against a
		// cell without text, with numbers 3 and 1, returns 1.
		if ((getCompareString() != null) && (another.getCompareString() != null)) {
			return getCompareString().compareTo(another.getCompareString());
		}

		if (getCompareNumber() < another.getCompareNumber()) {
			return -1;
		}
		
		if (getCompareNumber() == another.getCompareNumber()) {
			return 0;
		}

		return 1;
	}
}
