/*
 * Sets the Facebook app fields and a saved-games limit of five, then calls the inherited onCreate
 * last so those values are already in place when it runs.
 */
package com.torralin.DeathShooter2;

import android.os.Bundle;

import com.engine.FacebookActivity;

public class Main extends FacebookActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		mFBAppID = "100000000000001";
		mFBAppName = "Death Shooter 2";
		mFBAppDes = "Shoot your way through the night.";
		mFBAppLink = "https://play.google.com/store/apps/details?id=com.torralin.DeathShooter2";
		mFBInviteMessage = "Come and play Death Shooter 2 with me!";
		mMaxNumberOfSavedGamesToShow = 5;
		super.onCreate(savedInstanceState);
	}
}
