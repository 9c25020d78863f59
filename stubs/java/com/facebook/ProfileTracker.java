// Stand-in for the Facebook SDK profile tracker: tracks from construction until stopTracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker
{
	private static final List<ProfileTracker> sTracking = new ArrayList<ProfileTracker>();

	public ProfileTracker()
	{
		sTracking.add(this);
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	/**
	 * The SDK also offers startTracking to resume; this stub has none, so stopping is final.
	 */
	public void stopTracking()
	{
		sTracking.remove(this);
	}

	static void changed(Profile oldProfile, Profile currentProfile)
	{
		for (ProfileTracker tracker : new ArrayList<ProfileTracker>(sTracking))
		{
			tracker.onCurrentProfileChanged(oldProfile, currentProfile);
		}
	}
}
