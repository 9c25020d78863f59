// Stand-in for the Facebook SDK access token: the current token is null until LoginButton logs in,
// and holds the read permissions asked for.
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public class AccessToken
{
	private static AccessToken sCurrent;
	private final Set<String> mPermissions;

	public AccessToken(Set<String> permissions)
	{
		mPermissions = permissions;
	}

	public static AccessToken getCurrentAccessToken()
	{
		return sCurrent;
	}

	public static void setCurrentAccessToken(AccessToken token)
	{
		sCurrent = token;
	}

	public Set<String> getPermissions()
	{
		return new HashSet<String>(mPermissions);
	}
}
