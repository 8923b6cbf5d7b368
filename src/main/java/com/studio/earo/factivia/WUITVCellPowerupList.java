/*
 * A table cell for one power-up, whose state lives in the package-named SharedPreferences:
 * IDPowerupIsBought<n> for ownership, three slots IDSelectedPowerup1 to 3 holding selected indices
 * with -1 meaning empty, and IDTotalCoins. loadContent derives n from the cell's ID and calls
 * updateDisplay, which reflects those values on the child widgets. subControllerCallback handles
 * the buy and select actions, writes the new values, and refreshes this cell plus the coin labels
 * of IDVPowerUpsList and IDVMainController.
 */
package com.studio.earo.factivia;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import net.renveno.android.widgets.WUIButton;
import net.renveno.android.widgets.WUIImage;
import net.renveno.android.widgets.WUILabel;
import net.renveno.android.widgets.WUITableViewCell;

public class WUITVCellPowerupList extends WUITableViewCell
{
	int m_iPowerupIndex = 0;

	public void loadContent()
	{
		super.loadContent();
		
		// The ID must be "IDPowerup" followed by digits, e.g. IDPowerup4 gives 4; any other suffix
		// throws NumberFormatException.
		m_iPowerupIndex = Integer.parseInt(getID().substring("IDPowerup".length()));
		
		updateDisplay();
	}
	
	/**
	 * Only turns things on: a bought power-up gets a colored, enabled button with its buy controls
	 * hidden, and a selected one shows its marker. Nothing here hides the marker or re-shows the
	 * buy controls, so deselection is handled in subControllerCallback.
	 */
	public void updateDisplay()
	{
		SharedPreferences prefs = m_cCore.m_Activity.getSharedPreferences(
				this.getClass().getPackage().getName(), Context.MODE_PRIVATE);
		int iSelectedPowerup1 = prefs.getInt("IDSelectedPowerup1", -1);
		int iSelectedPowerup2 = prefs.getInt("IDSelectedPowerup2", -1);
		int iSelectedPowerup3 = prefs.getInt("IDSelectedPowerup3", -1);
		
		boolean bPowerupIsBought = prefs.getBoolean(String.format("IDPowerupIsBought%d", 
				m_iPowerupIndex), false);
		if(true == bPowerupIsBought)
		{
			WUIButton uibPowerupButton = (WUIButton)getChildWidget("IDBPouwerupListItem");
			uibPowerupButton.setBlackAndWhite(false);
			uibPowerupButton.getButton().setEnabled(true);
			
			WUIButton uibBuyPowerup = (WUIButton)getChildWidget("IDBBuyPowerup");
			uibBuyPowerup.getButton().setVisibility(View.INVISIBLE);
			
			WUILabel uilBuyPowerup = (WUILabel)getChildWidget("IDLBuyPowerup");
			uilBuyPowerup.getLabel().setVisibility(View.INVISIBLE);
		}
		
		if(m_iPowerupIndex == iSelectedPowerup1 ||
				m_iPowerupIndex == iSelectedPowerup2 ||
					m_iPowerupIndex == iSelectedPowerup3)
		{
			WUIImage uiiPowerupIsSelected = (WUIImage)getChildWidget("IDIPowerupIsSelected");
			uiiPowerupIsSelected.getView().setVisibility(View.VISIBLE);
		}
	}
	
	public void subControllerCallback(String nsstrSenderID, int nsnIndex)
	{
		//TODO: Decide if is better to save array of powerup states or check saved values...
		SharedPreferences prefs = m_cCore.m_Activity.getSharedPreferences(
				this.getClass().getPackage().getName(), Context.MODE_PRIVATE);
		
		// Power up bought
		if ("IDABuyPowerup".equals(nsstrSenderID))
		{
			int iUserCoins = prefs.getInt("IDTotalCoins", 0);
			
			WUILabel uilBuyPowerup = (WUILabel)getChildWidget("IDLBuyPowerup");
			// The price is whatever the buy label shows, so the label text must be a plain
			// integer.
			int iPowerupCost = Integer.parseInt(uilBuyPowerup.getLabel().getText().toString());
			
			// Buys only if the balance covers the price, e.g. 3000 coins and a price of 1200 leave
			// 1800; a short balance changes nothing.
			if(iUserCoins-iPowerupCost >= 0)
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(String.format("IDPowerupIsBought%d", 
						m_iPowerupIndex), true);
				editor.putInt("IDTotalCoins", iUserCoins-iPowerupCost);
				editor.commit();
				
				updateDisplay();
				
				WUIViewPowerUpsList uitvPowerupList = (WUIViewPowerUpsList)m_cCore.getWidget("IDVPowerUpsList");
				uitvPowerupList.updatePlayerCoinsDisplay();
				
				WUIViewMainController uivMainController = (WUIViewMainController)m_cCore.getWidget("IDVMainController");
				uivMainController.updatePlayerCoinsDisplay();
			}
		}
		
		// Power up selected
		if ("IDASelectPowerup".equals(nsstrSenderID))
		{
			int iSelectedPowerup1 = prefs.getInt("IDSelectedPowerup1", -1);
			int iSelectedPowerup2 = prefs.getInt("IDSelectedPowerup2", -1);
			int iSelectedPowerup3 = prefs.getInt("IDSelectedPowerup3", -1);
			
			WUIImage uiiPowerupIsSelected = (WUIImage)getChildWidget("IDIPowerupIsSelected");
			// An INVISIBLE marker means unselected, and the index goes into the first empty slot;
			// if all three slots are taken nothing happens. Any other visibility takes the
			// deselect path.
			if(View.INVISIBLE == uiiPowerupIsSelected.getView().getVisibility())
			{
				if(iSelectedPowerup1 == -1)
				{
					uiiPowerupIsSelected.getView().setVisibility(View.VISIBLE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("IDSelectedPowerup1", m_iPowerupIndex);
					editor.commit();
				}
				else if(iSelectedPowerup2 == -1)
				{
					uiiPowerupIsSelected.getView().setVisibility(View.VISIBLE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("IDSelectedPowerup2", m_iPowerupIndex);
					editor.commit();	
				}
				else if(iSelectedPowerup3 == -1)
				{
					uiiPowerupIsSelected.getView().setVisibility(View.VISIBLE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("IDSelectedPowerup3", m_iPowerupIndex);
					editor.commit();
				}
			}
			else
			{
				// Clears every slot holding this index, not only the first one, and hides the
				// marker.
				if(iSelectedPowerup1 == m_iPowerupIndex)
				{
					uiiPowerupIsSelected.getView().setVisibility(View.INVISIBLE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("IDSelectedPowerup1", -1);
					editor.commit();	
				}
				if(iSelectedPowerup2 == m_iPowerupIndex)
				{
					uiiPowerupIsSelected.getView().setVisibility(View.INVISIBLE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("IDSelectedPowerup2", -1);
					editor.commit();	
				}
				if(iSelectedPowerup3 == m_iPowerupIndex)
				{
					uiiPowerupIsSelected.getView().setVisibility(View.INVISIBLE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("IDSelectedPowerup3", -1);
					editor.commit();	
				}
			}
		}
	}
}
