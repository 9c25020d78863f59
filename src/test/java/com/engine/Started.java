package com.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torralin.DeathShooter2.Main;

import org.robolectric.Robolectric;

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
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		return main;
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
