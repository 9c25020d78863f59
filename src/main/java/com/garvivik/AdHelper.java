/*
 * Provides static file, image and link helpers for the ad code. init must run before getBaseDir,
 * loadDrawable or any path built from baseDir, because until then baseDir is empty and appContext
 * is null. Ad images are read straight from a downloaded zip without unpacking it. Store links
 * open in the Play Store app when it is installed, and otherwise in any app that can view the url.
 */
package com.garvivik;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AdHelper {
	private static Context appContext;
	private static String baseDir = "";

	public static void init(Context context) {
		appContext = context.getApplicationContext();
		baseDir = context.getFilesDir().getPath() + "/garvivik/";
		ensureDir(baseDir);
	}

	public static String getBaseDir() {
		return baseDir;
	}

	public static void ensureDir(String dir) {
		new File(dir).mkdirs();
	}

	/**
	 * Deletes depth-first, so a directory's contents go before the directory itself, because
	 * File.delete fails on a non-empty directory; failures of single deletes are ignored.
	 */
	public static void deleteDir(String dir) {
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDir(f.getPath());
				} else {
					f.delete();
				}
			}
		}
		new File(dir).delete();
	}

	/**
	 * HTTP GET 到文件; 先写临时文件, 成功后才替换原文件.
	 */
	public static boolean downloadFile(String url, String path) {
		File tmp = new File(path + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// A non-200 answer returns false before the temp file is created. On any exception the
			// partial .tmp file is deleted and false is returned, so the target is never left
			// half-written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			// The result is whether the rename succeeded.
			return tmp.renameTo(new File(path));
		} catch (Exception e) {
			tmp.delete();
			return false;
		}
	}

	/**
	 * 从 zip 中读取一张图片, 没有时为 null.
	 */
	public static BitmapDrawable loadDrawable(String zipPath, String entry) {
		try {
			ZipFile zip = new ZipFile(zipPath);
			try {
				ZipEntry e = zip.getEntry(entry);
				// A missing entry and an image that cannot be decoded both give null; the finally
				// block closes the zip on every path.
				Bitmap bmp = e == null ? null : BitmapFactory.decodeStream(zip.getInputStream(e));
				return bmp == null ? null : new BitmapDrawable(appContext.getResources(), bmp);
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 本设备的配置地址: 配置地址加设备 id.
	 */
	public static String getDeviceKey(Context context) {
		// The result is Ad.cfgUrl followed by ?device= and the device's ANDROID_ID.
		return Ad.cfgUrl + "?device="
				+ Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 打开广告链接 (商店链接在已安装的 Play 商店中打开), 返回是否为商店链接.
	 */
	public static boolean isGooglePlayAd(Context context, String url, String pack) {
		boolean isGooglePlay = url.startsWith("market://") || url.startsWith("https://play.google.com");
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			if (isGooglePlay) {
				context.getPackageManager().getPackageInfo("com.android.vending", 0);
				it.setPackage("com.android.vending");
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		try {
			// A failure to start, such as no app for the url, is ignored; the return value reports
			// only whether the url looked like a store link, not whether anything opened.
			context.startActivity(it);
		} catch (Exception e) {
		}
		return isGooglePlay;
	}
}
