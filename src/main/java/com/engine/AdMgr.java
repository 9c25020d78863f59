/*
 * Creates and drives the ads for one activity. Init must run before the methods that use the
 * activity, banner or video, because it sets the activity and tracker id and creates the banner
 * and video that the display and lifecycle methods dereference. AddFullAd then installs the
 * full-screen source, and startAd starts that source and begins loading the banner and video.
 * Banner readiness comes only from the load callback, while banner visibility is read from the
 * view, so a banner can be loaded but hidden.
 */
package com.engine;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adnetwork.BannerView;
import com.adnetwork.RewardedVideo;
import com.garvivik.Ad;
import com.google.analytics.tracking.android.GoogleAnalytics;

/**
 * Ad manager: banner and rewarded video from the ad network, full-screen and self ads from the
 * studio's own ads (Wedo1), events to Google Analytics.
 */
public class AdMgr
{
	/**
	 * Fallback in seconds for both interval getters when the config has no value for the key.
	 */
	static final int		DEFAULT_INTERVAL_SEC	= 60;
	static final String		DEFAULT_TRACKER_ID		= "UA-XXXXXXXX-1";

	/**
	 * Raised by Wedo1.show only when Ad.ShowAd returns true; nothing here resets it.
	 */
	public int				fullAdShowTimes			= 0;

	private Activity		activity;
	private VideoAdListener	videoListener;
	private String			trackerId;
	private Wedo1			fullAd;
	private BannerView		banner;
	private RewardedVideo	video;
	/**
	 * Set true by the banner load callback in startAd and never set back to false here.
	 */
	private boolean			bannerReady				= false;

	public void Init(Activity activity, RelativeLayout layout, View glView, String selfAnalyKey,
			VideoAdListener listener, boolean needFirebaseAnalytics)
	{
		this.activity = activity;
		this.videoListener = listener;
		// A null or empty key falls back to DEFAULT_TRACKER_ID.
		trackerId = (selfAnalyKey != null && selfAnalyKey.length() > 0) ? selfAnalyKey : DEFAULT_TRACKER_ID;

		banner = new BannerView(activity);
		// The banner stays hidden until showAd, so isBannerShowed starts out false.
		banner.setVisibility(View.GONE);
		layout.addView(banner);
		// Gives the banner bottom-centred params from the start; topAd uses banner, so this call
		// must come after the banner is created.
		topAd(false, 0);
		video = new RewardedVideo(activity, new RewardedVideo.Listener()
		{
			public void onClosed(boolean rewarded)
			{
				// The reward result goes to the listener first, then the next video loads at once
				// so isVideoAdReady can become true again.
				videoListener.onVideoAdCompleted(rewarded);
				video.load();
			}
		});
	}

	public void AddFullAd(Wedo1 ad, int index)
	{
		// Only one source is kept, and a later call replaces the earlier one.
		fullAd = ad;
	}

	public void startAd()
	{
		if (fullAd != null)
		{
			fullAd.start();
		}
		banner.load(new BannerView.Listener()
		{
			public void onLoaded()
			{
				bannerReady = true;
			}
		});
		video.load();
	}

	public void topAd(boolean top, int vsi)
	{
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each call builds fresh params, so the old alignment is dropped: topAd(true, 0) followed
		// by topAd(false, 0) leaves only ALIGN_PARENT_BOTTOM set.
		lp.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		banner.setLayoutParams(lp);
	}

	public void hideAd()
	{
		banner.setVisibility(View.GONE);
	}

	public void showAd()
	{
		banner.setVisibility(View.VISIBLE);
	}

	public boolean isBannerReady()
	{
		return bannerReady;
	}

	public boolean isBannerShowed()
	{
		return banner.getVisibility() == View.VISIBLE;
	}

	public void showFullAd(boolean show)
	{
		// Without a full-screen source, both show and hide do nothing.
		if (fullAd == null)
		{
			return;
		}
		if (show)
		{
			fullAd.show();
		}
		else
		{
			fullAd.hide();
		}
	}

	public boolean isFullAdShowing()
	{
		return fullAd != null && fullAd.isShowing();
	}

	public int getFullAdIntervalSec()
	{
		return intervalSec("fullAdIntervalSec");
	}

	public void showSelfAd()
	{
		Ad.ShowAd(activity);
	}

	public boolean isSelfAdReady()
	{
		return Ad.IsAdReady();
	}

	public int getPrimateadAdIntervalSec()
	{
		return intervalSec("primateadAdIntervalSec");
	}

	private int intervalSec(String key)
	{
		String value = Ad.GetCfgValue(key);
		// A missing key gives 60 (DEFAULT_INTERVAL_SEC), and a config line [fullAdIntervalSec]45
		// gives 45. A value that is not an integer makes Integer.parseInt throw
		// NumberFormatException.
		return value != null ? Integer.parseInt(value) : DEFAULT_INTERVAL_SEC;
	}

	public void showVideoAd()
	{
		video.show();
	}

	public boolean isVideoAdReady()
	{
		return video.isLoaded();
	}

	public void SendGoogleAnly(String name, String itemName)
	{
		// The category is the app's package name, the action is the event name, the label is the
		// item name, and the value is null.
		GoogleAnalytics.getInstance(activity).getTracker(trackerId)
				.sendEvent(activity.getPackageName(), name, itemName, null);
	}

	public void OnStart()
	{
	}

	public void OnStop()
	{
	}

	public void OnPause()
	{
		banner.pause();
	}

	public void OnResume()
	{
		banner.resume();
	}

	public void OnDestroy()
	{
		banner.destroy();
	}

	public void OnBack()
	{
		Ad.ShowQuitAd(activity);
	}

	public void OnHome()
	{
	}
}
