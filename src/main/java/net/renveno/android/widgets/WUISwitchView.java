/*
 * Builds a spinner choice widget from an XML node. Each child element's title attribute becomes an
 * entry, and later selection changes are reported through sendCallbackEvent with the widget's ID
 * and the new position. The adapter is created before the parent's initWithXMLNode runs, so it
 * already exists if addChilds is called during that call. The spinner is created afterwards and
 * attached to this widget's view. The first selection event only records the position, so the
 * spinner's initial selection is not reported as a change.
 */
package net.renveno.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RFont;

import org.dom4j.Element;

/**
 * SwitchView implementation
 *
 * The switch view is a field with a spinner to choose values
 *
 */
public class WUISwitchView extends WUIView
{
	Spinner m_sSpinner;
	/**
	 * -1 means no selection event has arrived yet; the listener uses this to keep the first event
	 * silent.
	 */
	int m_iSelectedSegment = -1;
	MyArrayAdapter adapter = null;

	@Override
	public Object initWithXMLNode(Element cxmlNode,
			CResourceManager rmResourcesManager, int iIndex,
			InterfaceMaker ccCore, IWidget iwParentWidget)
	{
		/* Create spinner with adapter */
		adapter = new MyArrayAdapter(ccCore.getMainContext(), android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget);

		m_sSpinner = new Spinner(m_cCore.m_Activity);
		m_sSpinner.setOnItemSelectedListener(selectListener);
		m_sSpinner.setAdapter(adapter);

		// Height is 40 dp, which is 80 px at density 2; the spinner spans the parent's width and
		// is centered both ways.
		RelativeLayout.LayoutParams rlLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (40.0f * ccCore.m_fDensityScale) );
		rlLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		m_sSpinner.setLayoutParams( rlLayoutParam );

		getView().addView(m_sSpinner);

		return this;
	}

	/**
	 * add all sub items as spinner values
	 */
	@Override
	protected void addChilds()
	{
		// Only direct children are read, and those without a title are skipped, so positions count
		// titled children only. For children A (titled), B (untitled) and C (titled), C is
		// position 1.
		List<Element> list = m_cxmlNode.elements();

		for (int i = 0; i < list.size(); i++)
		{
			Element show = list.get(i);
			String strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("title",show);

			if (strAttribute != null)
			{
				adapter.add(strAttribute);
			}
		}
	}

	/**
	 * the value in the switch view was changed.
	 * notify callback delegates
	 */
	void switchValueChanged()
	{
		// Reports the new position together with this widget's ID to the callback receivers.
		sendCallbackEvent(m_nsstrID, m_iSelectedSegment);
	}

	public int getSelectedValue()
	{
		return m_iSelectedSegment;
	}

	public void setSelectedValue(int iSelectedValue)
	{
		// A selection set here also reaches the listener when it changes the position, so after
		// the first event it is reported like a user change.
		m_sSpinner.setSelection(iSelectedValue);
	}

	private AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView parent, View v,int position, long id)
		{
			/* Initial selection jump */
			if (-1 == m_iSelectedSegment)
			{
				m_iSelectedSegment = position;
			}
			else
			{
				m_iSelectedSegment = position;
				switchValueChanged();
			}
		}

		@Override
		public void onNothingSelected(AdapterView parent)
		{}
	};

	/**
	 * private Adapter class for spinner
	 *
	 *
	 */
	private class MyArrayAdapter extends ArrayAdapter
	{
		public MyArrayAdapter(Context context, int textViewResourceId)
		{
			super(context, textViewResourceId);
		}

		@Override
		public TextView getView(int position, View convertView, ViewGroup parent)
		{
			RFont cfFont = null;
			TextView tvLabel = (TextView) super.getView(position, convertView, parent);

			// Text color from the node attributes
			String strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("textColor", m_cxmlNode);
			if (strAttribute != null)
			{
				tvLabel.setTextColor(m_rmResourcesManager.getColorAttributeValue(strAttribute, 0));
			}

			strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("font", m_cxmlNode);

			if (strAttribute != null)
			{
				cfFont = m_rmResourcesManager.getFontAttributeValue(strAttribute);
			}
			if (cfFont == null)
			{
				// setTextSize treats the value as scaled pixels, which the density already scales:
				// 32 px at density 2.
				tvLabel.setTextSize(16.0f);
				tvLabel.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			}
			else
			{
				// When the font names an asset file, that typeface is loaded from assets each time
				// a view is built and cfFont.getType is not applied; otherwise the default
				// typeface is used with getType.
				tvLabel.setTextSize(cfFont.getSize());
				if (cfFont.getFontName() != null)
				{
					Typeface typeFace = Typeface.createFromAsset(m_cCore.m_Activity.getAssets(), cfFont.getFontName());
					tvLabel.setTypeface(typeFace);
				}
				else
				{

					tvLabel.setTypeface(Typeface.DEFAULT, cfFont.getType());
				}
			}

			tvLabel.setGravity(Gravity.CENTER);

			return tvLabel;
		}
	}
}
