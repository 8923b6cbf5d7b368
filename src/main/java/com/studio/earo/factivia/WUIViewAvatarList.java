package com.studio.earo.factivia;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.widgets.IWidget;
import net.renveno.android.widgets.WUIButton;
import net.renveno.android.widgets.WUIImage;
import net.renveno.android.widgets.WUILabel;
import net.renveno.android.widgets.WUITableView;
import net.renveno.android.widgets.WUIView;

import org.dom4j.Element;

/**
 * One cell in the avatar grid. m_iAvaratIndex is the avatar ID passed in by
 * WUIViewPowerUpsList.addAvatar (1, 101, 2, ...), not a grid position.
 */
public class WUIViewAvatarList extends WUIView {
    int m_iAvaratIndex = 0;

    public Object initWithXMLNode (Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore, IWidget iwParentWidget)
    {
        super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget);

        m_iAvaratIndex = iIndex;

        updateDisplay();

        return this;
    }

    /**
     * This only switches things on: it colours bought avatars, hides their price and shows the
     * tick on the selected one. It never hides a tick or shows a price again.
     */
    public void updateDisplay()
    {
        SharedPreferences prefs = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(), Context.MODE_PRIVATE);
        // Determine the avatar which is currently selected
        int iSelectedAvatar = prefs.getInt("IDCurrentPlayerAvatar", 1);
        // Determine if the user has bought this avatar
        boolean bAvatarIsBought = prefs.getBoolean(String.format("IDAvatarIsBought%d",m_iAvaratIndex), false);


        if (true == bAvatarIsBought)
        {
            WUIButton uibBuyAvatar = (WUIButton)getChildWidget("IDBBuyAvatar");
            uibBuyAvatar.getButton().setVisibility(View.INVISIBLE);
            WUILabel uilBuyAvatar = (WUILabel)getChildWidget("IDLBuyAvatar");
            uilBuyAvatar.getLabel().setVisibility(View.INVISIBLE);

            WUIImage uiiAvatarListItem = (WUIImage)getChildWidget("IDIAvatarListItem");
            uiiAvatarListItem.setBlackAndWhite(false);
        }
        if (m_iAvaratIndex == iSelectedAvatar)
        {
            WUIImage uiiAvatarIsSelected = (WUIImage) getChildWidget("IDIAvatarIsSelected");
            uiiAvatarIsSelected.getView().setVisibility(View.VISIBLE);
        }
    }

    public void 	subControllerCallback (String nsstrSenderID, int nsnIndex)
    {
        SharedPreferences prefs = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(), Context.MODE_PRIVATE);

        if ("IDABuyAvatar".equals(nsstrSenderID))
        {
            // Determine the user's number of coins
            int iUserCoins = prefs.getInt("IDTotalCoins", 0);

            // Determine the avatar's cost
            WUILabel uilBuyAvatar = (WUILabel)getChildWidget("IDLBuyAvatar");
            // The price comes from the label text, so that text must be a plain integer, or
            // parseInt throws NumberFormatException.
            int iAvatarCost = Integer.parseInt(uilBuyAvatar.getLabel().getText().toString());
            // If the user can afford to buy this avatar, then buy it and update the number of coins
            if (iUserCoins-iAvatarCost >= 0)
            {
                WUIImage uiiAvatarListItem = (WUIImage)getChildWidget("IDIAvatarListItem");
                uiiAvatarListItem.setBlackAndWhite(false);

                // The user paid!
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(String.format("IDAvatarIsBought%d",m_iAvaratIndex), true);
                editor.putInt("IDTotalCoins", iUserCoins-iAvatarCost);
                // Saved before updateDisplay and the coin labels refresh, because they read the
                // stored values.
                editor.commit();

                // Update the display
                updateDisplay();

                // Update the number of coins that has been displayed in the power ups list
                WUIViewPowerUpsList uitvPowerupList = (WUIViewPowerUpsList)m_cCore.getWidget("IDVPowerUpsList");
                uitvPowerupList.updatePlayerCoinsDisplay();
                // Update the number of coins that has been displayed in the main controller
                WUIViewMainController uivMainController = (WUIViewMainController)m_cCore.getWidget("IDVMainController");
                uivMainController.updatePlayerCoinsDisplay();
            }
        }
        if ("IDASelectAvatar".equals(nsstrSenderID))
        {
            // Determine the index of the currently selected avatar
            int iSelectedAvatar = prefs.getInt("IDCurrentPlayerAvatar", 1);
            // Determine if the user has bought this avatar
            boolean bAvatarIsBought = prefs.getBoolean(String.format("IDAvatarIsBought%d",m_iAvaratIndex), false);

            // Can only select the avatar that has been bought
            if (true == bAvatarIsBought)
            {
                // Deselect the currently selected avatar
                WUITableView uitvAvatarsList = (WUITableView) m_cCore.getWidget("IDTVAvatars");
                // Relies on addAvatar naming each view IDVAvatar<ID>, so the stored index must be
                // one of the avatars that was added.
                WUIView uivOldAvatarIsSelected = (WUIView)uitvAvatarsList.getChildWidget(String.format("IDVAvatar%d", iSelectedAvatar));
                WUIImage uiiOldAvatarIsSelected = (WUIImage)uivOldAvatarIsSelected.getChildWidget("IDIAvatarIsSelected");
                // The old tick is hidden before the new one is shown, so tapping the avatar that
                // is already selected leaves its tick visible.
                uiiOldAvatarIsSelected.getView().setVisibility(View.INVISIBLE);

                // Select the avatar that was touched
                WUIImage uiiAvatarIsSelected = (WUIImage)getChildWidget("IDIAvatarIsSelected");
                uiiAvatarIsSelected.getView().setVisibility(View.VISIBLE);

                // Keep track of the selected avatar index
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("IDCurrentPlayerAvatar", m_iAvaratIndex);
                editor.commit();

                // Show the selected player avatar in the main controller
                WUIViewMainController uivMainController = (WUIViewMainController)m_cCore.getWidget("IDVMainController");
                uivMainController.updatePlayerAvatar();
            }

        }
    }

}
