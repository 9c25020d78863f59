/*
 * Opens the Play Games snapshot picker, limited to mMaxSavedGames entries and using request code
 * 0, when signed in. Otherwise it starts a sign-in instead, and the caller must ask again.
 */
package com.engine;

import android.app.Activity;
import com.gamehelp.GameHelper;
import com.google.android.gms.games.Games;

/** Play Games helper with the saved-games list. */
public class GoogleCloud extends GameHelper
{
	private int mMaxSavedGames;

	public GoogleCloud(Activity activity, int client, int maxSavedGames)
	{
		super(activity, client);
		mMaxSavedGames = maxSavedGames;
	}

	public void ShowSaveUI()
	{
		if (isSignedIn())
		{
			mActivity.startActivityForResult(
					Games.Snapshots.getSelectSnapshotIntent(getApiClient(), mMaxSavedGames), 0);
		}
		else
		{
			beginUserInitiatedSignIn();
		}
	}
}
