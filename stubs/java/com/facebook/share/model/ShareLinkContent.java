/*
 * Stand-in for the Facebook SDK link share content (com.facebook.share.model), written for
 * this project for MainActivity.ShareScoreOnFacebook. It only holds the link and the quote
 * that are to be shared.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent
{
	private final Uri m_uContentUrl;
	private final String m_strQuote;

	private ShareLinkContent(Builder builder)
	{
		m_uContentUrl = builder.m_uContentUrl;
		m_strQuote = builder.m_strQuote;
	}

	public Uri getContentUrl()
	{
		return m_uContentUrl;
	}

	public String getQuote()
	{
		return m_strQuote;
	}

	public static class Builder
	{
		private Uri m_uContentUrl = null;
		private String m_strQuote = null;

		public Builder()
		{
		}

		public Builder setContentUrl(Uri contentUrl)
		{
			m_uContentUrl = contentUrl;
			return this;
		}

		public Builder setQuote(String quote)
		{
			m_strQuote = quote;
			return this;
		}

		public ShareLinkContent build()
		{
			return new ShareLinkContent(this);
		}
	}
}
