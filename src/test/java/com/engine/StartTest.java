/*
 * Tests Main's start-up and WDKernel's screen helpers: the loading spinner, network time, message
 * boxes, toasts, links, the rate and quit dialogs and device facts. dialog() idles and checks the
 * message of the latest alert before handing it back for button clicks. For the network time, a
 * loopback ServerSocket answers each request with a fixed Date header, and the proxy settings send
 * the app's request to it.
 */
package com.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torralin.DeathShooter2.Main;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	/**
	 * Idles first, since the dialogs are shown from posted work.
	 */
	private static AlertDialog dialog(String message)
	{
		Started.idle();
		ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(message, shown.getMessage().toString());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void installStore(Main main)
	{
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(main.getPackageManager()).installPackage(store);
	}

	@Test
	public void startsWithKernelSpinnerAndEngine() throws Exception
	{
		// The time server: answers every request (the url has no path) with a Date header.
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		new Thread()
		{
			public void run()
			{
				while (true)
				{
					// Each connection reads one chunk of the request, answers, and is closed by
					// try-with-resources; the loop ends when accept throws after server.close() in
					// finally.
					try (Socket client = server.accept())
					{
						client.getInputStream().read(new byte[4096]);
						client.getOutputStream().write(("HTTP/1.0 200 OK\r\nDate: Tue, 15 Dec 2026 10:00:00 GMT\r\n"
								+ "Content-Length: 0\r\n\r\n").getBytes());
					}
					catch (Exception e)
					{
						return;
					}
				}
			}
		}.start();
		// The proxy sends the time request here whatever its host.
		Started.proxy(server.getLocalPort());
		try
		{
			Main main = Started.start();
			// Start-up shows no toast.
			assertNull(ShadowToast.getLatestToast());
			ProgressBar spinner = Started.find(main.getWindow().getDecorView(), ProgressBar.class).get(0);
			assertEquals(View.GONE, spinner.getVisibility());
			// The serial version reported to the engine is 1.
			assertEquals(1, EngineActive.nativeGetSerialVerion());

			WDKernel.ShowLoading();
			Started.idle();
			assertEquals(View.VISIBLE, spinner.getVisibility());
			WDKernel.HideLoading();
			Started.idle();
			assertEquals(View.GONE, spinner.getVisibility());

			// The time is fetched off the main thread, so this polls up to 100 times 50 ms until
			// the value is not empty.
			for (int i = 0; i < 100 && WDKernel.getCurrentNetworkTime().isEmpty(); i++)
			{
				Thread.sleep(50);
			}
			// The expected value is the instant in the Date header, as seconds since the epoch in
			// decimal.
			assertEquals("1797328800", WDKernel.getCurrentNetworkTime());
		}
		finally
		{
			Started.proxy(Started.NO_SERVER);
			server.close();
		}
	}

	@Test
	public void dialogsAndTips()
	{
		Main main = Started.start();
		WDKernel.showMessageBox("Title", "Text");
		assertEquals("Title", shadowOf(dialog("Text")).getTitle().toString());

		// ShowPayStore shows an "Alert" dialog with this message.
		WDKernel.ShowPayStore();
		assertEquals("Alert", shadowOf(dialog("Is not opening...")).getTitle().toString());

		// A length of 0 gives LENGTH_SHORT and 1 gives LENGTH_LONG.
		WDKernel.ShowTips("short", 0);
		Started.idle();
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		WDKernel.ShowTips("long", 1);
		Started.idle();
		assertEquals("long", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void linksGoToTheStoreWhenInstalled()
	{
		Main main = Started.start();
		WDKernel.ShowLink("https://example.com/page");
		Started.idle();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://example.com/page", web.getDataString());
		// A web link is opened with no fixed package.
		assertNull(web.getPackage());

		// Once the store package is installed, a market link is sent to that package.
		installStore(main);
		WDKernel.ShowLink("market://details?id=x");
		Started.idle();
		assertEquals("com.android.vending", shadowOf(main).getNextStartedActivity().getPackage());

		// A link no app can open is dropped.
		shadowOf(main.getApplication()).checkActivities(true);
		WDKernel.ShowLink("https://example.com/page");
		Started.idle();
		// Nothing is recorded and no exception escapes ShowLink.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void rateDialogOpensOnOkOnly()
	{
		Main main = Started.start();
		WDKernel.ShowRateDlg("Rate", "Like it?", "https://example.com/rate");
		// The neutral button only dismisses; just the positive button opens the rate URL.
		dialog("Like it?").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Started.idle();
		assertNull(shadowOf(main).getNextStartedActivity());

		WDKernel.ShowRateDlg("Rate", "Like it?", "https://example.com/rate");
		dialog("Like it?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Started.idle();
		assertEquals("https://example.com/rate", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void quitDialogFinishesOnQuitOnly()
	{
		Main main = Started.start();
		WDKernel.ShowQuitAd(false);
		// The positive button keeps the activity; only the negative one finishes it.
		dialog("exit?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Started.idle();
		assertFalse(main.isFinishing());
		WDKernel.ShowQuitAd(false);
		dialog("exit?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Started.idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void deviceFacts() throws Exception
	{
		Started.start();
		try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo")))
		{
			// The first line of /proc/meminfo is the total in kB; integer division by 1024 gives
			// MB.
			assertEquals(Long.parseLong(meminfo.readLine().split("\\s+")[1]) / 1024, WDKernel.GetDeviceMemory());
		}
		Locale old = Locale.getDefault();
		Locale.setDefault(Locale.CANADA_FRENCH);
		// Both parts are read while the locale is set, and it is restored before asserting.
		String place = WDKernel.getCurrentLanguage() + "_" + WDKernel.getCountry();
		Locale.setDefault(old);
		assertEquals("fr_CA", place);
	}
}
