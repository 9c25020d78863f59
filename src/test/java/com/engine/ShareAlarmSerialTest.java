/*
 * Tests WDKernel's sharing, daily alarm, UUID, mail, social-link and serial-number calls on a
 * started Main. Most calls post their work, so next() idles before taking the started intent.
 * Expected texts are built from the app label in name and from the store URL in STORE. The serial
 * check goes over HTTP, so serialIsRefused points the proxy at a local HttpServer that refuses
 * every request and points it back at the dead port afterwards.
 */
package com.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torralin.DeathShooter2.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ShareAlarmSerialTest
{
	private static final String STORE = "https://play.google.com/store/apps/details?id=com.torralin.DeathShooter2";

	/**
	 * JUnit makes a new instance for each test, so every test gets its own Main; name is set after
	 * it because it reads main.
	 */
	private Main main = Started.start();
	private String name = main.getApplicationInfo().loadLabel(main.getPackageManager()).toString();

	/**
	 * Idles first because WDKernel posts the startActivity to the main looper.
	 */
	private Intent next()
	{
		Started.idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Registers the package with the shadow package manager so the code's installed-package checks
	 * find it.
	 */
	private void install(String pkg)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(main.getPackageManager()).installPackage(info);
	}

	@Test
	public void shareAppSendsText()
	{
		WDKernel.ShareApp("come play", "Title", "/img.png");
		Intent i = next();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("come play", i.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void scoreShareIsChooserWithImage() throws Exception
	{
		// The score share is a chooser wrapping the real send intent, read from EXTRA_INTENT.
		WDKernel.ShowShareFromScore("123");
		Intent i = next();
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I'm playing " + name + ", I got new score :123 , " + STORE,
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("image/jpeg", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// A first byte of at least 0 shows the image behind the URI can be opened and is not
		// empty.
		assertTrue(main.getContentResolver().openInputStream(uri).read() >= 0);
	}

	@Test
	public void fixToolSendsToPackageOnly()
	{
		assertFalse(WDKernel.hasShareTool("com.twitter.android"));
		install("com.twitter.android");
		assertTrue(WDKernel.hasShareTool("com.twitter.android"));
		// A null text gives the default message, the label followed by the store link.
		WDKernel.ShareAppFixTool("com.twitter.android", null);
		Intent i = next();
		assertEquals("com.twitter.android", i.getPackage());
		assertEquals("I'm playing " + name + ", " + STORE, i.getStringExtra(Intent.EXTRA_TEXT));
		// The Url variant puts the given link in place of the store link.
		WDKernel.ShareAppFixToolUrl("com.twitter.android", "http://x.test/a");
		i = next();
		assertEquals("com.twitter.android", i.getPackage());
		assertEquals("I'm playing " + name + ", http://x.test/a", i.getStringExtra(Intent.EXTRA_TEXT));
		Locale old = Locale.getDefault();
		// The message language follows the default locale when the posted work runs, so the idle
		// comes before the locale is restored.
		Locale.setDefault(Locale.CHINA);
		WDKernel.ShareAppFixTool("com.twitter.android", null);
		Started.idle();
		Locale.setDefault(old);
		assertEquals("一起来玩 " + name + ", " + STORE, next().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void alarmsSetFireAndClear()
	{
		ShadowAlarmManager am = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		// Starting Main has already scheduled two alarms, before SetAlarmTime.
		assertEquals(2, am.getScheduledAlarms().size());
		WDKernel.SetAlarmTime(7, 30);
		Started.idle();
		boolean found = false;
		for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms())
		{
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(a.getTriggerAtMs());
			// Only hour, minute and a daily interval are checked, in the default time zone; the
			// day is not.
			found |= c.get(Calendar.HOUR_OF_DAY) == 7 && c.get(Calendar.MINUTE) == 30
					&& a.getIntervalMs() == AlarmManager.INTERVAL_DAY;
		}
		assertTrue(found);
		// Fires the first scheduled alarm, which need not be the 7:30 one; its notification is
		// titled with the app label.
		am.fireAlarm(am.getScheduledAlarms().get(0));
		Started.idle();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(name, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void uuidKeptAcrossRestart()
	{
		// The same ID is returned twice and again after a new Main starts, so it is stored beyond
		// the activity.
		String id = WDKernel.GetUUID();
		assertEquals(id, WDKernel.GetUUID());
		main = Started.start();
		assertEquals(id, WDKernel.GetUUID());
	}

	@Test
	public void mailSendToOrTip()
	{
		WDKernel.MailSendTo("a@b.test", "Subj", "Body");
		Intent i = next();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("mailto:a@b.test", i.getDataString());
		assertEquals("Subj", i.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", i.getStringExtra(Intent.EXTRA_TEXT));
		// With activity checking on, a startActivity that no app can handle throws, and the code
		// answers with the toast checked below.
		shadowOf(main.getApplication()).checkActivities(true);
		WDKernel.MailSendTo("a@b.test", "Subj", "Body");
		Started.idle();
		assertEquals("Can't find any mail apps", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void snsUrlAppOrWeb()
	{
		// The order matches the type argument of OpenSNSUrl: 0, 1, 2.
		String[] pkgs = { "com.twitter.android", "com.facebook.katana", "com.google.android.apps.plus" };
		for (int t = 0; t < 3; t++)
		{
			WDKernel.OpenSNSUrl(t);
			Intent web = next();
			assertTrue(web.getDataString().startsWith("https://"));
			assertNull(web.getPackage());
			install(pkgs[t]);
			WDKernel.OpenSNSUrl(t);
			Intent app = next();
			// With its app installed, types 0 and 1 open a URL that is not https, while type 2
			// sends the intent to the package itself.
			assertTrue(t == 2 ? pkgs[2].equals(app.getPackage()) : !app.getDataString().startsWith("https://"));
		}
	}

	/**
	 * Opens the serial dialog, types the code into the first text field and clicks the button
	 * whose label, padding spaces included, is "  OK  ".
	 */
	private void enter(String code)
	{
		WDKernel.ShowSerialNumUI();
		Started.idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		View root = d.getWindow().getDecorView();
		Started.find(root, EditText.class).get(0).setText(code);
		for (Button button : Started.find(root, Button.class))
		{
			if (button.getText().toString().equals("  OK  "))
			{
				button.performClick();
			}
		}
	}

	// The check runs off the main thread: waits up to ten seconds for the engine to hear of it.
	private boolean logged(String text) throws Exception
	{
		// At most 100 waits of 100 ms; the whole list is searched as one string, so a match inside
		// any message counts.
		for (int t = 0; t < 100 && !Started.logs("engine").toString().contains(text); t++)
		{
			Thread.sleep(100);
		}
		return Started.logs("engine").toString().contains(text);
	}

	@Test
	public void serialIsRefused() throws Exception
	{
		// Port 0 takes a free port; every request gets 403 with no body (-1).
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange ex) throws java.io.IOException
			{
				ex.sendResponseHeaders(403, -1);
				ex.close();
			}
		});
		server.start();
		// Sends the app's HTTP requests to this server, whatever their host.
		Started.proxy(server.getAddress().getPort());
		try
		{
			enter("CODE1");
			// A refused code may be reported with result 2 or with result 1; either passes.
			assertTrue(logged("nativeGetSerialResult CODE1 2") || logged("nativeGetSerialResult CODE1 1"));
			// a later wait, cancelled, reports its own code
			enter("CODE2");
			// Cancelling the waiting dialog while the check is pending reports result 3 for that
			// code.
			ShadowDialog.getLatestDialog().cancel();
			Started.idle();
			assertTrue(logged("nativeGetSerialResult CODE2 3"));
			// An empty code never reaches the server: it fails at once with an alert.
			enter("");
			Started.idle();
			assertEquals("Invalid serial number!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		finally
		{
			// Points the proxy back at the dead port so later requests do not go to a stopped
			// server.
			Started.proxy(Started.NO_SERVER);
			server.stop(0);
		}
	}
}
