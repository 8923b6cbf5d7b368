/*
 * Drives the first-run welcome box, where the player types a name, picks the girl or boy character
 * and presses start. Choices go to the SharedPreferences file named after the class's package,
 * which is the same file the avatar and power-up lists read. Each change is pushed to the main
 * controller so its name and avatar follow at once. Init marks the two starter avatars as bought,
 * and the start button shows only while a name is typed.
 */
package com.studio.earo.factivia;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.widgets.IWidget;
import net.renveno.android.widgets.WUIButton;
import net.renveno.android.widgets.WUIImage;
import net.renveno.android.widgets.WUITextField;
import net.renveno.android.widgets.WUIView;

import org.dom4j.Element;

public class WUIVWelcomeMessageBox extends WUIView {

    @Override
    public Object initWithXMLNode (Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore, IWidget iwParentWidget)
    {
        super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget);

        // Every init writes these flags, so avatars 1 and 101 end up bought whatever was stored
        // before; commit() writes synchronously.
        SharedPreferences prefs = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IDAvatarIsBought1", true);
        editor.putBoolean("IDAvatarIsBought101", true);
        editor.commit();


        return this;
    }
    protected void addChilds() {
        super.addChilds();

        WUIImage uiiMaleCharacter = (WUIImage)getChildWidget("IDIBoyCharacter");
        // The boy starts greyed out, matching avatar 1, the girl, which the avatar list takes as
        // the default when no choice is stored.
        uiiMaleCharacter.setBlackAndWhite(true);
    }


    public void 	subControllerCallback (String nsstrSenderID, int nsnIndex)
    {
        SharedPreferences prefs = m_cCore.m_Activity.getSharedPreferences(getClass().getPackage().getName(), Context.MODE_PRIVATE);

        if (nsstrSenderID.equals("IDTFPlayerName"))
        {
            WUITextField uitfPlayerName = (WUITextField)getChildWidget("IDTFPlayerName");
            WUIButton uibWelcomeStart = (WUIButton)getChildWidget("IDBWelcomeStart");

            // Re-checked on each event from the name field, so clearing the name hides the start
            // button again and start can't be pressed with an empty name.
            if (uitfPlayerName.getText().length() > 0)
                uibWelcomeStart.getButton().setVisibility(View.VISIBLE);
            else
                uibWelcomeStart.getButton().setVisibility(View.INVISIBLE);
        }
        if (nsstrSenderID.equals("IDAGirlSelected"))
        {
            WUIImage uiiFemaleCharacter = (WUIImage)getChildWidget("IDIGirlCharacter");
            uiiFemaleCharacter.setBlackAndWhite(false);
            WUIImage uiiMaleCharacter = (WUIImage)getChildWidget("IDIBoyCharacter");
            uiiMaleCharacter.setBlackAndWhite(true);

            SharedPreferences.Editor editor = prefs.edit();
            // 1 is the girl avatar index, and the avatar list highlights the tile whose index
            // equals this stored value.
            editor.putInt("IDCurrentPlayerAvatar", 1);
            editor.commit();

            // Show the selected player avatar in the main controller
            WUIViewMainController uivMainController = (WUIViewMainController)m_cCore.getWidget("IDVMainController");
            uivMainController.updatePlayerAvatar();
        }
        if (nsstrSenderID.equals("IDABoySelected"))
        {
            WUIImage uiiFemaleCharacter = (WUIImage)getChildWidget("IDIGirlCharacter");
            uiiFemaleCharacter.setBlackAndWhite(true);
            WUIImage uiiMaleCharacter = (WUIImage)getChildWidget("IDIBoyCharacter");
            uiiMaleCharacter.setBlackAndWhite(false);

            SharedPreferences.Editor editor = prefs.edit();
            // 101 is the boy avatar, the second starter that init marks as bought.
            editor.putInt("IDCurrentPlayerAvatar", 101);
            editor.commit();

            // Show the selected player avatar in the main controller
            WUIViewMainController uivMainController = (WUIViewMainController)m_cCore.getWidget("IDVMainController");
            uivMainController.updatePlayerAvatar();
        }
        if (nsstrSenderID.equals("IDBWelcomeStart"))
        {
            // Hide the keyboard
            WUITextField uitfPlayerName = (WUITextField)m_cCore.getWidget("IDTFPlayerName");
            uitfPlayerName.hideKeyboard();

            // Save the player's name to the device
            String nsstrPlayerName = uitfPlayerName.getText();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("IDPlayerName", nsstrPlayerName);
            editor.commit();

            // Hide the welcome message box
            WUIView uivWelcomeScreen = (WUIView)m_cCore.getWidget("IDVWelcome");
            // Only hidden, not removed, so the widgets and their state stay in place.
            uivWelcomeScreen.getView().setVisibility(View.INVISIBLE);

            // Show the player's name in the main controller
            WUIViewMainController uivMainController = (WUIViewMainController)m_cCore.getWidget("IDVMainController");
            // The name is handed over directly, since it was only just committed.
            uivMainController.updatePlayerName(nsstrPlayerName);

            // Show the selected player avatar in the main controller
            uivMainController.updatePlayerAvatar();
        }
    }
}
