/*
 * Fills its view with a horizontal ProgressBar built in code and lets callers set the main
 * player's points on it. initWithXMLNode must run before updateMainPlayerPoints, because the bar
 * is only created there.
 */
package com.studio.earo.factivia;

import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.widgets.IWidget;
import net.renveno.android.widgets.WUIView;

import org.dom4j.Element;

public class WUIViewSecondPlayerSlider
	extends
		WUIView
{
	ProgressBar m_pbValue = null;
	
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore, IWidget iwParentWidget)
		{
			super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget);
			
			// Passing the horizontal progress bar style attribute gives a bar rather than the
			// default spinning circle.
			m_pbValue = new ProgressBar(ccCore.getMainContext(), null, android.R.attr.progressBarStyleHorizontal);
			m_pbValue.setProgress(0);
			// Points are shown on a 0 to 5000 scale, so 2500 points fills half the bar;
			// ProgressBar clamps values outside that range.
			m_pbValue.setMax(5000);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
	        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			
      m_pbValue.setLayoutParams(lp);
      
      getView().addView(m_pbValue);
			
	    return this;
		}
	
	public void updateMainPlayerPoints(int iPoints)
		{
			m_pbValue.setProgress(iPoints);
		}

}
