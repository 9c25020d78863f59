/*
 * Robolectric tests that drive the ads through WDKernel's static calls on a started Main activity.
 * They check the results the user or logs would show: banner visibility and layout rules, shown
 * dialogs, the show count, interval values and log lines. Tests that need the studio's ad serve a
 * config and a zip from a local https server, then wait for the ad to become ready.
 */
package com.engine;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.adnetwork.BannerView;
import com.sun.net.httpserver.HttpServer;
import com.torralin.DeathShooter2.Main;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdMgrTest
{
	private HttpServer server;
	private byte[] config;

	/**
	 * Runs after every test, including tests that never make a server, hence the null check.
	 */
	@After
	public void stopServer()
	{
		Started.proxy(Started.NO_SERVER);
		if (server != null)
		{
			server.stop(0);
		}
	}

	/** Serves the ad config (over https, through the proxy) and its zip, starts Main and waits for the studio's ad. */
	private void startWithAd() throws Exception
	{
		// A 40x30 bitmap is stored as gift.png in an in-memory zip; gift.png is the first image
		// name NotificationHelper tries.
		Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("gift.png"));
		image.compress(Bitmap.CompressFormat.PNG, 100, zip);
		zip.close();
		final byte[] zipBytes = bytes.toByteArray();
		server = Started.https(exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Any path ending in .dat gets the config and /ad.zip gets the zip; every other path
			// gets a 404 with no body (length -1).
			byte[] body = path.endsWith(".dat") ? config : path.equals("/ad.zip") ? zipBytes : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
			{
				OutputStream out = exchange.getResponseBody();
				out.write(body);
			}
			exchange.close();
		});
		String base = "https://127.0.0.1:" + server.getAddress().getPort();
		// config is built only now because its click and zip urls need the server's port; the
		// handler reads the field on each request, so this later assignment still reaches it.
		config = ("[interval]0\n[fullAdIntervalSec]45\n[primateadAdIntervalSec]30\n[app1]com.example.other 7 "
				+ base + "/click " + base + "/ad.zip 1 1\n").getBytes();
		Started.start();
		// Polls up to 400 times at 50 ms intervals, about 20 seconds, for the ad to load before
		// the assertion fails.
		for (int i = 0; i < 400 && !WDKernel.IsSelfAdReady(); i++)
		{
			Thread.sleep(50);
		}
		assertTrue(WDKernel.IsSelfAdReady());
	}

	@Test
	public void bannerShowsHidesAndMoves()
	{
		Main main = Started.start();
		BannerView banner = Started.find(main.getWindow().getDecorView(), BannerView.class).get(0);
		// Straight after start-up the banner is expected to be loaded but hidden.
		assertTrue(WDKernel.IsBannerAdReady());
		assertFalse(WDKernel.IsBannerShowed());
		WDKernel.ShowAd();
		WDKernel.TopAd(true, 0);
		Started.idle();
		assertTrue(WDKernel.IsBannerShowed());
		assertEquals(View.VISIBLE, banner.getVisibility());
		int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		// getRules is indexed by rule verb and a non-zero entry means the rule is set, so this
		// checks that top alignment replaced bottom.
		assertTrue(rules[RelativeLayout.ALIGN_PARENT_TOP] != 0 && rules[RelativeLayout.ALIGN_PARENT_BOTTOM] == 0);
		WDKernel.TopAd(false, 0);
		WDKernel.HideAd();
		Started.idle();
		rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		assertTrue(rules[RelativeLayout.ALIGN_PARENT_TOP] == 0 && rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
		assertFalse(WDKernel.IsBannerShowed());
		// While ads are disabled ShowAd must not reveal the banner; after EnableAd the same call
		// does.
		WDKernel.DisableAd();
		WDKernel.ShowAd();
		Started.idle();
		assertFalse(WDKernel.IsBannerShowed());
		WDKernel.EnableAd();
		WDKernel.ShowAd();
		Started.idle();
		assertTrue(WDKernel.IsBannerShowed());
	}

	@Test
	public void fullScreenAdShowsCountsAndCloses() throws Exception
	{
		startWithAd();
		// 45 comes from [fullAdIntervalSec]45 in the served config.
		assertEquals(45, WDKernel.getFullAdIntervalSec());
		WDKernel.ShowFullSceneAd();
		Started.idle();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing() && WDKernel.IsFullScreenAdShowing());
		// The count rose by one because Ad.ShowAd reported the dialog as shown.
		assertEquals(1, WDKernel.FullSceneAdShowTimes());
		WDKernel.HideFullSceneAd();
		Started.idle();
		assertFalse(ad.isShowing() || WDKernel.IsFullScreenAdShowing());
		WDKernel.DisableAd();
		WDKernel.ShowFullSceneAd();
		Started.idle();
		// The latest dialog is still the same object, which proves that showing with ads disabled
		// created no new ad dialog.
		assertSame(ad, ShadowDialog.getLatestDialog());
		assertEquals(1, WDKernel.FullSceneAdShowTimes());
	}

	@Test
	public void selfAdShows() throws Exception
	{
		startWithAd();
		// 30 comes from [primateadAdIntervalSec]30 in the served config.
		assertEquals(30, WDKernel.getPrimateadAdIntervalSec());
		WDKernel.ShowSelfAd();
		Started.idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
	}

	@Test
	public void closedVideoRewards()
	{
		Started.start();
		assertTrue(WDKernel.IsVideoADReady());
		WDKernel.ShowVideoAD();
		Started.idle();
		Dialog video = ShadowDialog.getLatestDialog();
		assertTrue(video.isShowing());
		// Before the video closes, the engine log must not yet hold the rewarded completion.
		assertFalse(Started.logs("engine").contains("nativeOnVideoAdCompleted true"));
		// Clicking the dialog's first button closes the video. AdMgr's close callback then reports
		// the result and loads the next video, and the readiness check below relies on that
		// reload.
		Started.find(video.getWindow().getDecorView(), Button.class).get(0).performClick();
		Started.idle();
		assertFalse(video.isShowing());
		assertTrue(Started.logs("engine").contains("nativeOnVideoAdCompleted true"));
		assertTrue(WDKernel.IsVideoADReady());
	}

	@Test
	public void analyticsGetsNameAndValue()
	{
		Started.start();
		WDKernel.SendGoogleAnyMsg("level_won", "12");
		Started.idle();
		// The spaces on both sides require the name and the value to appear as separate fields of
		// the logged event.
		assertTrue(Started.logs("analytics").toString().contains(" level_won 12 "));
	}

	@Test
	public void quitAdOnBackKey()
	{
		Main main = Started.start();
		// The back key must be reported as handled and must bring up the quit ad dialog.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Started.idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void lifecycleReachesBannerOnly()
	{
		ActivityController<Main> main = Started.controller();
		// The log is cleared after start-up so that only the calls below are compared.
		ShadowLog.clear();
		main.pause().resume().pause().stop();
		// Neither the home-key broadcast nor the stop call may reach the banner, so only pause,
		// resume and destroy appear in the log and no dialog opens.
		main.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		main.destroy();
		Started.idle();
		assertEquals("[banner pause, banner resume, banner pause, banner destroy]", Started.logs("adnetwork").toString());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
