/*
 * Stand-in for the in-app billing helper (com.android.vending.billing), written for this
 * project from the calls in MainActivity. There is no store here, so it answers "unpaid":
 * setup succeeds, the inventory holds no purchase, and every purchase flow ends in failure
 * with a null Purchase. Nothing in this class can make a purchase succeed. Listeners are
 * called synchronously, on the caller's thread.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper
{
	/** Response code of a successful IabResult. */
	public static final int RESPONSE_OK = 0;
	/** Response code used when the billing service cannot be had (purchase flow). */
	public static final int RESPONSE_BILLING_UNAVAILABLE = 3;

	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private boolean m_bDisposed = false;

	public IabHelper(Context ctx, String base64PublicKey)
	{
		// The key is not checked: no purchase data is ever verified here.
	}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		if (listener != null)
			listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful (stand-in)."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		if (listener != null)
			listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful (stand-in)."),
					new Inventory());
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData)
	{
		Log.d(TAG, "Purchase of " + sku + " refused: the billing service is not available here.");
		if (listener != null)
			listener.onIabPurchaseFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE,
					"Billing service is not available here; nothing was bought."), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// No purchase flow ever starts an activity, so no result belongs to billing.
		return false;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		if (listener != null && !m_bDisposed)
			listener.onConsumeFinished(purchase, new IabResult(RESPONSE_OK, "Consumed (stand-in)."));
	}

	public void dispose()
	{
		m_bDisposed = true;
	}
}
