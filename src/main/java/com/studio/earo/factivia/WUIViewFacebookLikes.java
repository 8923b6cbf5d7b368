/*
 * Places a Facebook box-count like button for a fixed Open Graph page inside this view. The button
 * is rebuilt on init and whenever the login action starts a Facebook login. A helper reports
 * whether the SDK holds a current access token.
 */
package com.studio.earo.factivia;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.LikeView;

import java.util.Arrays;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.widgets.IWidget;
import net.renveno.android.widgets.WUIView;

import org.dom4j.Element;

public class WUIViewFacebookLikes extends WUIView {

    /**
     * The button currently in the view, or null before the first add; kept so it can be removed
     * before a new one goes in.
     */
    LikeView m_lvLikeView = null;

    @Override
    public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore, IWidget iwParentWidget)
    {
        super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget);

        // Add the Facebook like button
        addFacebookLikeButton();

        return this;
    }

    public void addFacebookLikeButton()
    {
        // A like button added before gives way, so the view holds one.
        if (m_lvLikeView != null)
            getView().removeView(m_lvLikeView);
        LikeView likeView = new LikeView(m_cCore.m_Activity);
        likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        likeView.setObjectIdAndType(
                "https://likes.example/quiz-app-page",
                LikeView.ObjectType.OPEN_GRAPH);
        getView().addView(likeView);
        m_lvLikeView = likeView;

    }


    /**
     * Any non-null current token counts as logged in; nothing else about it is checked.
     */
    public boolean isUserLoggedInToFacebook()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null)
            return true;
        else
            return false;
    }

    /**
     * Handles only the login sender ID; other events are dropped, since the base method is not
     * called.
     */
    public void 	sendCallbackEvent (String nsstrSenderID, int nsnIndex)
    {
        if ("IDBLoginToFacebook".equals(nsstrSenderID)) {
            // Login runs in a separate Facebook flow. The like button is made anew straight after
            // it starts, without waiting for the result.
            LoginManager.getInstance().logInWithReadPermissions(m_cCore.m_Activity, Arrays.asList("public_profile"));
            addFacebookLikeButton();
        }
    }

}
