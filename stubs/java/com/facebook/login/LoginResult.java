// Stand-in for the Facebook SDK login result (the app reads nothing from it).
package com.facebook.login;

public class LoginResult
{
	LoginResult()
	{
	}
}
