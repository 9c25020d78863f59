/*
 * Shows interstitial and quit-time ads inside an Android app, using a remote config and per-ad
 * image bundles fetched in the background. Start records the listener and package name, sends
 * analytics views and launches one Ad thread. That thread's run picks config URLs by locale and
 * calls loadConfig, which sorts config entries into readyConfigs (checksum unchanged) and
 * pendingConfigs (new or changed). loadAdAsync then picks one entry, downloads its zip when needed
 * and stages its image as the pending ad; ShowAd and showQuitDialog promote that image before
 * building their dialogs. All state is static and shared by every Ad object, so the constructor
 * only replaces appContext.
 */
package com.garvivik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Android 广告.
 */
public class Ad extends Thread {
	/**
	 * Overwritten by every constructor call, so dialogs, package lookups and the Activity cast in
	 * the quit dialog all use the context passed most recently; ShowQuitAd therefore needs an
	 * Activity context.
	 */
	static Context appContext;
	static String packageName;
	/**
	 * The running config thread, or null; run sets it back to null on exit so a later Start can
	 * launch a new one.
	 */
	static Ad instance = null;
	
	// 配置文件的链接地址.
	public static String cfgUrl;
	public static String cfgBackupUrl;
	public static String deviceKey;
	
	/**
	 * Set by run to the base directory plus "remote"; loadConfig reads the previous config from
	 * this file and then downloads the new one over it.
	 */
	private static String localCfgPath = "";
	// 已读取的配置.
	private static String cfgText = null;

	// 广告的点击url.
	static String adUrl = null;
	/**
	 * adUrl and adPackName describe the ad on screen, and the pending fields hold the next ad
	 * until promotePendingAd swaps it in. A finished download therefore never changes the image of
	 * a dialog that is already showing.
	 */
	static String adPackName = null;
	// 当前显示的广告对应的图片.
	private static BitmapDrawable adBitmap = null;
	// 待显示的广告图片.
	private static BitmapDrawable pendingBitmap = null;
	private static String pendingUrl = null;
	private static String pendingPackName = null;
	
	// 是否使用中文配置.
	private static boolean isChina = false;
	/**
	 * App name of the config's first entry; loadAdAsync tries it before the others and leaves it
	 * out of the rotation pool.
	 */
	private static String firstAppName = "";
	/**
	 * Counts loads that picked an entry; its parity decides when the first entry is reloaded, and
	 * loadCount / 2 drives the rotation among ready entries.
	 */
	private static int loadCount = 0;
	/**
	 * Becomes true on the first loadAdAsync run; after that, each finished loadConfig starts
	 * another load so newly fetched entries get staged.
	 */
	private static boolean reloadPending = false;

	static AdListener adListener;
	/**
	 * True while the ShowAd dialog is up; it blocks a second ShowAd and is cleared by that
	 * dialog's dismiss listener.
	 */
	static boolean adShowing = false;
	private static AlertDialog adDialog;
	private static GoogleAnalytics analytics;
	private static Tracker primaryTracker;
	static Tracker secondaryTracker;

	/**
	 * readyConfigs holds entries, keyed by app name, whose zip is local (checksum unchanged, or
	 * already prepared); pendingConfigs holds new or changed entries that still need a download.
	 * Both maps are changed inside synchronized (Ad.class) blocks in loadConfig and loadAdAsync.
	 */
	private static HashMap<String, AdConfig> readyConfigs = new HashMap<String, AdConfig>();
	private static HashMap<String, AdConfig> pendingConfigs = new HashMap<String, AdConfig>();
	/**
	 * Blocks a second image quit dialog; it is set just before show and cleared on dismiss.
	 */
	static boolean quitDialogShowing = false;

	/**
	 * 启动广告服务, 该函数需要在主线程中调用一次来创建广告模块的上下文.
	 */
	@SuppressLint("ShowToast") 
	public static void Start(Context context, AdListener listener, String thisPacket, boolean testRes) {
		// 检查通知布局资源是否存在.
		if (testRes) {
			// A resource id of 0 means the notification layout is absent; the check runs only when
			// testRes is true.
			if(ResourceHelper.getResourceId(context, "icz_notification")==0) {
				Toast.makeText(context, "缺少资源 res/layout/icz_notification.xml", Toast.LENGTH_LONG).show();
			}
		}
		
		adListener = listener;

		// A null or empty thisPacket falls back to the app's own package name; this name becomes
		// part of the config URLs and the analytics labels.
		if (thisPacket != null && thisPacket.length() > 0) {
			packageName = thisPacket;
		} else {
			packageName = context.getApplicationInfo().packageName;
		}

		// A string literal is interned, so every Start call, and any other code that locks the
		// same literal, is serialized here.
		synchronized ("TORRALIN") {
			AdHelper.init(context);
			if (context != null) { // Google Analytics.
				analytics = GoogleAnalytics.getInstance(context);
				// The two click/show trackers are created once and reused by later Start calls,
				// while the third tracker gets a screen view on every call.
				if (primaryTracker == null) {
					primaryTracker = analytics.getTracker("UA-XXXXXXXX-13");
				}

				if (secondaryTracker == null) {
					secondaryTracker = analytics.getTracker("UA-XXXXXXXX-12"); 
				}
				
				Tracker tracker = analytics.getTracker("UA-XXXXXXXX-14");
				tracker.sendView(ResourceHelper.screenName);
				
				// Scans installed packages for the store app and reports yes or no as a view on a
				// fourth tracker.
				boolean isGooglePlay = false;
				List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
				for(int i = 0; i<packs.size(); i++) {
					PackageInfo p = packs.get(i);
					if(p.packageName.equals("com.android.vending")) {
						isGooglePlay = true;
						break;
					}
				}
				tracker = analytics.getTracker("UA-XXXXXXXX-15");
				tracker.sendView(isGooglePlay ? "google play: yes" : "google play: no");
			}
			
			AdScheduler.loadState(context);
			// A lastLoad of 0 is taken as never loaded, so the scheduler state is updated right
			// away.
			if(AdScheduler.lastLoad == 0) AdScheduler.updateState(context, true);

			// At most one config thread is kept in instance; if construction or start throws,
			// instance is reset so the next Start can try again.
			if (instance == null) {
				try {
					instance = new Ad(context);
					instance.start();
				} catch (Exception e) {
					instance = null;
				}
			}
		}
	}
	
	// 广告通知办法.
	public static void ShowNotification(Context context, String testPacket) {
		NotificationHelper.showNotification(context, testPacket);
	}
	
	/**
	 * 下载广告.
	 */
	public static void LoadAd(Context context) {
		// The Ad object only sets appContext and gives access to the instance method; the load
		// runs on its own thread and reports through adListener.
		Ad ad = new Ad(context);
		ad.loadAdAsync();
	}

	/**
	 * 显示广告.
	 */
	public static boolean ShowAd(Context context) {
		final Ad ad = new Ad(context);

		// Promotes a staged image first, so the newest download is shown; after this, IsAdReady
		// depends on adBitmap alone.
		promotePendingAd();

		if (IsAdReady() == false || adShowing) {
			return false;
		}

		// For a wider-than-tall image on a display rotated 90 or 270 degrees, the width and height
		// of the metrics are swapped before fitting.
		int width = adBitmap.getBitmap().getWidth(); // 广告横版的大小 原始.
		int height = adBitmap.getBitmap().getHeight();
		DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		if (width > height) { // 广告为横屏广告.
			Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			// 屏幕旋转角度为90或者270，判定为横屏.
			if (Surface.ROTATION_90 == display.getRotation() || Surface.ROTATION_270 == display.getRotation()) {
				screenWidth = dm.heightPixels;
				screenHeight = dm.widthPixels;
			}
		}
		// Fit example: a 1000x500 image on a 720x1280 screen gives rateA 0.72, and 500*0.72=360 <
		// 1280, so the width fills the screen. sr then becomes 0.72*0.8=0.576 and the image is
		// 576x288. If neither test passes, sr stays 1 before the 80% shrink.
		float sr = 1.0f;
		float rateA = (float) screenWidth / width;
		float rateB = (float) screenHeight / height;
		if (height * rateA < screenHeight) { // 宽度铺满.
			sr = rateA;
		} else if (width * rateB < screenWidth) { // 高度铺满.
			sr = rateB;
		}
		sr *= 0.8f; // 80% 屏幕大小.
		width = (int) (width * sr);
		height = (int) (height * sr);

		// Kept in adDialog so HideAd can close it. The window content is set only after show(),
		// since an AlertDialog installs its own layout when it is first shown.
		final AlertDialog dialog = new AlertDialog.Builder(appContext).create();
		Window window = dialog.getWindow();

		adDialog = dialog;
		dialog.show();

		dialog.setCanceledOnTouchOutside(false);
		// Every way out (image click, close button, HideAd) clears adShowing, notifies the
		// listener and starts loading the next ad.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public final void onDismiss(DialogInterface dialog) {
				adShowing = false;
				if (adListener != null) {
					adListener.OnAdDismissed();
				}
				ad.loadAdAsync();
			}
		});

		// 1. 广告.
		ScaledImageView img = new ScaledImageView(appContext);
		img.setScale(sr);
		img.setImageDrawable(adBitmap);
		// The click only sends tracking views and closes the dialog; the extra "google" view is
		// sent when AdHelper classifies the ad as a store ad.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				boolean isGooglePlay = AdHelper.isGooglePlayAd(appContext, adUrl, adPackName); 
				if(secondaryTracker != null) {
					if(isGooglePlay) secondaryTracker.sendView(adUrl+"####ClickAdEvent####google");
					secondaryTracker.sendView(adUrl+"####ClickAdEvent");
					secondaryTracker.sendView(adUrl+"####ClickAdEvent->"+packageName);
				}
				dialog.dismiss();
			}
		});

		// 2. 关闭按钮.
		final ImageButton btnClose = new ImageButton(appContext);
		BitmapDrawable closeDrawable = ResourceHelper
				.loadAssetDrawable(appContext, "wd1/icz_gift_close.png");
		btnClose.setBackgroundDrawable(closeDrawable);
		// Button width scales with the shorter screen side over 500: a 60px-wide asset on a
		// 720px-wide portrait screen gives 86px, and the height keeps the asset's aspect ratio.
		int btnWidth = 0;
		if (screenWidth > screenHeight) { // 横向尺寸.
			btnWidth = (int) (closeDrawable.getBitmap().getWidth() * (float) screenHeight / 500.0f);
		} else { // 纵向尺寸.
			btnWidth = (int) (closeDrawable.getBitmap().getWidth() * (float) screenWidth / 500.0f);
		}
		int btnHeight = (int) ((float) btnWidth / closeDrawable.getBitmap().getWidth() * closeDrawable
				.getBitmap().getHeight());
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 3. 容器.
		RelativeLayout rl = new RelativeLayout(appContext);
		rl.setClipChildren(false);

		// Id 1 lets the close button align to the image's top-right corner. Half-size margins on
		// the image and negative half-size margins on the button make the button straddle that
		// corner, and setClipChildren(false) keeps the overhanging half drawn.
		img.setId(1);
		RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(width, height);
		rl1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		rl1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		rl1.topMargin = btnHeight / 2;
		rl1.leftMargin = btnWidth / 2;

		rl.addView(img, rl1);

		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
		closeParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
		closeParams.addRule(RelativeLayout.ALIGN_TOP, 1);
		closeParams.topMargin = -btnHeight / 2;
		closeParams.rightMargin = -btnWidth / 2;

		rl.addView(btnClose, closeParams);
		// The button starts hidden and fades in over one second after a one-second delay; the
		// Handler binds to the calling thread's Looper, so ShowAd must run on such a thread.
		btnClose.setVisibility(View.INVISIBLE);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public final void run() {
				btnClose.setVisibility(View.VISIBLE);

				AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
				alpha.setDuration(1000);
				btnClose.setAnimation(alpha);
				alpha.start();
			}
		}, 1000);

		// The container is wider than the image by btnHeight so that it has room for the
		// overhanging close button.
		RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(width + btnHeight,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rl2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		RelativeLayout mainLayout = new RelativeLayout(appContext);
		mainLayout.addView(rl, rl2);
		mainLayout.setClipChildren(false);
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		window.setContentView(mainLayout);

		// Grows the container horizontally from zero to full width around its centre over 250 ms.
		ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(250);
		rl.setAnimation(scale);
		scale.start();

		adShowing = true;
		if (adListener != null) {
			adListener.OnAdShowed();
		}
		
		// Show events go to the secondary tracker here; the quit dialog reports to the primary
		// tracker.
		if(secondaryTracker != null) {
			secondaryTracker.sendView(adUrl+"####ShowAdEvent");
			secondaryTracker.sendView(adUrl+"####ShowAdEvent->"+packageName);
		}
		
		return true;
	}
	
	// 关闭显示中的广告.
	public static void HideAd() {
		if (adDialog != null) adDialog.dismiss();
	}

	public static void ShowQuitAd(Context context) {
		Ad ad = new Ad(context);
		ad.showQuitDialog();
	}

	/**
	 * 广告是否准备完毕.
	 */
	public static boolean IsAdReady() {
		// Counts a staged image too, so this can return true before any ShowAd call has promoted
		// it.
		return ((adBitmap != null) || (pendingBitmap != null));
	}

	/**
	 * 重置计数并下载广告.
	 */
	public static void ResetAd(Context context) {
		// Resetting to 0 restarts the rotation and makes the next load eligible to reload the
		// first entry, because 0 is even.
		loadCount = 0;
		LoadAd(context);
	}
	
	public static long GetVersionTime() {
		return AdScheduler.versionTime;
	}

	/**
	 * 已读取的配置中 [key] 的值.
	 */
	public static String GetCfgValue(String key) {
		// Reads the cached config once and keeps it. The key is wrapped in brackets, so "interval"
		// is looked up as "[interval]"; the method returns null if the file can't be read.
		if (cfgText == null) {
			try {
				FileInputStream fin = new FileInputStream(AdHelper.getBaseDir() + "remote");
				byte[] buffer = new byte[fin.available()];
				fin.read(buffer);
				fin.close();
				cfgText = new String(buffer);
			} catch (IOException e) {
				return null;
			}
		}
		return AdConfig.findValue(cfgText, "[" + key + "]");
	}

	/**
	 * 显示退出对话框.
	 */
	private boolean showQuitDialog() {
		synchronized (this) {			
			promotePendingAd();
			// With no image at all, a plain rate/quit dialog is shown instead, where Quit finishes
			// the Activity; this path returns true and sends no show event.
			if(!IsAdReady()) {
				// 启动onRate事件.
				final String rateUrl = "market://details?id="+appContext.getPackageName();
				// 没有广告图片的情况.
				AlertDialog quitDialog = new AlertDialog.Builder(appContext).setTitle("").setMessage(
						"Do you like this game? Can you support this app in Google Play?").setPositiveButton("Rate",
						new Ad.onRate(rateUrl)).setNegativeButton("Quit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((Activity) appContext).finish();
					}
				}).create(); // 创建对话框
				quitDialog.show(); // 显示对话框.
				return true;
			}
			
			// Returns false only when an image quit dialog is already showing; the fallback dialog
			// above is not guarded this way.
			if(quitDialogShowing) return false;

			int nAdImageWidth = adBitmap.getBitmap().getWidth(); // 广告原始的宽度.
			int nAdImageHeight = adBitmap.getBitmap().getHeight(); // 广告原始的高度.
			DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;

			if (nAdImageWidth > nAdImageHeight) { // 广告为横屏广告.
				Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				if (Surface.ROTATION_90 == display.getRotation() || Surface.ROTATION_270 == display.getRotation()) { // 屏幕旋转角度为90或者270，判定为横屏.
					screenWidth = dm.heightPixels;
					screenHeight = dm.widthPixels;
				}
			}

			// Uses the same fit rule as ShowAd, then takes 85% for the container and 70% for the
			// image. A 1000x500 image with fit 0.72 gives a 612px container and a 504x252 image.
			float fFillScaleRate = 1.0f;
			float fScaleW = (float) screenWidth / nAdImageWidth;
			float fScaleH = (float) screenHeight / nAdImageHeight;
			if (nAdImageHeight * fScaleW < screenHeight) { // 宽度铺满.
				fFillScaleRate = fScaleW;
			} else if (nAdImageWidth * fScaleH < screenWidth) { // 高度铺满.
				fFillScaleRate = fScaleH;
			}

			int width = (int) (nAdImageWidth * fFillScaleRate * 0.85f); // 容器宽度为广告容器的85%.

			fFillScaleRate *= 0.7f;
			int nNewBitmapWidth = (int) (nAdImageWidth * fFillScaleRate); // 缩放后的广告宽度.
			int nNewBitmapHeight = (int) (nAdImageHeight * fFillScaleRate); // 缩放后的广告高度.

			final AlertDialog dialog = new AlertDialog.Builder(appContext).create();
			Window window = dialog.getWindow();
			quitDialogShowing = true;
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public final void onDismiss(DialogInterface dialog) {
					quitDialogShowing = false;
					loadAdAsync();
				}
			});

			RelativeLayout rl = new RelativeLayout(appContext);

			// 1. 标题.
			ImageView titleImg = new ImageView(appContext);
			BitmapDrawable titleDrawable = ResourceHelper.loadAssetDrawable(appContext, "wd1/icz_quit_title.png");
			titleImg.setBackgroundDrawable(titleDrawable); // 标题根据广告的宽度缩放.
			// The title is 70% of the scaled ad width and keeps its own aspect ratio; id 1 lets
			// the ad image sit below it.
			int titleImgWidth = (int) (nNewBitmapWidth * 0.7f); // 标题的宽度为广告图的70%.
			int titleImgHeight = titleDrawable.getBitmap().getHeight() * titleImgWidth / titleDrawable
					.getBitmap().getWidth();
			RelativeLayout.LayoutParams title = new RelativeLayout.LayoutParams(titleImgWidth, titleImgHeight);
			title.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			title.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			rl.addView(titleImg, title);
			titleImg.setId(1); // fill below title.

			// 2. 广告图片.
			ScaledImageView img = new ScaledImageView(appContext);
			img.setScale(fFillScaleRate);
			img.setImageDrawable(adBitmap); // 缩放成目标广告图片大小.
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					boolean isGooglePlay = AdHelper.isGooglePlayAd(appContext, adUrl, adPackName); 
					if(primaryTracker != null) {
						if(isGooglePlay) primaryTracker.sendView(adUrl+"####ClickAdEvent####google");
						primaryTracker.sendView(adUrl+"####ClickAdEvent");
						primaryTracker.sendView(adUrl+"####ClickAdEvent->"+packageName);
					}
					dialog.dismiss();
				}
			});

			RelativeLayout.LayoutParams gift = new RelativeLayout.LayoutParams(nNewBitmapWidth, nNewBitmapHeight);
			gift.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			gift.addRule(RelativeLayout.BELOW, 1);
			gift.topMargin = titleImgHeight / 3; // 广告在标题下方.
			rl.addView(img, gift);
			// Id 2 anchors all three buttons below the image; these ids only need to be unique
			// inside rl.
			img.setId(2);

			// 3. 退出.
			ImageButton btnYes = new ImageButton(appContext);
			BitmapDrawable yesDrawable = ResourceHelper.loadAssetDrawable(appContext, "wd1/icz_quit_yes.png");
			btnYes.setBackgroundDrawable(yesDrawable);
			int yesImgWidth = yesDrawable.getBitmap().getWidth();
			int yesImgHeight = yesDrawable.getBitmap().getHeight();
			btnYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					dialog.dismiss();
					((Activity) appContext).finish();
				}
			});

			// 4. SupportUs.
			ImageButton btnSupportUs = new ImageButton(appContext);
			BitmapDrawable supportUsDrawable = ResourceHelper
					.loadAssetDrawable(appContext, "wd1/icz_quit_supportus.png");
			btnSupportUs.setBackgroundDrawable(supportUsDrawable);
			int supportImgWidth = supportUsDrawable.getBitmap().getWidth();
			int supportImgHeight = supportUsDrawable.getBitmap().getHeight();
			// Opens the app's store listing, aimed at the store package when it is installed; any
			// failure is only printed.
			btnSupportUs.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					// 启动onRate事件.
					String strUrl = "market://details?id=" + appContext.getPackageName();
					try {
				         Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
				         List<PackageInfo> packs = appContext.getPackageManager().getInstalledPackages(0);
				         for(int i = 0;i<packs.size();i++){
				           PackageInfo p = packs.get(i);
				           if(p.packageName.equals("com.android.vending")){
				            it.setPackage("com.android.vending");
				            break;
				           }
				         }
				         appContext.startActivity(it);
				        }catch (Exception e){
				           e.printStackTrace();
				        }
				}
			});

			// 5. Cancel.
			ImageButton btnCancel = new ImageButton(appContext);
			BitmapDrawable cancelDrawable = ResourceHelper.loadAssetDrawable(appContext, "wd1/icz_quit_cancel.png");
			btnCancel.setBackgroundDrawable(cancelDrawable);
			int cancelImgWidth = cancelDrawable.getBitmap().getWidth();
			int cancelImgHeight = cancelDrawable.getBitmap().getHeight();
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Scales the three buttons so their widths add up to 96% of the container: with a
			// 612px container and 100+200+100px assets, the rate is about 1.47.
			float fSizeBtnRate = width * 0.96f / (yesImgWidth + supportImgWidth + cancelImgWidth);

			btnSupportUs.setId(3); // Below supportus.
			RelativeLayout.LayoutParams supportUsButton = new RelativeLayout.LayoutParams(
					(int) (supportImgWidth * fSizeBtnRate), (int) (supportImgHeight * fSizeBtnRate));
			supportUsButton.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			supportUsButton.addRule(RelativeLayout.BELOW, 2);
			// The support button is centred a third of its height below the image. The side
			// buttons add the height difference in their top margins, so all three share a bottom
			// edge at the left, centre and right.
			supportUsButton.topMargin = (int) (supportImgHeight * fSizeBtnRate) / 3;
			rl.addView(btnSupportUs, supportUsButton); // supportButton有个宽度尺寸.

			RelativeLayout.LayoutParams yesButton = new RelativeLayout.LayoutParams(
					(int) (yesImgWidth * fSizeBtnRate), (int) (yesImgHeight * fSizeBtnRate));
			yesButton.addRule(RelativeLayout.BELOW, 2);
			yesButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			yesButton.topMargin = (int) (supportImgHeight * fSizeBtnRate / 3.0f + (supportImgHeight - yesImgHeight)
					* fSizeBtnRate);
			rl.addView(btnYes, yesButton);

			RelativeLayout.LayoutParams cancelButton = new RelativeLayout.LayoutParams(
					(int) (cancelImgWidth * fSizeBtnRate), (int) (cancelImgHeight * fSizeBtnRate));
			cancelButton.addRule(RelativeLayout.BELOW, 2);
			cancelButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cancelButton.topMargin = (int) (supportImgHeight * fSizeBtnRate / 3.0f + (supportImgHeight - cancelImgHeight)
					* fSizeBtnRate);
			rl.addView(btnCancel, cancelButton);

			RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rl2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			RelativeLayout mainLayout = new RelativeLayout(appContext);
			mainLayout.addView(rl, rl2);
			mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			window.setContentView(mainLayout);

		}
		//ShowAdEvent.
		if(primaryTracker != null) {
			primaryTracker.sendView(adUrl+"####ShowAdEvent");
			primaryTracker.sendView(adUrl+"####ShowAdEvent->"+packageName);
		}
		return true;
	}

	/**
	 * Only sets the shared static context, so creating an Ad changes the context used by all
	 * static methods.
	 */
	Ad(Context context) {
		appContext = context;
	}

	/**
	 * Body of the config thread started by Start; when it finishes, instance is cleared and
	 * scheduler state is written whether loading worked or not.
	 */
	public void run() {
		// 本地文件缓存位置.
		localCfgPath = AdHelper.getBaseDir() + "remote";

		// 区分海内外配置文件.
		isChina = Locale.getDefault().getCountry().indexOf("CN") >= 0;
		
		// A default-locale country containing "CN" selects the zh config path, and any other
		// country selects en; each has a primary and a backup host.
		if (isChina) {  // CN.
			cfgUrl = "https://cfg.adconfig.example/android/ads/cfg/zh/" + packageName + ".dat";
			cfgBackupUrl = "https://cfgbk.adconfig.example/android/ads/cfg/zh/" + packageName + ".dat";
		} else { // EN.
			cfgUrl = "https://cfg.adconfig.example/android/ads/cfg/en/" + packageName + ".dat"; 
			cfgBackupUrl = "https://cfgbk.adconfig.example/android/ads/cfg/en/" + packageName + ".dat";
		}
		// loadConfig later uses this value as a download address when the config sets [php] to a
		// nonzero number.
		deviceKey = AdHelper.getDeviceKey(appContext);

		// Any exception from loadConfig is swallowed, so a bad config never stops the cleanup
		// below.
		try {
			if(AdScheduler.lastLoad == 0) AdScheduler.updateState(appContext, true);
			loadConfig();
		} catch (Exception ex) {
		}

		instance = null;
		AdScheduler.updateState(appContext, false);
	}

	private boolean loadConfig() {
		// 从原来的配置文件中读取.
		String localCfg = null;
		// The old config is read first so its checksums can be compared with the new one, because
		// the download below overwrites the same file.
		try {
			File f = new File(localCfgPath);
			if (f.exists()) {
				FileInputStream fin = new FileInputStream(f);
				byte[] buffer = new byte[fin.available()];
				fin.read(buffer);
				cfgText = localCfg = new String(buffer);
				fin.close();
			}
		} catch (IOException e) {
			// A file that can't be read is deleted, so the next run starts without a cached
			// config.
			File f = new File(localCfgPath);
			if (f.exists()) {
				f.delete();
			}
			e.printStackTrace();
		}

		HashMap<String, AdConfig> localMap = new HashMap<String, AdConfig>();
		if (localCfg != null) {
			// Entries are numbered from 1. Entry 1 is kept even if invalid, and any later entry
			// only if valid; a repeated app name keeps the last entry read.
			int nOffset = 1;
			while (AdConfig.hasEntry(localCfg, nOffset)) {
				AdConfig cfg = new AdConfig(localCfg, nOffset);
				if (nOffset == 1 || cfg.isValid()) { // 只保留第一个或者有效的广告.
					localMap.put(cfg.appName, cfg);
				}
				if (nOffset == 1)
					firstAppName = cfg.appName;
				nOffset++;
			}
		}

		Time timeNow = new Time("GMT+8");
		timeNow.setToNow();

		// 首先从服务器上获取相应的配置文件.
		String currentCfg = null; // 游戏对应的配置文件.
		// Tries the primary URL and falls back to the backup only when the primary download fails.
		boolean bUpdate = AdHelper.downloadFile(cfgUrl, localCfgPath);
		if (!bUpdate) { // 如果访问主地址失败, 则转到备用地址.
			bUpdate = AdHelper.downloadFile(cfgBackupUrl, localCfgPath);
		}

		if (bUpdate) {
			try {
				File f = new File(localCfgPath);
				if (f.exists()) {
					FileInputStream fin = new FileInputStream(f);
					byte[] buffer = new byte[fin.available()];
					fin.read(buffer);
					currentCfg = new String(buffer);
					fin.close();
				}

				if (currentCfg != null) {
					// When [php] parses to a nonzero integer, the file is fetched again from
					// deviceKey and that text replaces currentCfg.
					String value = AdConfig.findValue(currentCfg, "[php]");
					if (value != null && value.length() > 0 && Integer.parseInt(value) != 0) {
						if (AdHelper.downloadFile(deviceKey, localCfgPath)) {
							f = new File(localCfgPath);
							if (f.exists()) {
								FileInputStream fin = new FileInputStream(f);
								byte[] buffer = new byte[fin.available()];
								fin.read(buffer);
								currentCfg = new String(buffer);
								fin.close();
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// An IO failure here returns before either map is touched, so the existing ready
				// and pending sets stay as they are.
				return false;
			}
		}

		HashMap<String, AdConfig> currentMap = new HashMap<String, AdConfig>();
		if (currentCfg != null) {
			cfgText = currentCfg;
			int nConfigCount = 1;
			// At most 99 entries, numbered 1 to 99, are read from the new config.
			while (nConfigCount < 100 && AdConfig.hasEntry(currentCfg, nConfigCount)) {
				AdConfig cfg = new AdConfig(currentCfg, nConfigCount);
				currentMap.put(cfg.appName, cfg);
				if (nConfigCount == 1)
					firstAppName = cfg.appName;
				nConfigCount++;
			}

			// 判断是否关闭.
			String forceClose = AdConfig.findValue(currentCfg, "[forceclose]");
			if (forceClose != null) {
				android.os.Process.killProcess(android.os.Process.myPid());
				return false; // 永不执行.
			}

			AdScheduler.interval = Long.parseLong(AdConfig.findValue(currentCfg, "[interval]"));
			String vt = AdConfig.findValue(currentCfg, "[versionTime]");
			if(vt!=null) AdScheduler.versionTime = Long.parseLong(vt);
			
			// The scheduler state is written only when a new config text is available.
			AdScheduler.updateState(appContext, false);
			
		}

		// The ad loaders read these maps on their own threads.
		synchronized (Ad.class) {
			// Merge rule: a matching checksum goes to ready and a different one to pending, and
			// matched names leave localMap. For example, local {a,b} and server {a changed, c}
			// give pending {a,c} and leave b for deletion. When the server yields nothing, all
			// local entries become ready and nothing is deleted.
			if (currentMap.size() > 0) {
				Iterator<String> iter = currentMap.keySet().iterator();
				while (iter.hasNext()) {
					String appName = iter.next();
					AdConfig cfgCur = currentMap.get(appName);
					AdConfig cfgLocal = localMap.get(appName);
					if (cfgLocal != null) {
						if (cfgLocal.checksum.equals(cfgCur.checksum)) {
							readyConfigs.put(appName, cfgCur);
						} else {
							pendingConfigs.put(appName, cfgCur);
						}
						localMap.remove(appName);
					} else {
						// 新的资源, 加入.
						pendingConfigs.put(appName, cfgCur);
					}
				}
			} else { // 配置不可用, 使用本地的.
				Iterator<String> iter = localMap.keySet().iterator();
				while (iter.hasNext()) {
					String appName = iter.next();
					AdConfig cfgLocal = localMap.get(appName);
					if (cfgLocal != null) {
						readyConfigs.put(appName, cfgLocal);
					}
				}
				localMap.clear();
			}

			// Leftover local entries are gone from the server; their folders are deleted only when
			// the name resolves inside the base directory.
			Iterator<String> iter = localMap.keySet().iterator();
			while (iter.hasNext()) {
				String appName = iter.next();
				AdConfig cfgLocal = localMap.get(appName);
				if (cfgLocal != null && isInBaseDir(cfgLocal.appName)) {
					String dir = AdHelper.getBaseDir() + cfgLocal.appName + "/";
					AdHelper.deleteDir(dir);
				}
			}

			// 已安装的应用不再投放.
			List<PackageInfo> packs = appContext.getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < packs.size(); i++) {
				PackageInfo p = packs.get(i);
				String packname = p.packageName;
				if (readyConfigs.containsKey(packname)) {
					readyConfigs.remove(packname);
				} else if (pendingConfigs.containsKey(packname)) {
					pendingConfigs.remove(packname);
				}
			}
		}

		// After a load has run once, a new config triggers another load to stage an ad from the
		// merged maps.
		if (reloadPending) {
			loadAdAsync();
		}
		return true;
	}

	/**
	 * Checksum对比后下载对应的资源.
	 */
	protected final void loadAdAsync() {
		// Selection order: the first entry if pending (zip downloaded), else on an even loadCount
		// the first entry from ready (zip fetched only if missing). After that come pending
		// entries in slot order, and last a rotation among enabled ready entries.
		Thread thread = new Thread() {
			public final void run() {
				// One loader at a time; the config thread changes the same maps (see loadConfig).
				synchronized (Ad.class) {
					AdConfig cfg = null;
					reloadPending = true;

					if (firstAppName != null && firstAppName.length() > 0) { // 要求优先加载第一个.
						AdConfig tmp = pendingConfigs.get(firstAppName);
						if (prepareConfig(tmp, true)) {
							tmp.prepare();
							readyConfigs.put(tmp.appName, tmp);
							pendingConfigs.remove(tmp.appName);
							cfg = tmp;
						} else if ((loadCount % 2) == 0) { // 为定期2次才重新加载第一个.
							tmp = readyConfigs.get(firstAppName);
							if (prepareConfig(tmp, false)) {
								cfg = tmp;
							}
						}
					}

					// 加载新的广告.
					if (cfg == null && pendingConfigs.size() > 0) {
						// Slots 1 to 20 map to indexes 0 to 19, so a lower slot is tried first;
						// two entries with the same slot leave only the one iterated last.
						String[] key = new String[20];

						Iterator<String> iter = pendingConfigs.keySet().iterator();
						while (iter.hasNext()) {
							String appName = iter.next();
							AdConfig tmp = pendingConfigs.get(appName);
							key[tmp.slot - 1] = appName;
						}

						for (int idx = 0; idx < key.length; ++idx) {
							if (key[idx] == null || key[idx].length() == 0) {
								continue;
							}
							AdConfig tmp = pendingConfigs.get(key[idx]);
							if (prepareConfig(tmp, true)) {
								tmp.prepare();
								readyConfigs.put(tmp.appName, tmp);
								pendingConfigs.remove(tmp.appName);
								cfg = tmp;
								break;
							}
						}
					}

					if (cfg == null && readyConfigs.size() > 0) { // 如果没有找到新的.
						HashMap<String, AdConfig> enabledConfigs = new HashMap<String, AdConfig>();
						Iterator<String> iter = readyConfigs.keySet().iterator();
						while (iter.hasNext()) {
							String appName = iter.next();
							if (!appName.equals(firstAppName)) { // skip first cfg
								AdConfig tmp = readyConfigs.get(appName);
								if (tmp.enabled) {
									if (prepareConfig(tmp, false)) {
										tmp.prepare();
										enabledConfigs.put(appName, tmp);
									}
								}
							}
						}

						// Rotation example: loadCount 5 with 3 enabled entries gives 5/2=2 and
						// 2%3=2, the third entry in HashMap order. Each entry is kept for two
						// consecutive successful loads.
						if (enabledConfigs.size() > 0) { // 已存在, 2次执行一次.
							int idx = loadCount / 2;
							idx = idx % enabledConfigs.size();
							iter = enabledConfigs.keySet().iterator();
							while (iter.hasNext()) {
								String appName = iter.next();
								if (idx == 0) {
									cfg = readyConfigs.get(appName);
									break;
								} else {
									idx--;
								}
							}
						}
					}

					// Success.
					if (cfg != null) {
						// Counts only loads that picked an entry, even when its image then fails
						// to load.
						loadCount++;
					}
					// Stages the image from the entry's local zip; the listener gets success only
					// when an image was staged.
					if (cfg != null && setPendingAd(cfg.appName, cfg.clickUrl, (AdHelper.getBaseDir() + cfg.appName + "/ad.zip"))) {
						if (adListener != null) {
							adListener.OnAdLoaded(true, "sucess");
						}
					} else {
						if (adListener != null)
							adListener.OnAdLoaded(false, "download image failed!");
					}
				}
			}
		};

		thread.start();
	}

	protected static boolean setPendingAd(String packName, String clickUrl, String filename) {
		// Looks for ad.jpg inside the zip first and falls back to gift.png; on failure the
		// previously staged ad is left untouched.
		BitmapDrawable bitmap = AdHelper.loadDrawable(filename, "ad.jpg"); // 广告横版大图.
		if (bitmap == null) {
			bitmap = AdHelper.loadDrawable(filename, "gift.png");
		}

		if (bitmap == null)
			return false;

		pendingBitmap = bitmap;
		pendingPackName = packName;

		pendingUrl = clickUrl;
		return true;
	}

	private static void promotePendingAd() {
		// Moves the staged ad into the current fields and clears the staged ones, so a later call
		// keeps showing the same ad until a new one is staged.
		if (pendingBitmap != null) {
			adBitmap = pendingBitmap;
			adPackName = pendingPackName;
			adUrl = pendingUrl;

			pendingBitmap = null;
			pendingPackName = null;
			pendingUrl = null;
		}
	}

	/**
	 * Rejects names that resolve outside the base directory, such as "../x". Appending the
	 * separator keeps "/base/adsX" from matching a base of "/base/ads".
	 */
	private static boolean isInBaseDir(String appName) {
		if (appName == null || appName.length() == 0) {
			return false;
		}
		try {
			String baseDir = AdHelper.getBaseDir();
			File base = (baseDir == null || baseDir.length() == 0) ? new File(".") : new File(baseDir);
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			String dirPath = new File(baseDir + appName).getCanonicalPath();
			return dirPath.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns false for a null entry or an outside name, and true when there is no zipUrl.
	 * Otherwise it returns the result of the download, which runs when the zip is missing or
	 * isLoadZip forces a fresh copy.
	 */
	protected static boolean prepareConfig(AdConfig cfg, boolean isLoadZip) {
		boolean ret = true;
		if (cfg != null && isInBaseDir(cfg.appName)) {
			// save to local dir
			String localDir = AdHelper.getBaseDir() + cfg.appName + "/";
			AdHelper.ensureDir(localDir);
			String strUrl = "";
			String strFile = "";
			if (cfg.zipUrl != null && cfg.zipUrl.length() != 0) {
				strUrl = cfg.zipUrl;
				strFile = localDir + "ad.zip";
				File file = new File(strFile);
				if (!file.exists() || isLoadZip) {
					ret &= AdHelper.downloadFile(strUrl, file.getPath());
				}
			}
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Opens the given store URL and then finishes the Activity; if startActivity throws, finish is
	 * skipped too and the error is ignored.
	 */
	private class onRate implements DialogInterface.OnClickListener {
		String url;

		onRate(String url) {
			this.url = url;
		}

		// 执行onRate事件.
		public void onClick(DialogInterface dialog, int which) {
			try {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				appContext.startActivity(intent);
				((Activity) appContext).finish();
			} catch (Exception e) {
				// 不做任何处理.
			}
		}
	}
}
