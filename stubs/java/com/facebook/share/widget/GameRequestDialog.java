// Stand-in for the Facebook SDK game request dialog: shows when logged in; show() logs
// "request <message>" under tag "facebook" and reports success to the registered callback, with the
// friends of the graph file (see GraphData) as recipients.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphData;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GameRequestDialog
{
	private FacebookCallback<Result> mCallback;

	public static class Result
	{
		private final List<String> mRecipients;

		Result(List<String> recipients)
		{
			mRecipients = recipients;
		}

		public List<String> getRequestRecipients()
		{
			return mRecipients;
		}
	}

	public GameRequestDialog(Activity activity)
	{
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback)
	{
		mCallback = callback;
	}

	public boolean canShow()
	{
		return AccessToken.getCurrentAccessToken() != null;
	}

	public void show(GameRequestContent content)
	{
		Log.i("facebook", "request " + content.message);
		JSONArray friends = GraphData.friends();
		List<String> recipients = new ArrayList<String>();
		for (int i = 0; i < friends.length(); i++)
		{
			recipients.add(friends.optJSONObject(i).optString("id"));
		}
		mCallback.onSuccess(new Result(recipients));
	}
}
