/*
 * Callbacks that com.garvivik.Ad sends to the listener given when it was started; Wedo1 tracks its
 * showing state from them.
 */
package com.garvivik;

/**
 * 广告事件回调.
 */
public interface AdListener {
	void OnAdLoaded(boolean success, String message);

	void OnAdShowed();

	void OnAdDismissed();
}
