/*
 * Posts the current studio ad as a notification with a custom layout. The icon comes from the ad
 * package's zip, the title is the ad's package name, and a tap opens Ad.adUrl. It reads Ad's
 * static adUrl and adPackName and AdHelper's baseDir, so AdHelper.init must already have run. With
 * no ad url it returns before building anything.
 */
package com.garvivik;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.torralin.DeathShooter2.R;

public class NotificationHelper {
	/**
	 * 通知栏显示当前广告, 点击打开广告链接. testPacket 不使用.
	 */
	@SuppressWarnings("deprecation")
	public static void showNotification(Context context, String testPacket) {
		if (Ad.adUrl == null) {
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("garvivik", "Games",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "garvivik");
		} else {
			builder = new Notification.Builder(context);
		}

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.icz_notification);
		// For example, with package com.example.other the zip path is baseDir +
		// com.example.other/ad.zip.
		String zip = AdHelper.getBaseDir() + Ad.adPackName + "/ad.zip";
		BitmapDrawable icon = AdHelper.loadDrawable(zip, "gift.png");
		// gift.png is tried first and ad.jpg second; with neither, the layout keeps its own image.
		if (icon == null) {
			icon = AdHelper.loadDrawable(zip, "ad.jpg");
		}
		if (icon != null) {
			views.setImageViewBitmap(R.id.icz_icon, icon.getBitmap());
		}
		views.setTextViewText(R.id.icz_title, Ad.adPackName);

		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(Ad.adUrl));
		// Request code 0 with FLAG_UPDATE_CURRENT makes each call update the same PendingIntent to
		// the latest url.
		PendingIntent pi = PendingIntent.getActivity(context, 0, it,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(android.R.drawable.ic_dialog_info).setContent(views).setContentIntent(pi)
				.setAutoCancel(true);
		// Id 1, so a newer ad notification replaces the older one instead of adding another.
		nm.notify(1, builder.build());
	}
}
