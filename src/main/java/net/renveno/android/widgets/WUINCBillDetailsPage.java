/*
 * Shows a bill page whose text carries a donation amount and, when its send button is tapped,
 * sends that amount by SMS. loadContent reads the amount and a confirmation flag from resources.
 * subControllerCallback later uses them to choose between sending at once and first calling
 * sendUserDetails, with an alert dialog when that reports failure. sendMessage builds the text,
 * registers broadcast receivers for the sent status, sends, and hands control to the base page
 * with a fixed thank-you sender ID. The bClickedAlready flag is raised before each send and
 * cleared when sendMessage ends.
 */
package net.renveno.android.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.gsm.SmsManager;
import android.widget.Toast;

import net.renveno.android.resources.RNumber;

public class WUINCBillDetailsPage extends WUINavigationControllerPage
{
	String  m_nsstrSMSNumber;
	String  m_nsstrSMSBody;
	/**
	 * Stays -1 unless loadContent finds the bill text widget and reads the amount resource.
	 */
	int m_iDonationAmount=-1;
	/**
	 * Nonzero makes a send tap go through sendUserDetails first; stays 0 if loadContent finds no
	 * bill text widget.
	 */
	int m_bBestetigung=0;
	
	/**
	 * Raised just before each sendMessage call and cleared at its end; while it is raised, send
	 * taps are ignored.
	 */
	boolean bClickedAlready=false;
	
	public void loadContent(int iIndex)
	{
		super.loadContent(iIndex);
		
		// Both resource values are read only when the page has this widget, so a page without it
		// keeps the field defaults.
		WUICoreText uictBillText=(WUICoreText)getChildWidget("IDCTBillText");

		if (uictBillText != null)
		{
			RNumber rnDonateValue=(RNumber)m_rmResourcesManager.getResource("[@RNDonateValue]");
			m_iDonationAmount=rnDonateValue.getValue();
			
			RNumber rnBestetigungValue=(RNumber)m_rmResourcesManager.getResource("[@RNRequestPersonalInfoValue]");
			m_bBestetigung=rnBestetigungValue.getValue();
			
			String 	nsstrText=uictBillText.getOriginalText();
			
			// The widget's original text is the format pattern: "Amount %d" with an amount of 5
			// becomes "Amount 5".
			uictBillText.setText(String.format(nsstrText, m_iDonationAmount));
		}
	}
	
	public void subControllerCallback(String nsstrSenderID, int nsnIndex)
	{
		boolean bHandled=false;
		
		if (nsstrSenderID.equals("IDBSendSMS"))
		{
			// Number and body are reread on every tap, so they reflect the resources at tap time
			// rather than at load time.
			m_nsstrSMSNumber=m_rmResourcesManager.getStrAttributeValue("[@IDSSMSNumber]", "", 0);
			
			m_nsstrSMSBody=m_rmResourcesManager.getStrAttributeValue("[@IDSSMSBody]", "", 0);

			if(bClickedAlready!=true)
            {
	            // With no confirmation required, the message goes out straight away.
	            if(m_bBestetigung==0)
	            {
	                bClickedAlready=true;
	                
		            sendMessage(m_iDonationAmount, m_nsstrSMSBody, m_nsstrSMSNumber);
	            }
	            else
	            {
            	    // When sendUserDetails reports failure, a dialog asks whether to send the SMS
            	    // anyway; only the positive button sends, and the negative one just closes the
            	    // dialog.
            	    if(!sendUserDetails())
                    {
                	    AlertDialog.Builder deleteAlert = new AlertDialog.Builder(m_cCore.getMainContext()); 
                	    deleteAlert.setTitle(m_rmResourcesManager.getStrAttributeValue("[@EKeineInternet]", "", 0)); 
                	    deleteAlert.setMessage(m_rmResourcesManager.getStrAttributeValue("[@EKeineInternetText]", "", 0)); 
                	    deleteAlert.setPositiveButton(m_rmResourcesManager.getStrAttributeValue("[@EYes]", "", 0),   new DialogInterface.OnClickListener() { 
                	       public void onClick(DialogInterface dialog, int whichButton) { 
                	           bClickedAlready=true;
                	           
                	           sendMessage(m_iDonationAmount, m_nsstrSMSBody, m_nsstrSMSNumber);
                	       } 
                	    }); 

                	    deleteAlert.setNegativeButton(m_rmResourcesManager.getStrAttributeValue("[@ENo]", "", 0), new DialogInterface.OnClickListener() { 
                	       public void onClick(DialogInterface dialog, int whichButton) { 
                	       } 
                	    }); 
                	    deleteAlert.show(); 
                    } 
                 	else
                 	{
                 		bClickedAlready=true;
                 		
                 		sendMessage(m_iDonationAmount, m_nsstrSMSBody, m_nsstrSMSNumber);
                 	}
	            }
            }          
			
			bHandled=true;
		}
		
		if (bHandled != true)
			super.subControllerCallback(nsstrSenderID, nsnIndex);
	}
	
	/**
	 * Reports whether user details were sent; as written it always returns true, so the dialog
	 * branch is reached only through an override.
	 */
	public boolean sendUserDetails()
	{
		return true;
	}
	
	/**
	 * Sends the SMS to strSMSNumber with text built as body, a space and the amount; body "ABC"
	 * and amount 5 give "ABC 5".
	 */
	private void sendMessage(int iAmount, String strSMSBody, String strSMSNumber)
	{
		String SENT = "SMS_SENT";
	    String DELIVERED = "SMS_DELIVERED";
	 
	    // Both PendingIntents broadcast fixed actions that the receivers below filter on;
	    // SmsManager fires the sent one with a result code once it has handled the message.
	    PendingIntent sentPI = PendingIntent.getBroadcast(m_cCore.m_Activity, 0,
	        new Intent(SENT), 0);
	 
	    PendingIntent deliveredPI = PendingIntent.getBroadcast(m_cCore.m_Activity, 0,
	        new Intent(DELIVERED), 0);
	 
	    //---when the SMS has been sent---
	    m_cCore.m_Activity.registerReceiver(new BroadcastReceiver(){
	        @Override
	        public void onReceive(Context arg0, Intent arg1) {
	            // The result code attached to the sent broadcast picks the toast text; codes not
	            // listed show nothing.
	            switch (getResultCode())
	            {
	                case Activity.RESULT_OK:
	                    Toast.makeText(m_cCore.getMainContext(), "Spenden...", 
	                            Toast.LENGTH_SHORT).show();
	                    break;
	                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
	                    Toast.makeText(m_cCore.getMainContext(), "Generic failure", 
	                            Toast.LENGTH_SHORT).show();
	                    break;
	                case SmsManager.RESULT_ERROR_NO_SERVICE:
	                    Toast.makeText(m_cCore.getMainContext(), "No service", 
	                            Toast.LENGTH_SHORT).show();
	                    break;
	                case SmsManager.RESULT_ERROR_NULL_PDU:
	                    Toast.makeText(m_cCore.getMainContext(), "Null PDU", 
	                            Toast.LENGTH_SHORT).show();
	                    break;
	                case SmsManager.RESULT_ERROR_RADIO_OFF:
	                    Toast.makeText(m_cCore.getMainContext(), "Radio off", 
	                            Toast.LENGTH_SHORT).show();
	                    break;
	            }
	        }
	    }, new IntentFilter(SENT));
	 
	    //---when the SMS has been delivered---
	    m_cCore.m_Activity.registerReceiver(new BroadcastReceiver(){
	        @Override
	        public void onReceive(Context arg0, Intent arg1) {
	            switch (getResultCode())
	            {
	                case Activity.RESULT_OK:
	                    break;
	                case Activity.RESULT_CANCELED:
	                    break;                        
	            }
	        }
	    }, new IntentFilter(DELIVERED));        
	 
	    SmsManager sms = SmsManager.getDefault();
	    sms.sendTextMessage(strSMSNumber, null, String.format("%s %d", strSMSBody, iAmount), sentPI, deliveredPI);    
	    
	    // Calls the base class handler directly with a fixed sender ID, skipping this class's
	    // override so the ID is never checked against the send button.
	    super.subControllerCallback("IDNCPDonationSDKThankYou", 0);
	    
		// Clearing the flag here lets a later tap send again.
		bClickedAlready=false;
	}
}
