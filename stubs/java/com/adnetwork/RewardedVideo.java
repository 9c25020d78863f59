// Stand-in for the rewarded video of the ad network the game uses (never named in the code):
// load() reports loaded on the main looper; show() opens a dialog with a close button; closing
// it reports the video completed and rewarded.
package com.adnetwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

public class RewardedVideo
{
	public interface Listener
	{
		void onClosed(boolean rewarded);
	}

	private final Activity activity;
	private final Listener listener;
	private boolean loaded = false;

	public RewardedVideo(Activity activity, Listener listener)
	{
		this.activity = activity;
		this.listener = listener;
	}

	public void load()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				loaded = true;
			}
		});
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		loaded = false;
		final Dialog dialog = new Dialog(activity);
		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.setContentView(close);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface d)
			{
				listener.onClosed(true);
			}
		});
		dialog.show();
	}
}
