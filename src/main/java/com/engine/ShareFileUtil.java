package com.engine;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ShareFileUtil
{
	// Copies the asset into the external cache dir, where other apps can read it.
	public static File getShareFileFromAsset(Activity activity, String assetName)
	{
		try
		{
			File file = new File(activity.getExternalCacheDir(), assetName);
			InputStream in = activity.getAssets().open(assetName);
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
			{
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return file;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
