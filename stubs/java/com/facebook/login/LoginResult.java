/*
 * Stand-in for the Facebook SDK login result (com.facebook.login), written for this project
 * from the callback in MainActivity. Sign-in never succeeds here, so none is ever made.
 */
package com.facebook.login;

public final class LoginResult
{
	private LoginResult()
	{
	}
}
