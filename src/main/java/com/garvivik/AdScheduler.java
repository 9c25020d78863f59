/*
 * Keeps the ad load schedule in static fields mirrored to the garvivik_ad preferences. loadState
 * reads all three values, using 0 when a value is absent. updateState writes all three back,
 * stamping lastLoad with the current time only when loaded is true.
 */
package com.garvivik;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 广告加载计划, 保存在 SharedPreferences 中.
 */
public class AdScheduler {
	public static long lastLoad = 0;
	public static long interval = 0;
	public static long versionTime = 0;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("garvivik_ad", Context.MODE_PRIVATE);
	}

	public static void loadState(Context context) {
		SharedPreferences sp = prefs(context);
		lastLoad = sp.getLong("lastLoad", 0);
		interval = sp.getLong("interval", 0);
		versionTime = sp.getLong("versionTime", 0);
	}

	/**
	 * 保存状态, loaded 为 true 时把 lastLoad 记为现在.
	 */
	public static void updateState(Context context, boolean loaded) {
		if (loaded) {
			lastLoad = System.currentTimeMillis();
		}
		prefs(context).edit().putLong("lastLoad", lastLoad).putLong("interval", interval)
				.putLong("versionTime", versionTime).commit();
	}
}
