package com.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torralin.DeathShooter2.Main;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The one way tests start the app: Main through create, start and resume, its posted work run. */
public class Started
{
	/** A loopback port with no server: the pom points the app's HTTP requests there by default. */
	public static final int NO_SERVER = 9;

	/** Sends the app's HTTP requests (through the JVM's standard proxy settings) to a loopback port. */
	public static void proxy(int port)
	{
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	public static Main start()
	{
		return controller().get();
	}

	/** Starts Main as start() does, for a test that drives its life cycle further. */
	public static ActivityController<Main> controller()
	{
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		idle();
		return controller;
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every view of the type in the tree under view, depth first. */
	public static <T> List<T> find(View view, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view))
		{
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			found.addAll(find(((ViewGroup) view).getChildAt(i), type));
		}
		return found;
	}

	/** The messages logged under the tag, oldest first; the engine stand-in logs under "engine". */
	public static List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			messages.add(item.msg);
		}
		return messages;
	}
}
