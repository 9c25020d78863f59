// Stand-in for the Facebook SDK link share: title, link and quote.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent
{
	/**
	 * The SDK keeps these fields private behind getters; this stub makes them public.
	 */
	public final String title;
	public final Uri url;
	public final String quote;

	private ShareLinkContent(Builder builder)
	{
		title = builder.mTitle;
		url = builder.mUrl;
		quote = builder.mQuote;
	}

	public static class Builder
	{
		private String mTitle;
		private Uri mUrl;
		private String mQuote;

		public Builder setContentTitle(String title)
		{
			mTitle = title;
			return this;
		}

		public Builder setContentUrl(Uri url)
		{
			mUrl = url;
			return this;
		}

		public Builder setQuote(String quote)
		{
			mQuote = quote;
			return this;
		}

		public ShareLinkContent build()
		{
			return new ShareLinkContent(this);
		}
	}
}
