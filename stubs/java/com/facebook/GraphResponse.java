// Stand-in for the Facebook SDK Graph answer: a JSON object or an error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse
{
	private final JSONObject mObject;
	private final FacebookRequestError mError;

	GraphResponse(JSONObject object, FacebookRequestError error)
	{
		mObject = object;
		mError = error;
	}

	public FacebookRequestError getError()
	{
		return mError;
	}

	public JSONObject getJSONObject()
	{
		return mObject;
	}
}
