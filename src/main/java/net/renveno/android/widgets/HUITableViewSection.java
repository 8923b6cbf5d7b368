package net.renveno.android.widgets;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

/////////////////////////////////////////////////////////////////////////////////////////////////
// Klasse: Helper - TableView
//
// Beschreibung:
// 	- ListView eines WUITableView ueber dessen Sections: je Section eine Header-Zeile (falls
// 	  vorhanden), dann ihre Zellen; dieselbe Reihenfolge wie WUITableView.getCellAtIndex
//
///////////////////////////////////////////////////////////////////////////////////////////////

public class HUITableViewSection {

	protected ListView m_lvTableView = null;

	protected List<WUITableViewSection> m_nsmaSections = null;   //Live-Liste der Sections des Tables

	protected SectionsAdapter m_saAdapter = new SectionsAdapter();

	public HUITableViewSection(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex,
			InterfaceMaker ccCore, AdapterView.OnItemClickListener oiclListener) {

		m_lvTableView = new ListView(ccCore.getMainContext());
		m_lvTableView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		m_lvTableView.setBackgroundColor(Color.TRANSPARENT);
		m_lvTableView.setCacheColorHint(Color.TRANSPARENT);
		m_lvTableView.setAdapter(m_saAdapter);
		m_lvTableView.setOnItemClickListener(oiclListener);
	}

	public ListView getTableView() {
		return m_lvTableView;
	}

	/**
	 * Keeps the list itself, not a copy: sections and cells added later show up on the next
	 * layout. Null means an empty table.
	 */
	public void setSectionsList(List<WUITableViewSection> nsmaSections) {
		m_nsmaSections = nsmaSections;
		reloadData();
	}

	public void reloadData() {
		m_saAdapter.notifyDataSetChanged();
	}

	public void setHidden(boolean bHidden) {
		m_lvTableView.setVisibility(bHidden ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Row model: each section with a header takes one row, then its cells follow.
	 */
	protected class SectionsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int iCount = 0;

			if (m_nsmaSections != null) {
				for (WUITableViewSection uitvSection : m_nsmaSections) {
					iCount += (uitvSection.getHeader() != null ? 1 : 0) + uitvSection.getCellCount();
				}
			}
			return iCount;
		}

		@Override
		public Object getItem(int iPosition) {
			int iItemIndex = iPosition;

			if (m_nsmaSections != null) {
				for (WUITableViewSection uitvSection : m_nsmaSections) {
					if (uitvSection.getHeader() != null) {
						if (iItemIndex == 0) {
							return uitvSection.getHeader();
						}
						iItemIndex--;
					}

					if (iItemIndex < uitvSection.getCellCount()) {
						return uitvSection.getCellAtIndex(iItemIndex);
					}
					iItemIndex -= uitvSection.getCellCount();
				}
			}
			return null;
		}

		@Override
		public long getItemId(int iPosition) {
			return iPosition;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int iPosition) {
			return getItem(iPosition) instanceof WUITableViewCell;
		}

		@Override
		public int getItemViewType(int iPosition) {
			// Every row owns its view, so the recycler must never hand it to another position.
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}

		@Override
		public View getView(int iPosition, View convertView, ViewGroup parent) {
			Object oItem = getItem(iPosition);

			if (oItem instanceof WUITableViewCell) {
				WUITableViewCell uitvcCell = (WUITableViewCell) oItem;

				// Cells without loadContent="YES" build their children when first shown.
				uitvcCell.loadContent();
				return uitvcCell.getCellView();
			}
			return (View) oItem;
		}
	}
}
