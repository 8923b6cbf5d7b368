/*
 * Stand-in for the Facebook SDK access token (com.facebook), written for this project from the
 * call in WUIViewFacebookLikes. Nobody can sign in here, so there is never a current token.
 */
package com.facebook;

public final class AccessToken
{
	private AccessToken()
	{
	}

	public static AccessToken getCurrentAccessToken()
	{
		return null;
	}
}
