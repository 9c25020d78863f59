/*
 * Resource lookups for the ad code: a layout id found by name, and an asset image wrapped as a
 * drawable, which is null when the asset cannot be opened.
 */
package com.garvivik;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class ResourceHelper {
	// 发送给统计的界面名.
	public static String screenName = "Ad";

	/**
	 * 按名字查找布局资源, 没有时为 0.
	 */
	public static int getResourceId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static BitmapDrawable loadAssetDrawable(Context context, String path) {
		try {
			InputStream in = context.getAssets().open(path);
			BitmapDrawable d = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
			in.close();
			return d;
		} catch (IOException e) {
			return null;
		}
	}
}
