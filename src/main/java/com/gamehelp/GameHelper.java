package com.gamehelp;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * The project's Play Games helper: holds the client, signs in when the activity starts and out
 * when it stops, and tells its listener how signing in went.
 */
public class GameHelper
{
	public interface GameHelperListener
	{
		void onSignInSucceeded();

		void onSignInFailed();
	}

	protected Activity			mActivity;
	private GoogleApiClient		mClient		= new GoogleApiClient();
	private GameHelperListener	mListener;

	// the stand-in client serves every API, so the requested clients need no setting up
	public GameHelper(Activity activity, int clients)
	{
		mActivity = activity;
	}

	public void setup(GameHelperListener listener)
	{
		mListener = listener;
	}

	public void onStart(Activity activity)
	{
		mActivity = activity;
		signIn();
	}

	public void onStop()
	{
		mClient.disconnect();
	}

	public boolean isSignedIn()
	{
		return mClient.isConnected();
	}

	public void beginUserInitiatedSignIn()
	{
		signIn();
	}

	public GoogleApiClient getApiClient()
	{
		return mClient;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// the player signed out on a games screen
		if (resultCode == Games.RESULT_SIGNED_OUT)
		{
			mClient.disconnect();
		}
	}

	private void signIn()
	{
		mClient.connect();
		if (mClient.isConnected())
		{
			mListener.onSignInSucceeded();
		}
		else
		{
			mListener.onSignInFailed();
		}
	}
}
