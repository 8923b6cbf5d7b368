/*
 * Builds a table widget from an XML node. A RelativeLayout background holds the list view owned by
 * an HUITableViewSection, plus an optional centred progress bar. Child XML elements become widgets
 * through the core, and cells attached here register through addCell, which files them into
 * WUITableViewSection objects kept in m_nsmaTableSections; that same list is passed to the table
 * view through setSectionsList. A click position is mapped back through the sections to a cell,
 * which is tracked, told it was selected and reported as a callback event. Sorting and reloading
 * run after loading ends, via hideLoadingIndicator and listviewLoaded.
 */
package net.renveno.android.widgets;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUITableView extends IWidget {

	protected ProgressBar m_pbLoadingIndicator = null;

	protected RelativeLayout m_rlListViewBackground = null;

	protected HUITableViewSection m_uitvTableView = null;

	/**
	 * Sections in display order; null until the first addSection and set back to null by
	 * removeSections.
	 */
	public List<WUITableViewSection> m_nsmaTableSections = null;

	/**
	 * Cell found for the latest click; null when the position was a section header or past the
	 * last cell.
	 */
	protected WUITableViewCell m_wuitcLastCell = null;

	/**
	 * Set only by forwardIndex="YES"; when true, children get this widget's index instead of 0.
	 */
	protected boolean m_bForwardIndex = false;

	@Override
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex,
			InterfaceMaker ccCore) {

		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);

		// The background must exist before updateViewLayout sets its params and before the list
		// view is added to it.
		m_rlListViewBackground = new RelativeLayout(ccCore.getMainContext());

		updateViewLayout();

		m_uitvTableView = new HUITableViewSection(cxmlNode, rmResourcesManager, iIndex, ccCore, listViewItemOnClick);
		m_rlListViewBackground.addView(m_uitvTableView.getTableView());		

		// Read before addChilds, which uses the flag; a missing or non-YES value leaves it false.
		if (cxmlNode.attributeValue("forwardIndex") != null) {
			if (cxmlNode.attributeValue("forwardIndex").equals("YES")) {
				m_bForwardIndex = true;
			}
		}

		// Children created here may call addCell, which relies on m_uitvTableView built above
		// because addSection hands it the section list.
		addChilds();

		if (cxmlNode.attributeValue("hidden") != null) {
			if (cxmlNode.attributeValue("hidden").equals("YES")) {
				// Only the list view is hidden; the background layout and any indicator keep their
				// visibility.
				m_uitvTableView.getTableView().setVisibility(View.INVISIBLE);
			}
		}

		return this;

	}

	@Override
	public String getClassName() {
		return "WUITableView";
	}

	/**
	 * Recomputes the background's params from the node and parent; called at init and again after
	 * rotation.
	 */
	public void updateViewLayout() {
		m_rlListViewBackground.setLayoutParams(HWidget.parseRelativeLayoutParams(m_cxmlNode, m_cCore,
				m_iwParentWidget));
	}

	public void addChilds() {

		List<Element> list = m_cxmlNode.elements();
		for (int i = 0; i < list.size(); i++) {
			Element show = list.get(i);

			// Index 0 unless forwardIndex was set; a null result from the core is skipped.
			IWidget iwChild = m_cCore.createFromXMLNode(show, !m_bForwardIndex ? 0 : m_iWidgetIndex, this);
			if (iwChild != null) {
				iwChild.addAsChild(this);
				m_nsmaChildWidgets.add(iwChild);
			}
		}
	}

	@Override
	public void addAsChild(IWidget parentWidget) {
		super.addAsChild(parentWidget);

		// The background is attached only to a parent named WUIView, WUINavigationControllerPage
		// or WUISlidingTabMenu; any other parent leaves it unattached.
		if (parentWidget.getClassName().equals("WUIView")) {
			RelativeLayout rlLayout = ((WUIView) parentWidget).getView();
			rlLayout.addView(m_rlListViewBackground);
		}

		if (parentWidget.getClassName().equals("WUINavigationControllerPage")) {
			RelativeLayout rl = ((WUINavigationControllerPage) parentWidget).getView();
			rl.addView(m_rlListViewBackground);
		}

		if (parentWidget.getClassName().equals("WUISlidingTabMenu")) {
			RelativeLayout rl = ((WUISlidingTabMenu) parentWidget).getView();
			rl.addView(m_rlListViewBackground);
		}

	}

	/**
	 * Adds the cell to the last section, creating a default section if none exists.
	 */
	public void addCell(WUITableViewCell ctvcNewCell) {
		WUITableViewSection uitvsSection = null;

		// With no list or an empty one, a default untitled section is made; otherwise the cell
		// joins the last section, e.g. with sections [A, B] it goes into B.
		if ((m_nsmaTableSections == null) || (m_nsmaTableSections.size() - 1 < 0)) {
		} else {
			uitvsSection = m_nsmaTableSections.get(m_nsmaTableSections.size() - 1);
		}

		if (uitvsSection == null) {
			uitvsSection = new WUITableViewSection(m_rmResourcesManager, m_cCore, m_strStyle);
			addSection(uitvsSection);
			// The default section is also kept as a child widget so reLoadTableViewCells reaches
			// its cells; titled sections made by the other addCell are not added there.
			m_nsmaChildWidgets.add(uitvsSection);
		}
		uitvsSection.addCell(ctvcNewCell);
	}

	/**
	 * Adds the cell to the section with the given title, creating it if needed.
	 */
	public void addCell(WUITableViewCell ctvcNewCell, String nsstrTitle) {

		WUITableViewSection wuitsSection = null;
		boolean bFounded = false;

		if (m_nsmaTableSections != null) {
			int iSections = m_nsmaTableSections.size();

			for (int iStep = 0; (iStep < iSections) && (!bFounded); iStep++) {
				wuitsSection = m_nsmaTableSections.get(iStep);

				// The first section whose title equals nsstrTitle wins; nsstrTitle must not be
				// null, and a section with a null title never matches.
				if (nsstrTitle.equals(wuitsSection.getSectionTitle())) {
					bFounded = true;
				}
			}
		}

		// With no match a new titled section is appended, so sections keep the order in which each
		// title first appears.
		if (!bFounded) {

			wuitsSection = new WUITableViewSection(m_rmResourcesManager, m_cCore, m_strStyle);
			wuitsSection.setSectionTitle(nsstrTitle);
			addSection(wuitsSection);
		}

		wuitsSection.addCell(ctvcNewCell);

	}

	void addSection(WUITableViewSection ctvsNewSection) {

		// The list is created lazily and handed to the table view at that moment only.
		if (m_nsmaTableSections == null) {
			m_nsmaTableSections = new LinkedList<WUITableViewSection>();
			m_uitvTableView.setSectionsList(m_nsmaTableSections);
		}
		m_nsmaTableSections.add(ctvsNewSection);
	}

	/**
	 * Maps a list position to its cell; section headers count as one row and yield null.
	 */
	private WUITableViewCell getCellAtIndex(int iIndex) {
		WUITableViewCell uitvcReturnVal = null;

		int iItemIndex = iIndex;
		boolean bFounded = false;

		// Example: two sections, each with a header and two cells. Position 0 gives null (header),
		// 1 and 2 give cells 0 and 1, 3 is the second header, and for 5 the index drops 5→4
		// (header), 4→2 (two cells), 2→1 (second header), returning cell 1 of section 2.
		if (m_nsmaTableSections != null) {
			int iSections = m_nsmaTableSections.size();
			for (int iStep = 0; (iStep < iSections) && (!bFounded); iStep++) {
				WUITableViewSection uitvSection = m_nsmaTableSections.get(iStep);

				if (uitvSection.getHeader() != null) {
					if (iItemIndex == 0) {
						bFounded = true;
						uitvcReturnVal = null;
					} else {
						iItemIndex--;
					}
				}

				if (bFounded == false) {
					int iCount = uitvSection.getCellCount();
					if (iCount > iItemIndex) {
						bFounded = true;
						uitvcReturnVal = uitvSection.getCellAtIndex(iItemIndex);
					} else {
						iItemIndex -= iCount;
					}
				}
			}
		}

		return uitvcReturnVal;

	}

	protected void removeSections() {
		if (m_nsmaTableSections != null) {
			int iSections = m_nsmaTableSections.size();
			for (int iStep = 0; iStep < iSections; iStep++) {
				WUITableViewSection section = m_nsmaTableSections.get(iStep);
			}
			// Later addCell calls start a fresh list and hand it to the table view again.
			m_nsmaTableSections = null;
			m_uitvTableView.setSectionsList(null);
		}
	}

	public void reloadData() {
		m_uitvTableView.reloadData();
	}

	public void setHidden(boolean bHidden) {
		// Hiding the table also hides an existing loading indicator; showing it makes the
		// indicator visible again.
		if (true == bHidden) {
			if (m_pbLoadingIndicator != null) {
				m_pbLoadingIndicator.setVisibility(View.INVISIBLE);
			}
		} else {
			if (m_pbLoadingIndicator != null) {
				m_pbLoadingIndicator.setVisibility(View.VISIBLE);
			}
		}

		m_uitvTableView.setHidden(bHidden);
	}

	public void showLoadingIndicator() {
		// Built once; repeated calls while it is shown add nothing. It sits centred over the list
		// inside the background.
		if(m_pbLoadingIndicator==null){
			m_pbLoadingIndicator = new ProgressBar(m_cCore.getMainContext(),null,android.R.attr.progressBarStyle);
			RelativeLayout.LayoutParams rlLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
			m_pbLoadingIndicator.setLayoutParams(rlLayoutParam);
			
			m_rlListViewBackground.addView(m_pbLoadingIndicator);
		}
	}

	public void hideLoadingIndicator() {
		if(m_rlListViewBackground!=null)
		{
			// The field is cleared so a later showLoadingIndicator builds a new indicator; sorting
			// then runs through listviewLoaded.
			m_rlListViewBackground.removeView(m_pbLoadingIndicator);
			m_pbLoadingIndicator = null;
		}
		
		listviewLoaded();
	}

	public void listviewLoaded() {
		sortListTableView();
	}

	protected void sortListTableView() {

		// Section sorting needs sortSections="YES" read straight from the node, while cell sorting
		// reads its attribute through the resource manager.
		if(m_cxmlNode.attributeValue("sortSections")!=null){
			if(m_cxmlNode.attributeValue("sortSections").equals("YES")){
				if (m_nsmaTableSections != null) {
			
					int iSections = m_nsmaTableSections.size();
					for (int iStep = 0; iStep < iSections; iStep++) {
						WUITableViewSection wuitsSection = m_nsmaTableSections.get(iStep);

						if (wuitsSection != null) {
							wuitsSection.sort();
						}
					}

				}
			}
		}
		
		String strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("sortItemsInsideSections", m_cxmlNode);

		if (strAttribute != null) {

			if ("YES".equals(strAttribute)) {

				sortCellsInsideSelectionsByString();
				// reloadData runs only in this branch, so a section sort alone does not refresh
				// the list here.
				reloadData();
			}
		}
	}
	
	
	/**
	 * Sorts the cells of every section by their compare string.
	 */
	public void sortCellsInsideSelectionsByString() {

		if (m_nsmaTableSections != null) {
			int iSections = m_nsmaTableSections.size();

			for (int iStep = 0; iStep < iSections; iStep++) {
				WUITableViewSection uitvsSection = m_nsmaTableSections.get(iStep);
				uitvsSection.sortCellsByString();
			}

		}
	}

	public void reLoadTableViewCells() {
		// Each child that is not a WUITableViewSection is cast to WUITableViewCell, so children
		// must be one or the other.
		if (m_nsmaChildWidgets != null) {
			int iChilds = m_nsmaChildWidgets.size();

			for (int iStep = 0; iStep < iChilds; iStep++) {
				// A child is a cell, or a section whose cells are loaded. loadContent builds each
				// cell's children only once.
				IWidget iwWidget = m_nsmaChildWidgets.get(iStep);
				if (iwWidget instanceof WUITableViewSection) {
					for (int iCell = 0; iCell < ((WUITableViewSection) iwWidget).getCellCount(); iCell++)
						((WUITableViewSection) iwWidget).getCellAtIndex(iCell).loadContent();
				} else {
					((WUITableViewCell) iwWidget).loadContent();
				}
			}

		}
		
		this.reloadData();
	}

	public RelativeLayout getTable() {
		return m_rlListViewBackground;
	}
	
	public ListView getTableListView() {
		return m_uitvTableView.getTableView();
	}

	@Override
	public void didRotateToInterfaceOrientation(int iToInterfaceOrientation) {
		// Layout params are recomputed before the superclass handles the rotation.
		updateViewLayout();
		super.didRotateToInterfaceOrientation(iToInterfaceOrientation);
	}

	private AdapterView.OnItemClickListener listViewItemOnClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {

			// Clicks are ignored while the core has user interaction disabled.
			if (true == m_cCore.isUserInteractionEnabled()) {

				m_wuitcLastCell = getCellAtIndex(position);

				if (m_wuitcLastCell != null) {

					// Tracking happens only when the cell's node has google_track_on_actionID;
					// [PLATFORM] becomes android and [LANGUAGE] the selected language, e.g.
					// "home_[PLATFORM]" becomes "home_android".
					if (m_rmResourcesManager.getXMLNodeForAttribute("google_track_on_actionID", m_wuitcLastCell
							.getXMLNode()) != null) {

						String strPage = m_rmResourcesManager.getXMLNodeForAttribute("google_track_on_actionID",
								m_wuitcLastCell.getXMLNode()).replace("[PLATFORM]", "android");

						strPage = strPage.replace("[LANGUAGE]", m_rmResourcesManager.getSelectedLanguage());

						if (m_cCore.getTrackObject() != null) {
							m_cCore.getTrackObject().sendTrackDetails(strPage);
						}
					}
				}

				// A header position yields null, so it raises no selection and no event.
				if (m_wuitcLastCell != null) {
					m_wuitcLastCell.cellWasSelected();
					// The event carries the cell's action ID and the cell's own widget index.
					sendCallbackEvent(m_wuitcLastCell.getActionID(), m_wuitcLastCell.m_iWidgetIndex);
				}
			}
		}
	};

}
