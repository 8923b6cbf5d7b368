/*
 * Stand-in for the Facebook SDK error (com.facebook), written for this project from the
 * callback in MainActivity. The stand-in LoginManager reports with it that sign-in is not
 * available here.
 */
package com.facebook;

public class FacebookException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public FacebookException(String message)
	{
		super(message);
	}
}
