/*
 * Builds ACTION_SEND intents that share text and, optionally, a jpeg served through
 * ShareFileUtil's content link. share lets the user pick the target app, the fixtool variants send
 * straight to one package (hasApp can check it is installed), and shareDirect sends plain text.
 * Every launch goes through start, which catches and only prints failures such as no app handling
 * the intent.
 */
package com.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

public class ShareUtil
{
	// Text only, to any app: message as the text, the title as the subject.
	public static void shareDirect(Activity activity, String message, String title)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		start(activity, intent);
	}

	public static void share(Activity activity, String fmt, String score, File file)
	{
		// The text links to the app's own Play Store page, and the chooser gets no title.
		Intent intent = sendIntent(activity, fmt, storeLink(activity), score, file);
		start(activity, Intent.createChooser(intent, null));
	}

	public static void fixtoolshare(String pkg, Activity activity, String fmt, File file)
	{
		// score is passed as null, so a %3$s in fmt prints the text null.
		Intent intent = sendIntent(activity, fmt, storeLink(activity), null, file);
		intent.setPackage(pkg);
		start(activity, intent);
	}

	public static void fixtoolshareurl(String pkg, String url, Activity activity, String fmt,
			String score, File file)
	{
		Intent intent = sendIntent(activity, fmt, url, score, file);
		intent.setPackage(pkg);
		start(activity, intent);
	}

	public static boolean hasApp(Context context, String pkg)
	{
		try
		{
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	// fmt takes %1$s app name, %2$s link, %3$s score; the file goes as a jpeg stream that the
	// receiving app may read.
	private static Intent sendIntent(Activity activity, String fmt, String link, String score,
			File file)
	{
		// For example, with fmt "Play %1$s: %2$s, score %3$s", app label Foo and score 12, the
		// text reads "Play Foo: <link>, score 12".
		String name = activity.getApplicationInfo().loadLabel(activity.getPackageManager())
				.toString();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, String.format(fmt, name, link, score));
		if (file != null)
		{
			// The read grant lets the receiving app open the content link, which
			// ShareFileUtil.openFile serves from the cache dir, so the file must already be there.
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, ShareFileUtil.getUri(activity, file));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		return intent;
	}

	private static String storeLink(Activity activity)
	{
		return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
	}

	private static void start(Activity activity, Intent intent)
	{
		try
		{
			activity.startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
