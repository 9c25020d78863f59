// Stand-in for the Facebook SDK user profile: set on login, cleared on logout; each change is told
// to the live ProfileTrackers.
package com.facebook;

public class Profile
{
	private static Profile sCurrent;

	public static void setCurrentProfile(Profile profile)
	{
		Profile old = sCurrent;
		sCurrent = profile;
		ProfileTracker.changed(old, profile);
	}
}
