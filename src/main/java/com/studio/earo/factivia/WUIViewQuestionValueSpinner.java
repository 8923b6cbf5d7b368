/*
 * Shows progress as an image that slides sideways inside its view. initWithXMLNode finds the child
 * image and sets progress to full, and each later updateProgress call animates the image's x
 * position over 500 ms to match the new fraction of m_fMaxTime.
 */
package com.studio.earo.factivia;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.widgets.IWidget;
import net.renveno.android.widgets.WUIImage;
import net.renveno.android.widgets.WUIView;

import org.dom4j.Element;

public class WUIViewQuestionValueSpinner
	extends
		WUIView
{
	
	
	WUIImage m_uiiProgressIndicator = null;
			
		/**
		 * Both times default to 1, so a fraction passed to updateProgress is read against a
		 * maximum of 1.
		 */
		float m_fMaxTime = 1;
		float m_fCurrentTime = 1;
		
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourceManager, int iIndex, InterfaceMaker ccCore, IWidget iwParentWidget)
		{
			super.initWithXMLNode(cxmlNode, rmResourceManager, iIndex, ccCore, iwParentWidget);
			
			m_uiiProgressIndicator = (WUIImage) getChildWidget("IDIQuestionProgressIndicator");
	    
			updateProgress(1);
		
	    return this;
		}
	
	public void updateProgress(float fPercentage)
		{
			m_fCurrentTime = fPercentage;
			
			if (m_uiiProgressIndicator != null)
				{
					// Scales the image width by current/max, for example a width of 400 with a
					// fraction of 0.25 and a max of 1 gives 100.
					int iProgress = (int)(m_uiiProgressIndicator.getView().getWidth() * m_fCurrentTime / m_fMaxTime);
					
					// The target x is the scaled width minus the full width, so a fraction of 1
					// gives x 0 and a fraction of 0.25 with width 400 gives -300, sliding the
					// image left so only its right part shows.
					ObjectAnimator animX = ObjectAnimator.ofFloat(m_uiiProgressIndicator.getView(), "x", iProgress-m_uiiProgressIndicator.getView().getWidth());
				  animX.setDuration(500);
				  animX.setInterpolator(new DecelerateInterpolator());
				  AnimatorSet bouncer = new AnimatorSet();
				  bouncer.play(animX);
				  
				  bouncer.start();
				}
		}
}
