// Stand-in for the Facebook SDK Graph error: a message telling why the request got no answer.
package com.facebook;

public class FacebookRequestError
{
	private final String mMessage;

	FacebookRequestError(String message)
	{
		mMessage = message;
	}

	public String getErrorMessage()
	{
		return mMessage;
	}

	@Override
	public String toString()
	{
		return "FacebookRequestError: " + mMessage;
	}
}
