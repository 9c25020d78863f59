// Stand-in for the Facebook SDK share dialog: show() logs "share <title> <url> <quote>" under tag
// "facebook" and reports success to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
	private FacebookCallback<Sharer.Result> mCallback;

	public ShareDialog(Activity activity)
	{
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback)
	{
		mCallback = callback;
	}

	public void show(ShareLinkContent content)
	{
		Log.i("facebook", "share " + content.title + " " + content.url + " " + content.quote);
		mCallback.onSuccess(new Sharer.Result());
	}
}
