// Stand-in for the Facebook SDK login failure type (sign-in always succeeds here, so it is never
// thrown).
package com.facebook;

public class FacebookAuthorizationException extends FacebookException
{
	public FacebookAuthorizationException(String message)
	{
		super(message);
	}
}
