/*
 * Receives the Facebook SDK's app-call broadcasts; both the success and the failure hook are
 * overridden to do nothing.
 */
package com.engine;

import android.os.Bundle;

import com.facebook.FacebookBroadcastReceiver;

public class FacebookBCReceiver extends FacebookBroadcastReceiver
{

	@Override
	protected void onSuccessfulAppCall(String appCallId, String action,
			Bundle extras) {
	}

	@Override
	protected void onFailedAppCall(String appCallId, String action,
			Bundle extras) {
	}

}
