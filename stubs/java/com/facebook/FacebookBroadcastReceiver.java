// Stand-in for the Facebook SDK app-call receiver. Register it for the action
// "com.facebook.APP_CALL_RESULT"; a broadcast carries the string extras "app_call_id" and "action",
// and "error" when the call failed. With "error" it goes to onFailedAppCall, else to
// onSuccessfulAppCall, each with the broadcast's extras.
package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FacebookBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String appCallId = intent.getStringExtra("app_call_id");
		String action = intent.getStringExtra("action");
		Bundle extras = intent.getExtras();
		if (intent.hasExtra("error"))
		{
			onFailedAppCall(appCallId, action, extras);
		}
		else
		{
			onSuccessfulAppCall(appCallId, action, extras);
		}
	}

	protected void onSuccessfulAppCall(String appCallId, String action, Bundle extras)
	{
	}

	protected void onFailedAppCall(String appCallId, String action, Bundle extras)
	{
	}
}
