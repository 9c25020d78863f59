package com.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torralin.DeathShooter2.Main;

import org.robolectric.Robolectric;

/** The one way tests start the app: Main through create, start and resume, its posted work run. */
public class Started
{
	public static Main start()
	{
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		return main;
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
