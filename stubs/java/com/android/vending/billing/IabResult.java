/*
 * Stand-in for the in-app billing result (com.android.vending.billing), written for this
 * project from the calls in MainActivity. It only carries a response code and a message;
 * code 0 (IabHelper.RESPONSE_OK) is success, any other code is failure.
 */
package com.android.vending.billing;

public class IabResult
{
	private final int m_iResponse;
	private final String m_strMessage;

	public IabResult(int response, String message)
	{
		m_iResponse = response;
		m_strMessage = message;
	}

	public int getResponse()
	{
		return m_iResponse;
	}

	public String getMessage()
	{
		return m_strMessage;
	}

	public boolean isSuccess()
	{
		return m_iResponse == IabHelper.RESPONSE_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + m_strMessage + " (response " + m_iResponse + ")";
	}
}
