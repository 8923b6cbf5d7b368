/*
 * Stand-in for the Facebook SDK result callback (com.facebook), written for this project from
 * the callback that MainActivity registers with LoginManager.
 */
package com.facebook;

public interface FacebookCallback<RESULT>
{
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
