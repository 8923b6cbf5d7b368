/*
 * Stand-in for the Facebook SDK callback manager (com.facebook), written for this project from
 * the calls in MainActivity. No Facebook activity is ever started here, so it never claims an
 * activity result.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager
{
	public static class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager();
		}
	}

	private CallbackManager()
	{
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
