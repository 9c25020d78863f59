// Stand-in for the Facebook SDK game request: its message.
package com.facebook.share.model;

public class GameRequestContent
{
	public final String message;

	private GameRequestContent(String message)
	{
		this.message = message;
	}

	public static class Builder
	{
		private String mMessage;

		public Builder setMessage(String message)
		{
			mMessage = message;
			return this;
		}

		public GameRequestContent build()
		{
			return new GameRequestContent(mMessage);
		}
	}
}
