/*
 * Stand-in for the in-app billing inventory (com.android.vending.billing), written for this
 * project from the calls in MainActivity. IabHelper always hands out an empty one (nothing is
 * owned); a test may build one holding given purchases to drive the app's listener itself.
 */
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	private final Map<String, Purchase> m_mPurchases = new HashMap<String, Purchase>();

	public Inventory(Purchase... purchases)
	{
		for (Purchase purchase : purchases)
			m_mPurchases.put(purchase.getSku(), purchase);
	}

	public boolean hasPurchase(String sku)
	{
		return m_mPurchases.containsKey(sku);
	}
}
