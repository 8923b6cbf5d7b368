/*
 * Sends taps on shop rows to Play Store purchases: a sender ID that contains one of four action
 * names makes the hosting MainActivity buy the matching product ID, and the event then goes on to
 * the base table view.
 */
package com.studio.earo.factivia;

import net.renveno.android.widgets.WUITableView;

public class WUITableViewShop extends WUITableView{
    @Override
    // This method gets called by the child controllers
    public void subControllerCallback (String nsstrSenderID, int nsnIndex) {
        boolean bHandled = false;

        if (nsstrSenderID.contains("IDADisableAds"))
        {
            ((MainActivity)m_cCore.m_Activity).buyItemFromPlaystore("factivia_disable_ads");
        }
        if (nsstrSenderID.contains("IDABuy2000Coins"))
        {
            ((MainActivity)m_cCore.m_Activity).buyItemFromPlaystore("factivia_buy_type_1_coins");
        }
        if (nsstrSenderID.contains("IDABuy5000Coins"))
        {
            ((MainActivity)m_cCore.m_Activity).buyItemFromPlaystore("factivia_buy_type_2_coins");
        }
        if (nsstrSenderID.contains("IDABuy10000Coins"))
        {
            ((MainActivity)m_cCore.m_Activity).buyItemFromPlaystore("factivia_buy_type_3_coins");
        }

        // bHandled stays false, so every event, purchase or not, also reaches the base callback.
        if (false == bHandled)
            super.subControllerCallback(nsstrSenderID, nsnIndex);
    }

}
