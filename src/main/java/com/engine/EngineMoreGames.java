/*
 * Lists the apps named by the consecutive keys app1, app2 and so on in the ad config, and opens
 * the tapped app's click link through AdHelper.isGooglePlayAd. The loop stops at the first missing
 * number, so a gap hides every later entry. names and urls are filled in step, so one list
 * position indexes both.
 */
package com.engine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garvivik.Ad;
import com.garvivik.AdHelper;

import java.util.ArrayList;

/**
 * The studio's other games: the apps of the loaded ad config, each opening its click link.
 */
public class EngineMoreGames extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final ArrayList<String> names = new ArrayList<String>();
		final ArrayList<String> urls = new ArrayList<String>();
		String entry;
		for (int n = 1; (entry = Ad.GetCfgValue("app" + n)) != null; n++)
		{
			// appName checksum clickUrl zipUrl slot enabled
			String[] f = entry.split("\\s+");
			// Only the first field (name) and the third (click url) are used; an entry with fewer
			// than three fields throws ArrayIndexOutOfBoundsException.
			names.add(f[0]);
			urls.add(f[2]);
		}

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					AdHelper.isGooglePlayAd(EngineMoreGames.this, urls.get(position), names.get(position));
				}
			});
		setContentView(list);
	}
}
