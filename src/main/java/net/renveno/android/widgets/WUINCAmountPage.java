/*
 * Donation amount page: two buttons submit preset amounts and a third opens a dialog with a slider
 * for a custom amount. initWithXMLNode reads SMS strings, progress text and four integer bounds
 * from the resource manager; subControllerCallback routes button IDs, and selectOtherAmount builds
 * the slider dialog. Every path ends in continueDonation, which stores the amount in the
 * RNDonateValue resource and forwards IDNCPRegistration to the parent page's handler. The bounds
 * stay 0 until initWithXMLNode runs.
 */
package net.renveno.android.widgets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RNumber;

import org.dom4j.Element;

/**
 * 
 *------ PARSED FIELDS ------
 *- IDSSMSBody                                           	// to start a prepared "SMS"
 *- IDSSMSNumber
 *- IDSEProgressText										// text to display progress
 *- RNDisplayMinDonationValue							// Minimal value
 *- RNDisplayMaxDonationValue							// Maximum value
 *- RNMaxDonationValue 									// Maximum range
 *- RNMinDonationValue									// Minimum range
 *
 */

public class WUINCAmountPage extends WUINavigationControllerPage{

	private String DDX_PhoneNumber = "";
	private String DDC_DonationText  = "gp android";
	/**
	 * Suffix shown after the amount in the slider dialog, e.g. '15 <text>'.
	 */
	protected String m_strProgressText = "";
	
	@Override
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore) {

		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);

		DDX_PhoneNumber = 		rmResourcesManager.getStrAttributeValue("[@IDSSMSNumber]", "", 0);
        DDC_DonationText = 		rmResourcesManager.getStrAttributeValue("[@IDSSMSBody]", "", 0);
        m_strProgressText = 	m_rmResourcesManager.getStrAttributeValue("[@IDSEProgressText]", "", 0);
        
    	// Display values are the preset button amounts, while min and max bound the slider. Each
    	// falls back to 0 when its attribute is missing.
    	m_iDisplayMinValue = m_rmResourcesManager.getIntAttributeValue("[@RNDisplayMinDonationValue]", 0, 0);
    	m_iDisplayMaxValue = m_rmResourcesManager.getIntAttributeValue("[@RNDisplayMaxDonationValue]", 0, 0);
    	m_iMaxValue 	 = 	 m_rmResourcesManager.getIntAttributeValue("[@RNMaxDonationValue]", 0, 0);
    	m_iMinValue 	 = 	 m_rmResourcesManager.getIntAttributeValue("[@RNMinDonationValue]", 0, 0);	
		return this;
	}
	
    private final int DDX_DonationLow           = 5;
    private final int DDX_DonationHigh          = 20;
    private final int DDX_DonationBarrier       = 10;
    private final int DDX_CustomDonationLow     = 1;
    private final int DDX_CustomDonationHigh    = 99;
    private TextView m_tvText = null;
    int m_iDisplayMinValue 	= 0;
    int m_iDisplayMaxValue = 0;
    int m_iMaxValue = 0;
    int m_iMinValue = 0;

	/**
	 * Handles the three amount button IDs and passes any other sender to the parent page.
	 */
	@Override
	public void subControllerCallback(String nsstrSenderID, int nsnIndex)
	{
		boolean bHandled = false;
		if (nsstrSenderID.equals("IDBSpendLowAmount")) 
		{
			continueDonation(m_iDisplayMinValue);
			bHandled = true;
		}
		if (nsstrSenderID.equals("IDBSpendHighAmount"))
		{
			continueDonation(m_iDisplayMaxValue);
			bHandled = true;
		}
		
		if (nsstrSenderID.equals("IDBSpendOtherAmount")) 
		{
			selectOtherAmount();
			bHandled = true;
		}
		if(!bHandled)
			super.subControllerCallback(nsstrSenderID, nsnIndex);
	}
	
    DialogInterface.OnClickListener acceptMsg = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dlg, int sumthin)
        {
        	
        }
    };

	/**
	 * Builds and shows a dialog with an amount label above a SeekBar; confirming submits the
	 * slider amount.
	 */
	void selectOtherAmount() 
    {    	
    	RelativeLayout rl = new RelativeLayout(m_cCore.getMainContext());
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	rl.setLayoutParams(lp);
    	final TextView tv = new TextView(m_cCore.getMainContext());
    	RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	tv.setLayoutParams(lp1);
    	// The initial label shows 20, independent of the configured bounds.
    	tv.setText(String.format("20 %s",m_strProgressText));
    	tv.setTextSize(16);
    	tv.setGravity(Gravity.CENTER_HORIZONTAL);
    	
    	final SeekBar hsSlide = new SeekBar(m_cCore.getMainContext());
    	RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	// Margins are in pixels. Neither child has layout rules, so the 25-pixel top margin is
    	// what puts the slider below the label.
    	lp2.setMargins(30, 25, 30, -20);
    	hsSlide.setLayoutParams(lp2);
    	// Progress is offset from m_iMinValue: with min 5 and max 50, progress 15 of 45 means
    	// amount 20. Progress is set before the max, so it is clamped to the SeekBar's current max
    	// and then to the new one, and if min exceeds 20 the negative value is clamped to 0. The
    	// listener is attached afterwards, so these calls leave the label text unchanged.
    	hsSlide.setProgress( 20 - m_iMinValue );
    	hsSlide.setMax(m_iMaxValue - m_iMinValue );
    	hsSlide.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Shows the absolute amount, e.g. min 5 and progress 10 give '15 <text>'.
				String strText = String.format("%d %s", (m_iMinValue + progress), m_strProgressText);
				tv.setText(strText);
			}
		});
    	
    	rl.addView(tv);
    	rl.addView(hsSlide);
    	
        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder(m_cCore.getMainContext());
        alert.setTitle(m_rmResourcesManager.getStrAttributeValue("[@IDSEAmountTitle]", "", 0));
        alert.setIcon(android.R.drawable.ic_menu_info_details);
        alert.setMessage(m_rmResourcesManager.getStrAttributeValue("[@IDSEAmountText]", "", 0));
        
        alert.setPositiveButton(m_rmResourcesManager.getStrAttributeValue("[@IDSEAmountOk]", "", 0), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try
                {
                	// Converts slider progress back to an amount by adding m_iMinValue.
                	continueDonation(hsSlide.getProgress() + m_iMinValue);
                }
                catch(NumberFormatException ex)
                {
                }
            }
        });

        // Cancel only dismisses the dialog.
        alert.setNegativeButton(m_rmResourcesManager.getStrAttributeValue("[@IDSEAmountCancel]", "", 0), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        alert.setView(rl);
        alert.show();
    }
    
    public void continueDonation(int iAmountValue)
    {
    	// The cast requires RNDonateValue to resolve to an RNumber.
    	RNumber rnDonateValue = (RNumber)m_rmResourcesManager.getResource("[@RNDonateValue]");
    	rnDonateValue.setValue(iAmountValue);
    	// Calls the parent implementation directly, bypassing this class's own override.
    	super.subControllerCallback("IDNCPRegistration", 0);
    }
    
}
