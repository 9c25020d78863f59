/*
 * Tests the Ad class: downloading the config, caching each app's zip, the full-screen ad, the quit
 * dialogs, the notification, config values, the update check and the more-games list. setUp builds
 * a zip holding a 40x20 PNG and serves it over TLS with Started.https: ".dat" paths get cfg,
 * ".zip" paths get the zip, and anything else gets 404. Every request waits on gate, so answers
 * for a Main started by start() come only once adListener is set, and each load result lands in
 * loads. Ad keeps static state, which reset() clears by reflection before and after every test.
 */
package com.garvivik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.engine.EngineMoreGames;
import com.engine.Started;
import com.engine.WDKernel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torralin.DeathShooter2.Main;
import com.torralin.DeathShooter2.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
	static final String ONE = "market://details?id=com.test.one";
	HttpServer server;
	/**
	 * A Vector, because the server thread adds while the test thread reads.
	 */
	final List<String> hits = new Vector<String>();
	final LinkedBlockingQueue<Boolean> loads = new LinkedBlockingQueue<Boolean>();
	/**
	 * A count of 0 lets requests through; start() swaps in a latch of 1. volatile because the
	 * server thread reads it.
	 */
	volatile CountDownLatch gate = new CountDownLatch(0);
	String cfg;
	byte[] zip;
	Main lastStarted; // the Main that update() started last

	@Before
	public void setUp() throws Exception {
		reset();
		AdHelper.init(RuntimeEnvironment.getApplication());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ZipOutputStream z = new ZipOutputStream(out);
		z.putNextEntry(new ZipEntry("gift.png"));
		z.write(png.toByteArray());
		z.close();
		zip = out.toByteArray();
		server = Started.https(new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					String path = ex.getRequestURI().getPath();
					hits.add(path);
					// Waits at most 5 s, then answers even if the gate never opened.
					gate.await(5, TimeUnit.SECONDS);
					// A null cfg makes the config path answer 404, as if the server had no config.
					byte[] body = path.endsWith(".dat") && cfg != null ? cfg.getBytes() : path.endsWith(".zip") ? zip : null;
					ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
					if (body != null)
						ex.getResponseBody().write(body);
				} catch (Exception e) {
				}
				ex.close();
			}
		});
		String url = "https://127.0.0.1:" + server.getAddress().getPort();
		// Two app entries, each naming a package, a click link and a zip on this server; app2's
		// click link is plain http.
		cfg = "[interval]60\n[versionTime]20240102\n[update_version]5\n[app1]com.test.one c1 " + ONE + " " + url
				+ "/one.zip 1 1\n[app2]com.test.two c2 http://127.0.0.1/two " + url + "/two.zip 2 1\n";
	}

	@After
	public void tearDown() throws Exception {
		// Releases any request still waiting so the server can stop.
		gate.countDown();
		waitIdle();
		Started.proxy(Started.NO_SERVER);
		server.stop(0);
		reset();
	}

	// Ad's statics outlive a test (and its class).
	static void reset() throws Exception {
		// Clears the caches so the next test loads from scratch; files on disk are kept.
		for (String f : new String[] { "readyConfigs", "pendingConfigs" })
			((Map) field(f).get(null)).clear();
		for (String f : new String[] { "adBitmap", "pendingBitmap", "cfgText" })
			field(f).set(null, null);
		field("loadCount").set(null, 0);
		Ad.adUrl = null;
		Ad.quitDialogShowing = false;
		Ad.adShowing = false;
	}

	static Field field(String name) throws Exception {
		Field f = Ad.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static void waitIdle() throws Exception {
		// Waits up to 250 times 20 ms for Ad.instance to clear, then 200 ms more.
		for (int i = 0; i < 250 && Ad.instance != null; i++)
			Thread.sleep(20);
		Thread.sleep(200);
	}

	// Starts Main; the server answers once the test listens to Ad.
	Main start() {
		// A new latch for each start holds the server's answers until the listener is in place, so
		// the first OnAdLoaded is not missed.
		gate = new CountDownLatch(1);
		Main main = Started.start();
		Ad.adListener = new AdListener() {
			public void OnAdLoaded(boolean ok, String msg) {
				loads.add(ok);
			}
			public void OnAdShowed() {
			}
			public void OnAdDismissed() {
			}
		};
		gate.countDown();
		// Drops intents started during start-up so tests see only their own.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	void awaitLoaded() throws Exception {
		// A false result loops to wait for the next load; a timeout returns null, whose unboxing
		// throws and fails the test.
		while (!loads.poll(10, TimeUnit.SECONDS)) {
		}
	}

	static void install(String pack) {
		PackageInfo p = new PackageInfo();
		p.packageName = pack;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	static <T> List<T> find(AlertDialog d, Class<T> c) {
		return Started.find(d.getWindow().getDecorView(), c);
	}

	@Test
	public void loadSkipsInstalledDownloadsZipAndReusesOnMatchingChecksum() throws Exception {
		// With com.test.one installed, its zip is never fetched.
		install("com.test.one");
		start();
		awaitLoaded();
		assertTrue(new File(AdHelper.getBaseDir() + "com.test.two/ad.zip").exists());
		assertTrue(hits.contains("/two.zip"));
		assertFalse(hits.contains("/one.zip"));
		waitIdle();
		// Statics are cleared but the downloaded files stay, so the second load reuses the cached
		// zip and requests no /two.zip.
		reset();
		hits.clear();
		start();
		awaitLoaded();
		assertFalse(hits.contains("/two.zip"));
		assertTrue(Ad.IsAdReady());
	}

	@Test
	public void loadFailsWithNoServerAndNoCache() throws Exception {
		// With no config from the server and none cached, the load fails.
		cfg = null;
		Main main = start();
		waitIdle();
		loads.clear();
		Ad.LoadAd(main);
		// Must be FALSE itself within 10 s, not just absent.
		assertEquals(Boolean.FALSE, loads.poll(10, TimeUnit.SECONDS));
		assertFalse(Ad.IsAdReady());
	}

	@Test
	public void showOpensClickLinkReportsAndLoadsNext() throws Exception {
		Main main = start();
		awaitLoaded();
		install("com.android.vending");
		assertTrue(Ad.ShowAd(main));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ImageButton close = find(d, ImageButton.class).get(0);
		// The close button starts invisible and shows after 1 s of main-looper time.
		assertEquals(View.INVISIBLE, close.getVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, close.getVisibility());
		ScaledImageView img = find(d, ScaledImageView.class).get(0);
		// A width of 40 shows the PNG from the zip is the image displayed.
		assertEquals(40, img.getDrawable().getIntrinsicWidth());
		loads.clear();
		img.performClick();
		Started.idle();
		Intent it = shadowOf(main).getNextStartedActivity();
		// A click opens app1's link in the store package, logs a click event, closes the dialog
		// and starts the next load.
		assertEquals(ONE + " com.android.vending", it.getDataString() + " " + it.getPackage());
		assertTrue(ShadowLog.getLogsForTag("analytics").toString().contains(ONE + "####ClickAdEvent####google"));
		assertFalse(d.isShowing());
		awaitLoaded();
		Ad.ResetAd(main);
		awaitLoaded();
		assertTrue(Ad.IsAdReady());
	}

	@Test
	public void quitDialogs() throws Exception {
		cfg = null;
		Main main = start();
		waitIdle();
		WDKernel.ShowQuitAd(true);
		Started.idle();
		// With no ad loaded, the quit dialog is a plain one whose positive button opens the app's
		// own store page and finishes.
		yes(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(main.isFinishing());

		// A config with only app1, so an ad can load.
		cfg = "[interval]60\n[app1]com.test.one c1 " + ONE + " https://127.0.0.1:" + server.getAddress().getPort() + "/one.zip 1 1";
		main = start();
		awaitLoaded();
		WDKernel.ShowQuitAd(true);
		Started.idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<ImageButton> b = find(d, ImageButton.class);
		b.get(0).performClick(); // Support us
		assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
		b.get(2).performClick(); // Cancel
		Started.idle();
		assertFalse(d.isShowing() || main.isFinishing());
		WDKernel.ShowQuitAd(true);
		Started.idle();
		find(ShadowAlertDialog.getLatestAlertDialog(), ImageButton.class).get(1).performClick(); // Quit
		assertTrue(main.isFinishing());
	}

	@Test
	public void notificationOpensClickLink() throws Exception {
		Main main = start();
		awaitLoaded();
		Ad.ShowAd(main);
		// The notification's intent opens app1's link.
		Ad.ShowNotification(main, null);
		Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(R.layout.icz_notification, n.contentView.getLayoutId());
		assertEquals(ONE, shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void configValues() throws Exception {
		// Before Main starts, values are read from the cached "remote" file; after the load they
		// come from the downloaded config, and a missing key gives null.
		FileWriter w = new FileWriter(AdHelper.getBaseDir() + "remote");
		w.write("[fullAdIntervalSec]7\n");
		w.close();
		assertEquals("7", WDKernel.GetCfgValue("fullAdIntervalSec"));
		start();
		awaitLoaded();
		assertEquals("5", WDKernel.GetCfgValue("update_version"));
		assertNull(WDKernel.GetCfgValue("update_url"));
		assertEquals(20240102L, WDKernel.GetMoreGamesVersion());
	}

	// Caches the config as the last download would have, and starts Main again to read it.
	AlertDialog update(String c) throws Exception {
		// Main reads the cached config at start; the returned dialog is the latest alert, or null
		// if none was shown.
		FileWriter w = new FileWriter(AdHelper.getBaseDir() + "remote");
		w.write(c);
		w.close();
		lastStarted = start();
		waitIdle();
		WDKernel.CheckUpdate();
		Started.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void yes(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Started.idle();
	}

	@Test
	public void checkUpdate() throws Exception {
		cfg = null;
		install("com.android.vending");
		// Version 1 with a URL shows no dialog, nor does version 2 without one; only version 2
		// with a URL does.
		assertNull(update("[update_version]1\n[update_url]market://details?id=x"));
		assertNull(update("[update_version]2"));
		yes(update("[update_version]2\n[update_url]market://details?id=x"));
		Intent it = shadowOf(lastStarted).getNextStartedActivity();
		assertEquals("market://details?id=x com.android.vending", it.getDataString() + " " + it.getPackage());
		String apk = "[update_version]2\n[update_url]http://127.0.0.1/new.apk";
		// An apk URL first asks for storage permission; once granted, confirming queues one
		// download.
		yes(update(apk));
		assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(lastStarted).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		yes(update(apk));
		assertEquals(1, shadowOf((DownloadManager) lastStarted.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	@Test
	public void moreGamesListsConfiguredGamesAndOpensLink() throws Exception {
		Main main = start();
		awaitLoaded();
		WDKernel.ShowMoreGames();
		// Builds the more-games activity from the intent ShowMoreGames started.
		EngineMoreGames games = Robolectric.buildActivity(EngineMoreGames.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = Started.find(games.getWindow().getDecorView(), ListView.class).get(0);
		assertEquals(2, list.getCount());
		// Position 1 is app2, whose http link is opened.
		list.performItemClick(null, 1, 1);
		assertEquals("http://127.0.0.1/two", shadowOf(games).getNextStartedActivity().getDataString());
	}
}
