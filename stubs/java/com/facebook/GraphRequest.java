// Stand-in for the Facebook SDK Graph request: answered from GraphData (see there), delivered on the
// main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest
{
	public interface Callback
	{
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback
	{
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback
	{
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken mToken;
	private final String mPath;
	private Bundle mParameters;
	private final HttpMethod mMethod;
	private final Callback mCallback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback)
	{
		mToken = accessToken;
		mPath = graphPath;
		mParameters = parameters;
		mMethod = httpMethod;
		mCallback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback)
	{
		return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, new Callback()
		{
			public void onCompleted(GraphResponse response)
			{
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback)
	{
		return new GraphRequest(accessToken, "/me/friends", null, HttpMethod.GET, new Callback()
		{
			public void onCompleted(GraphResponse response)
			{
				JSONObject object = response.getJSONObject();
				callback.onCompleted(object == null ? null : object.optJSONArray("data"), response);
			}
		});
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback)
	{
		return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
	}

	public void setParameters(Bundle parameters)
	{
		mParameters = parameters;
	}

	/**
	 * Returns nothing here, unlike the SDK, which returns a GraphRequestAsyncTask; the answer
	 * comes from the local graph file on the main thread, not from a network call on a background
	 * thread.
	 */
	public void executeAsync()
	{
		post(new Runnable()
		{
			public void run()
			{
				execute();
			}
		});
	}

	void execute()
	{
		mCallback.onCompleted(GraphData.answer(mToken, mPath, mParameters, mMethod));
	}

	static void post(Runnable work)
	{
		new Handler(Looper.getMainLooper()).post(work);
	}
}
