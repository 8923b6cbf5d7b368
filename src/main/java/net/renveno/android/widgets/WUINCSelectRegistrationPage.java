/*
 * Sets the personal-info request flag resource from the sender's ID, then passes the callback to
 * the base navigation page.
 */
package net.renveno.android.widgets;

import net.renveno.android.resources.RNumber;

public class WUINCSelectRegistrationPage extends WUINavigationControllerPage {

	public void subControllerCallback(String nsstrSenderID, int nsnIndex) {

		boolean bHandled = false;

		// IDCPAddress stores 1 and IDNCPBill stores 0; any other sender leaves the flag unchanged.
		if (nsstrSenderID.equals("IDCPAddress")) {
			((RNumber) m_rmResourcesManager.getResource("[@RNRequestPersonalInfoValue]")).setValue(1);
		}

		if (nsstrSenderID.equals("IDNCPBill")) {
			((RNumber) m_rmResourcesManager.getResource("[@RNRequestPersonalInfoValue]")).setValue(0);
		}

		if (!bHandled) {
			super.subControllerCallback(nsstrSenderID, nsnIndex);
		}
	}

}
