/*
 * Stand-in for the Facebook SDK login manager (com.facebook.login), written for this project
 * from the calls in MainActivity and WUIViewFacebookLikes. The sign-in service cannot be had
 * here: a login opens nothing and ends at once (synchronously) in the registered callback's
 * onError; no access token is ever set.
 */
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager
{
	private static final String TAG = "LoginManager";

	private static LoginManager s_lmInstance = null;

	private FacebookCallback<LoginResult> m_fcCallback = null;

	private LoginManager()
	{
	}

	public static synchronized LoginManager getInstance()
	{
		if (s_lmInstance == null)
			s_lmInstance = new LoginManager();
		return s_lmInstance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
	{
		m_fcCallback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		Log.d(TAG, "Login asked for " + permissions + ": Facebook sign-in is not available here.");
		if (m_fcCallback != null)
			m_fcCallback.onError(new FacebookException("Facebook sign-in is not available here."));
	}
}
