// Stand-in for the banner of the ad network the game uses (never named in the code): a solid
// placeholder reading "Ad"; load() reports loaded on the main looper; pause/resume/destroy are
// logged under tag "adnetwork".
package com.adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView
{
	public interface Listener
	{
		void onLoaded();
	}

	public BannerView(Context context)
	{
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 120, 200));
		setHeight(50);
	}

	public void load(final Listener listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				listener.onLoaded();
			}
		});
	}

	public void pause()
	{
		Log.i("adnetwork", "banner pause");
	}

	public void resume()
	{
		Log.i("adnetwork", "banner resume");
	}

	public void destroy()
	{
		Log.i("adnetwork", "banner destroy");
	}
}
