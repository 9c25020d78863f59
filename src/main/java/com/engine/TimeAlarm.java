/*
 * Schedules daily reminder alarms through AlarmManager and posts a notification each time one
 * fires. Both alarms target this receiver with identical intents and differ only by request code,
 * which lets each be replaced or cancelled on its own. Tapping the notification opens the app's
 * launch activity.
 */
package com.engine;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class TimeAlarm extends BroadcastReceiver
{
	/**
	 * Re-setting an alarm with the same request code replaces only that alarm.
	 */
	private static final int	DEFAULT_ALARM	= 0;
	private static final int	SET_ALARM		= 1;
	// The ad notification (NotificationHelper) is id 1.
	private static final int	NOTIFICATION	= 2;

	public static void ClearTimeAlarm(Context context)
	{
		// Cancelling an alarm that was never set does nothing, so this may be called at any time.
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pending(context, DEFAULT_ALARM));
		am.cancel(pending(context, SET_ALARM));
	}

	// The default reminder: every day at 20:00.
	public static void SetTimeAlarm(Context context)
	{
		set(context, DEFAULT_ALARM, 20, 0);
	}

	// The engine's reminder, every day at hour:minute; a new call replaces the last.
	public static void SetAlarm(Context context, int hour, int minute)
	{
		set(context, SET_ALARM, hour, minute);
	}

	private static void set(Context context, int code, int hour, int minute)
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// If the time has passed today, or is exactly now, the first run moves to tomorrow. At
		// 21:30, for example, a 20:00 request first fires at 20:00 the next day, while a 22:00
		// request fires tonight.
		if (c.getTimeInMillis() <= System.currentTimeMillis())
		{
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				pending(context, code));
	}

	private static PendingIntent pending(Context context, int code)
	{
		// The intent carries no extras, so onReceive shows the same reminder whichever alarm
		// fired.
		return PendingIntent.getBroadcast(context, code, new Intent(context, TimeAlarm.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		Notification.Builder builder;
		// Channels exist from Android O onward; creating "reminder" again on later firings does
		// not reset a channel that already exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			nm.createNotificationChannel(new NotificationChannel("reminder", "Reminder",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "reminder");
		}
		else
		{
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(label)
				.setContentText("Come back and play!").setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, launch,
						PendingIntent.FLAG_IMMUTABLE));
		// The id is fixed, so each firing replaces an earlier unseen reminder instead of stacking.
		nm.notify(NOTIFICATION, builder.build());
	}
}
