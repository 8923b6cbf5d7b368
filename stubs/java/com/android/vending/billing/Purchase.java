/*
 * Stand-in for an in-app billing purchase (com.android.vending.billing), written for this
 * project from the calls in MainActivity. It only names the bought item. IabHelper never
 * creates one; a test can, to call the app's purchase listener itself.
 */
package com.android.vending.billing;

public class Purchase
{
	private final String m_strSku;

	public Purchase(String sku)
	{
		m_strSku = sku;
	}

	public String getSku()
	{
		return m_strSku;
	}

	@Override
	public String toString()
	{
		return "Purchase: " + m_strSku;
	}
}
