/*
 * Runs the power-ups panel, whose three tabs (power-ups, avatars, shop) each pair a button with a
 * table. Building the children fills the avatar table with 25 avatar tiles in rows of three, greys
 * out the avatars and shop buttons and hides their tables, then shows the stored coin total. Tab
 * events reset all three pairs to grey and hidden before showing the chosen one, and a close event
 * hides the whole panel. The coin label is refreshed through updatePlayerCoinsDisplay, which the
 * avatar list also calls after a purchase.
 */
package com.studio.earo.factivia;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RImage;
import net.renveno.android.widgets.IWidget;
import net.renveno.android.widgets.WUIButton;
import net.renveno.android.widgets.WUIImage;
import net.renveno.android.widgets.WUILabel;
import net.renveno.android.widgets.WUITableView;
import net.renveno.android.widgets.WUITableViewCell;
import net.renveno.android.widgets.WUIView;

import org.dom4j.Element;

public class WUIViewPowerUpsList extends WUIView {
    int m_iSelectedSwitch = 1;
    /**
     * Count of avatar tiles placed so far; modulo 3 gives the tile's column, and zero starts a new
     * row.
     */
    int m_iCurrentAvatar = 0;
    /**
     * Row cell being filled; it holds up to three tiles before addAvatar starts a new one.
     */
    WUITableViewCell m_uitvcAvatarCell = null;

    public Object initWithXMLNode (Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore, IWidget iwParentWidget)
    {
        super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget);

        return this;
    }

    protected void addChilds() {
        super.addChilds();

        addAvatars();

        // Start state: the power-ups button and table are left as laid out, while the other two
        // buttons are greyed and their tables hidden.
        WUIButton uibPowerupSwith2 = (WUIButton)getChildWidget("IDBPowerUpSwitch2");
        uibPowerupSwith2.setBlackAndWhite(true);

        WUIButton uibShop = (WUIButton)getChildWidget("IDBSwithToShop");
        uibShop.setBlackAndWhite(true);

        WUITableView uitvPowerupSwith2 = (WUITableView)getChildWidget("IDTVAvatars");
        uitvPowerupSwith2.getTable().setVisibility(View.INVISIBLE);

        WUITableView uitvShop = (WUITableView)getChildWidget("IDTVShop");
        uitvShop.getTable().setVisibility(View.INVISIBLE);

        updatePlayerCoinsDisplay();
    }

    void addAvatars () {
        // Both XML templates are found once and reused for every tile.
        Element elAvatarCell = m_cCore.getElementComponent("//*[@id='IDTVCAvatars']");
        Element elAvatarView = m_cCore.getElementComponent("//*[@id='IDVAvatar']");

        // Add once for every avatar
        addAvatar(elAvatarCell, elAvatarView, 1);
        addAvatar(elAvatarCell, elAvatarView, 101);
        addAvatar(elAvatarCell, elAvatarView, 2);
        addAvatar(elAvatarCell, elAvatarView, 3);
        addAvatar(elAvatarCell, elAvatarView, 4);
        addAvatar(elAvatarCell, elAvatarView, 102);
        addAvatar(elAvatarCell, elAvatarView, 103);
        addAvatar(elAvatarCell, elAvatarView, 104);
        addAvatar(elAvatarCell, elAvatarView, 201);
        addAvatar(elAvatarCell, elAvatarView, 202);
        addAvatar(elAvatarCell, elAvatarView, 203);
        addAvatar(elAvatarCell, elAvatarView, 204);
        addAvatar(elAvatarCell, elAvatarView, 301);
        addAvatar(elAvatarCell, elAvatarView, 302);
        addAvatar(elAvatarCell, elAvatarView, 303);
        addAvatar(elAvatarCell, elAvatarView, 304);
        addAvatar(elAvatarCell, elAvatarView, 401);
        addAvatar(elAvatarCell, elAvatarView, 501);
        addAvatar(elAvatarCell, elAvatarView, 502);
        addAvatar(elAvatarCell, elAvatarView, 503);
        addAvatar(elAvatarCell, elAvatarView, 504);
        addAvatar(elAvatarCell, elAvatarView, 601);
        addAvatar(elAvatarCell, elAvatarView, 602);
        addAvatar(elAvatarCell, elAvatarView, 603);
        addAvatar(elAvatarCell, elAvatarView, 604);
    }

    void addAvatar(Element elAvatarCell, Element elAvatarView, final int iIndex) {
        // Start a new row if there are already three avatars on the current row
        if (m_iCurrentAvatar %3 == 0)
            m_uitvcAvatarCell = null;

        WUITableView uitvAvatarsList = (WUITableView) m_cCore.getWidget("IDTVAvatars");
        // Create a new row if a row is required
        if (null == m_uitvcAvatarCell) {
            m_uitvcAvatarCell = (WUITableViewCell) m_cCore.getComponentFromXMLNode(elAvatarCell, null, 0, uitvAvatarsList);
            uitvAvatarsList.addCell(m_uitvcAvatarCell);
        }

        // Add the current avatar to the row cell
        WUIView uivAvatarView = (WUIView) m_cCore.getComponentFromXMLNode(elAvatarView, null, iIndex, m_uitvcAvatarCell);
        // The avatar list finds the previously selected tile through the table by this ID.
        uivAvatarView.setID(String.format("IDVAvatar%d", iIndex));

        // Assumes the tile sits in a RelativeLayout, so the rules below can place it.
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) uivAvatarView.getView().getLayoutParams();

        // Position the avatar left, center or right within its row
        switch (m_iCurrentAvatar %3)
        {
            case 0:
            {
                rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                break;
            }
            case 1:
            {
                rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                break;
            }
            case 2:
            {
                rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                break;
            }
        }

        // Image resource per index; for example, index 101 asks for [@IDICloudyCharacter101].
        RImage riImage = (RImage) m_rmResourcesManager.getResource(String.format("[@IDICloudyCharacter%d]",iIndex));
        WUIImage uiiAvatar = (WUIImage) uivAvatarView.getChildWidget("IDIAvatarListItem");
        uiiAvatar.setRImage(riImage);

        // Attached only after its layout rules and image are set.
        m_uitvcAvatarCell.addChildWidget(uivAvatarView);

        // Increase the number of avatars that have been added
        m_iCurrentAvatar++;
    }

    public void updatePlayerCoinsDisplay()
    {
        // Get the number of coins that the player has
        SharedPreferences prefs = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(), Context.MODE_PRIVATE);
        // Read from the same preferences file that purchases update; 0 when nothing is stored.
        int iTotalCoins= prefs.getInt("IDTotalCoins", 0);

        // Show the number of coins the player has
        WUILabel uilTotalCoins = (WUILabel)m_cCore.getWidget("IDLPowerupsTotalCoins");
        uilTotalCoins.setText(String.format("%d", iTotalCoins));


    }

    public void 	subControllerCallback (String nsstrSenderID, int nsnIndex)
    {

        // Matched by substring, so every switch event first greys all three buttons and hides all
        // three tables; only the exact IDs for switch 1 or 2 then bring one back.
        if (nsstrSenderID.contains("IDAPowerUpSwitch"))
        {
            WUIButton uibPowerupSwith1 = (WUIButton) getChildWidget("IDBPowerUpSwitch1");
            uibPowerupSwith1.setBlackAndWhite(true);
            WUITableView uitvPowerupSwith1 = (WUITableView) getChildWidget("IDTVPowerups");
            uitvPowerupSwith1.getTable().setVisibility(View.INVISIBLE);

            WUIButton uibPowerupSwith2 = (WUIButton) getChildWidget("IDBPowerUpSwitch2");
            uibPowerupSwith2.setBlackAndWhite(true);
            WUITableView uitvPowerupSwith2 = (WUITableView) getChildWidget("IDTVAvatars");
            uitvPowerupSwith2.getTable().setVisibility(View.INVISIBLE);

            WUIButton uibShop = (WUIButton) getChildWidget("IDBSwithToShop");
            uibShop.setBlackAndWhite(true);
            WUITableView uitvShop = (WUITableView) getChildWidget("IDTVShop");
            uitvShop.getTable().setVisibility(View.INVISIBLE);

            if (nsstrSenderID.equals("IDAPowerUpSwitch1")) {
                uibPowerupSwith1.setBlackAndWhite(false);
                uitvPowerupSwith1.getTable().setVisibility(View.VISIBLE);
            }

            if (nsstrSenderID.equals("IDAPowerUpSwitch2")) {
                uibPowerupSwith2.setBlackAndWhite(false);
                uitvPowerupSwith2.getTable().setVisibility(View.VISIBLE);
            }
        }

        // Same reset as the switch case, then the shop table is shown and its button coloured.
        if (nsstrSenderID.contains("IDASwithToShop"))
        {
            WUIButton uibPowerupSwith1 = (WUIButton) getChildWidget("IDBPowerUpSwitch1");
            uibPowerupSwith1.setBlackAndWhite(true);
            WUITableView uitvPowerupSwith1 = (WUITableView) getChildWidget("IDTVPowerups");
            uitvPowerupSwith1.getTable().setVisibility(View.INVISIBLE);

            WUIButton uibPowerupSwith2 = (WUIButton) getChildWidget("IDBPowerUpSwitch2");
            uibPowerupSwith2.setBlackAndWhite(true);
            WUITableView uitvPowerupSwith2 = (WUITableView) getChildWidget("IDTVAvatars");
            uitvPowerupSwith2.getTable().setVisibility(View.INVISIBLE);

            WUITableView uitvShop = (WUITableView) getChildWidget("IDTVShop");
            uitvShop.getTable().setVisibility(View.VISIBLE);
            WUIButton uibShop = (WUIButton) getChildWidget("IDBSwithToShop");
            uibShop.setBlackAndWhite(false);
        }

        // Hides the whole panel; its tab state stays as it was for the next time it is shown.
        if (nsstrSenderID.equals("IDBClosePowerupsListview")) {
            getView().setVisibility(View.INVISIBLE);
        }
    }

}
