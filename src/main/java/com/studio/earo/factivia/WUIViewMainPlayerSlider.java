/*
 * Animates a progress image that slides in from the left in proportion to the player's points
 * against a maximum that defaults to 1000.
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

public class WUIViewMainPlayerSlider extends WUIView {

    WUIImage m_uiiProgressIndicator = null;
    int m_iMaxPoints = 1000;
    int m_iCurrentPoints =0;

    public Object initWithXMLNode (Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore, IWidget iwParentWidget)
    {
        super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget);

        m_uiiProgressIndicator = (WUIImage)getChildWidget("IDIMainPlayerProgressIndicator");

        updateMainPlayerPoints(0);

        return this;
    }

    public void setMaxPoints(int iMaxPoints)
    {
        // Stores the new maximum only; the indicator moves at the next points update.
        m_iMaxPoints = iMaxPoints;
    }

    public void 	updateMainPlayerPoints(int iPoints)
    {
        m_iCurrentPoints = iPoints;

        if (null != m_uiiProgressIndicator)
        {
            // Multiplying before dividing keeps integer precision: with width 300 and 250 of 1000
            // points this gives 75, and the image moves to x = 75 - 300 = -225, so its right edge
            // sits 75 pixels from the parent's left.
            int iProgress = m_uiiProgressIndicator.getView().getWidth() * m_iCurrentPoints / m_iMaxPoints;

            // Update the progress slider
            ObjectAnimator animX = ObjectAnimator.ofFloat(m_uiiProgressIndicator.getView(), "x", iProgress - m_uiiProgressIndicator.getView().getWidth());
            // Half a second, slowing down as it nears the target.
            animX.setDuration(500);
            animX.setInterpolator(new DecelerateInterpolator());

            AnimatorSet bouncer = new AnimatorSet();
            bouncer.play(animX);
            bouncer.start();

        }


    }

}
