// Stand-in for the Facebook SDK entry: keeps the app id; there is nothing else to set up.
package com.facebook;

import android.content.Context;

public class FacebookSdk
{
	private static String sApplicationId;

	public static void setApplicationId(String applicationId)
	{
		sApplicationId = applicationId;
	}

	public static void sdkInitialize(Context context)
	{
	}
}
