package com.engine;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.UUID;

public class UUIDS
{
	// Made on first call, then kept in the app's preferences.
	public static String getUUID(Activity activity)
	{
		SharedPreferences prefs = activity.getSharedPreferences("uuids", Activity.MODE_PRIVATE);
		String uuid = prefs.getString("uuid", null);
		if (uuid == null)
		{
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}
