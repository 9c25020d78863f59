// Part of the Facebook SDK stand-in (not in the SDK): the Graph answers, read once into memory from
// the JSON file named by the system property "facebook.graph" (read again if the property names
// another file). The file holds "me" {id, name}, "friends" [{id, name}...] and "scores"
// [{score, user: {id, name}}...]. Paths held: /me, /me/friends and /<my id>/friends ({"data":
// friends}), /me/scores and /<my id>/scores ({"data": scores}); POST /me/scores with the parameter
// "score" sets my score. Any other path, a missing token, or no file answer with an error.
package com.facebook;

import android.os.Bundle;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphData
{
	private static String sName;
	private static JSONObject sData;

	private static synchronized JSONObject data()
	{
		String name = System.getProperty("facebook.graph");
		if (name != null && !name.equals(sName))
		{
			sName = name;
			sData = null;
			try
			{
				sData = new JSONObject(new String(Files.readAllBytes(Paths.get(name)), "UTF-8"));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return name == null ? null : sData;
	}

	/** The friends of the graph file, an empty list without one. */
	public static JSONArray friends()
	{
		JSONObject data = data();
		return data == null ? new JSONArray() : data.optJSONArray("friends");
	}

	static synchronized GraphResponse answer(AccessToken token, String path, Bundle params, HttpMethod method)
	{
		JSONObject data = data();
		if (token == null || data == null)
		{
			return new GraphResponse(null, new FacebookRequestError(token == null ? "no access token" : "no graph data"));
		}
		try
		{
			JSONObject me = data.getJSONObject("me");
			String my = "/" + me.getString("id");
			if (method == HttpMethod.POST && path.equals("/me/scores"))
			{
				JSONArray scores = data.getJSONArray("scores");
				JSONObject mine = null;
				for (int i = 0; i < scores.length(); i++)
				{
					if (scores.getJSONObject(i).getJSONObject("user").getString("id").equals(me.getString("id")))
					{
						mine = scores.getJSONObject(i);
					}
				}
				if (mine == null)
				{
					mine = new JSONObject().put("user", me);
					scores.put(mine);
				}
				mine.put("score", params.getString("score"));
				return new GraphResponse(new JSONObject().put("success", true), null);
			}
			if (method == HttpMethod.GET && path.equals("/me"))
			{
				return new GraphResponse(me, null);
			}
			if (method == HttpMethod.GET && (path.equals("/me/friends") || path.equals(my + "/friends")))
			{
				return new GraphResponse(new JSONObject().put("data", data.getJSONArray("friends")), null);
			}
			if (method == HttpMethod.GET && (path.equals("/me/scores") || path.equals(my + "/scores")))
			{
				return new GraphResponse(new JSONObject().put("data", data.getJSONArray("scores")), null);
			}
		}
		catch (Exception e)
		{
			return new GraphResponse(null, new FacebookRequestError(e.toString()));
		}
		return new GraphResponse(null, new FacebookRequestError("unknown path " + path));
	}
}
