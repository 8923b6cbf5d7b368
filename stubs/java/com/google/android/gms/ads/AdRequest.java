/*
 * Stand-in for the AdMob ad request (com.google.android.gms.ads), written for this project
 * from the call in WUIViewMainController. It carries nothing: there is no ad service here.
 */
package com.google.android.gms.ads;

public final class AdRequest
{
	private AdRequest()
	{
	}

	public static final class Builder
	{
		public Builder()
		{
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
