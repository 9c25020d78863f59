/*
 * Told when a rewarded video closes, and whether it rewarded.
 */
package com.engine;

public interface VideoAdListener
{
	void onVideoAdCompleted(boolean bRewarded);
}
