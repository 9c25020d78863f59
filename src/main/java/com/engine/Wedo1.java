/*
 * Adapts com.garvivik.Ad to AdMgr's full-screen slot. start registers this object as the listener
 * and begins loading. show counts only the shows that Ad.ShowAd confirms. The showing flag follows
 * the OnAdShowed and OnAdDismissed callbacks rather than the show call.
 */
package com.engine;

import android.app.Activity;

import com.garvivik.Ad;
import com.garvivik.AdListener;

/**
 * Full-screen ad source backed by the studio's own ads (com.garvivik.Ad).
 */
public class Wedo1 implements AdListener
{
	private final AdMgr		mgr;
	private final Activity	activity;
	private boolean			showing	= false;

	public Wedo1(AdMgr mgr, Activity activity)
	{
		this.mgr = mgr;
		this.activity = activity;
	}

	public void start()
	{
		Ad.Start(activity, this, null, true);
		Ad.LoadAd(activity);
	}

	public boolean isShowing()
	{
		return showing;
	}

	public void show()
	{
		if (Ad.ShowAd(activity))
		{
			mgr.fullAdShowTimes++;
		}
	}

	public void hide()
	{
		Ad.HideAd();
	}

	public void OnAdLoaded(boolean success, String msg)
	{
	}

	public void OnAdShowed()
	{
		showing = true;
	}

	public void OnAdDismissed()
	{
		showing = false;
	}
}
