/*
 * Connects a game's engine to Android services: ads, dialogs, sharing, update checks, alarms,
 * Google Play Games leaderboards and achievements, and device queries. create stores the instance
 * in the static m_pSELF, builds the message handler, and sets up ads, a loading spinner, a
 * home-key receiver, alarms, a network time fetch and the game-services helper. Every static entry
 * point goes through m_pSELF, so create must run first. Most static methods only pack their
 * arguments into a Message or Runnable and post it to m_Handler or adsHandler, whose code then
 * does the UI work on that handler's thread. The lifecycle methods pass start, stop, pause,
 * resume, destroy and activity results on to the ad manager and the game helper.
 */
package com.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gamehelp.GameHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.garvivik.Ad;
import com.garvivik.SerialNum;
import com.garvivik.SerialResultListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Implements the game-helper sign-in callbacks and the video-ad completion callback. The instance
 * that runs create becomes m_pSELF, so if it is a subclass, its overrides of the protected hooks
 * are what the static wrappers reach.
 */
public class WDKernel implements GameHelper.GameHelperListener,VideoAdListener
{
	/**
	 * Analytics key that create hands to AdMgr.Init; null until create runs.
	 */
	protected String			mSelfAnalyKey = null;
	/**
	 * Copied from create's argument. When positive, it adds the saved-games flag to the game
	 * client and is passed on to GoogleCloud.
	 */
	private int				mMaxNumberOfSavedGamesToShow=0;
	
	/**
	 * The single instance every static method dispatches through. It is assigned first in create,
	 * so calling any static method before create throws a NullPointerException.
	 */
	private static WDKernel	m_pSELF					= null;
	private View				mGLView					= null;
	
	/**
	 * Message codes for m_Handler, dispatched in createHandler. adsHandler uses its own codes 1 to
	 * 3; the two sets do not clash because each handler only reads messages sent to it.
	 */
	private static final int	HANDLER_SHOW_DIALOG		= 1;
	private static final int	HANDLER_SHOW_URL		= 2;
	private static final int	HANDLER_STORE_OPEN		= 3;
	private static final int	HANDLE_SHARE_APP		= 4;
	private static final int	HANDLE_SHARE_MSG		= 5;
	private static final int	HANDLE_SHOW_TIPS		= 6;
	private static final int HANDLE_SHOW_FULL_AD    =   7;
	private static final int HANDLE_SHARE_FIXTOOL   =   8;
	private static final int HANDLE_LOGIN_GOOGLE	=   9;
	private static final int HANDLE_SHARE_FIXTOOL_URL   =   10;
	private static final int HANDLE_SET_ALARM		=   11;
	private static final int HANDLE_SEND_GOOGLEANALY  =   12;
	private static final int HANDLE_START_ADMGR		=   13;
	private static final int HANDLE_SHOW_RATE_DLG	=   14;
	private static final int HANDLE_OPEN_SNS_URL	=   15;
	private static final int HANDLE_MAIL_SENDTO		=   16;
	private static final int HANDLE_SHOW_SELFAD     =   17;
	private static final int HANDLE_SYNC_LEADERBOARD     =   18;

	private RelativeLayout	mLayout					= null;
	private Activity		m_pActivity				= null;

	public static final int CLIENT_GAMES			= 1;
	/**
	 * Created in createHandler with the no-argument constructor, so its messages run on the looper
	 * of the thread that called create.
	 */
	private Handler			m_Handler;

	/**
	 * Read once in create; set it to false before create to skip registering the Wedo1 full-screen
	 * ad.
	 */
	public boolean m_bNeedWedo1Ad = true;

	/**
	 * Built as a field initializer, so it is bound to the looper of the constructing thread. Codes
	 * 1, 2 and 3 reposition, hide and show the banner. It also runs the Runnables posted by
	 * CheckUpdate, ShowSerialNumUI, ShowQuitAd, ShowVideoAD and the loading methods.
	 */
	final Handler adsHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// TopAd encodes "top" as arg1 0, so arg1 == 0 turns it back into true; arg2 is
				// passed through unchanged.
				admgr.topAd(msg.arg1 == 0, msg.arg2);
				break;
			case 2:
				admgr.hideAd();
				break;
			case 3:
				admgr.showAd();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Created with the object; the null checks on this public field only matter if someone sets it
	 * to null.
	 */
	public AdMgr			admgr									= new AdMgr();

	/**
	 * Static spinner that create adds to the layout and _ShowLoading toggles. It stays null if
	 * create returns early or adding it fails.
	 */
	private static ProgressBar	mProgressBar					= null;
	/**
	 * Holds the server time in whole seconds as text once NetworkTimeRunnable succeeds; empty
	 * until then, or if the fetch fails.
	 */
	private String				mNetworkTimeString				= "";

	InnerRecevier				homeRecevier					= null;
	/**
	 * Checked and then cleared in onStart, so a pending full ad shows on at most one start.
	 */
	private boolean				needShowFullAd					= false;
	/**
	 * Toggled by EnableAd and DisableAd. ShowAd, ShowFullSceneAd and onStart respect it, while
	 * HideAd, TopAd and HideFullSceneAd do not.
	 */
	private boolean				enableAD						= true;

	private boolean				mbOverrideClass					= false;

	public boolean IsOverride()
	{
		return mbOverrideClass;
	}

	/**
	 * Must run once before any static method. m_Handler has to exist before HANDLE_START_ADMGR is
	 * sent, and admgr.Init must run before startAd handles that message.
	 */
	protected void create(Activity activity, RelativeLayout layout,
						  View glView,String selfAnalyKey, int MaxNumberOfSavedGamesToShow)
	{
		m_pSELF = this;
		this.m_pActivity = activity;
		this.mLayout = layout;
		this.mGLView = glView;
		mSelfAnalyKey = selfAnalyKey;
		mMaxNumberOfSavedGamesToShow = MaxNumberOfSavedGamesToShow;

		// Built before the entry-class check, so the handler exists even if create stops early.
		createHandler();
		
		String packname = this.m_pActivity.getPackageName();
		
		// Requires an entry class named either <package>.Main or <package>.<last package segment>,
		// e.g. com.example.game.Game for package com.example.game. If neither loads, a long toast
		// explains the naming rule and create returns, leaving ads, spinner, receiver, alarms and
		// game services unset.
		try
		{
			Class.forName(packname + ".Main");
		}
		catch (ClassNotFoundException e2)
		{
			// The dot is escaped because split takes a regex; vs[vs.length - 1] is the last
			// package segment.
			String[] vs = packname.split("\\.");
			try
			{
				Class.forName(packname + "." + vs[vs.length - 1]);
			}
			catch (ClassNotFoundException e)
			{
				Toast.makeText(m_pActivity,
						"app入口类要命名为packname.Main 或 packname+packname最后一段名(如com.wedo1.ABC.ABC)",
						Toast.LENGTH_LONG).show();

				return;
			}
		}

		UnshowSystemUI();

		// Keeps the screen from turning off while this activity's window is visible.
		this.m_pActivity.getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if(admgr != null)
		{
			if (m_bNeedWedo1Ad == true)
			{
				admgr.AddFullAd(new Wedo1(admgr, m_pActivity), 0);
			}
			
			admgr.Init(this.m_pActivity, mLayout, glView, mSelfAnalyKey , this,mNeedFirebaseAnalytics);
		}

		// The spinner is 60 by 60 pixels, centred in the layout and initially hidden; any failure
		// here is printed and ignored.
		try
		{
			mProgressBar = new ProgressBar(m_pActivity);
			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(60, 60);
			para.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mProgressBar.setLayoutParams(para);
			mLayout.addView(mProgressBar);
			mProgressBar.setVisibility(View.GONE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Listens for ACTION_CLOSE_SYSTEM_DIALOGS to detect the home key; onDestroy unregisters
		// it.
		homeRecevier = new InnerRecevier();
		m_pActivity.registerReceiver(homeRecevier, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		InitailizeTimeAlarm();

		// Fetches the server time on a background thread so the network call does not block this
		// one; the result lands in mNetworkTimeString.
		new Thread(new NetworkTimeRunnable()).start();
		
		// Starting ads is queued rather than called here, so it runs only after create and the
		// current message on this looper have finished.
		Message msg = new Message();
		msg.what = HANDLE_START_ADMGR;
		m_Handler.sendMessage(msg);
		
		int client;
		// Game services are set up only when Play services report SUCCESS, mGameHelp is still null
		// and mNeedGameHelp is true.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_pSELF.m_pActivity) == ConnectionResult.SUCCESS)
		{
			if(mGameHelp == null && mNeedGameHelp == true)
			{
				client = CLIENT_GAMES;
				// With a positive saved-games count the flags become 1 | 8 = 9; otherwise they
				// stay at 1.
				if (MaxNumberOfSavedGamesToShow > 0)
				{
					// also request the saved games client
					client |= 8;
				}

				mGameHelp = new GoogleCloud(m_pActivity, client, MaxNumberOfSavedGamesToShow);
				mGameHelp.setup(this);
			}
		}
	}

	/**
	 * Each case unpacks the argument layout its static sender used: obj for one object or an
	 * array, arg1 for small ints, and a Bundle where a second string travels alongside obj.
	 */
	private void createHandler()
	{
		m_Handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case HANDLER_SHOW_DIALOG:
				{
					showDialog(((DialogMessage) msg.obj).title,
							((DialogMessage) msg.obj).message);
				}
					break;

				case HANDLE_LOGIN_GOOGLE:
				{
					SigneInGoogle();
				}
					break;

				case HANDLER_SHOW_URL:
				{
					String url = (String) msg.obj;
					try
					{
						Uri uri = Uri.parse(url);
						Intent browseIntent = new Intent(Intent.ACTION_VIEW, uri);
						browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// Store links are pinned to the Play Store app when it is installed, which
						// is found by scanning every installed package name.
						if (url.startsWith("market://")
								|| url.startsWith("https://play.google.com"))
						{
							PackageManager pm = m_pSELF.m_pActivity.getPackageManager();
							List<PackageInfo> packages = pm.getInstalledPackages(0);
							for (int i = 0; i < packages.size(); i++)
							{
								PackageInfo packageInfo = packages.get(i);
								String packName = packageInfo.packageName;
								if (packName.equals("com.android.vending"))
								{
									browseIntent.setPackage("com.android.vending");
									break;
								}
							}
						}
						m_pSELF.m_pActivity.startActivity(browseIntent);
					}
					catch (Exception e)
					{
						// Any failure, including no activity for the pinned package, retries once
						// with a plain view intent; if that also fails, the stack trace is
						// printed.
						Uri uri = Uri.parse(url);
						Intent browseIntent = new Intent(Intent.ACTION_VIEW, uri);
						browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try
						{
							m_pSELF.m_pActivity.startActivity(browseIntent);
						}
						catch (Exception ex)
						{
							// No app opens the link.
							ex.printStackTrace();
						}
					}
				}
					break;

				case HANDLE_OPEN_SNS_URL:
				{
					openSNSUrl(msg.arg1);
				}
					break;
					
				case HANDLER_STORE_OPEN:
				{
					ShowStore();
				}
					break;

				case HANDLE_SHOW_TIPS:
				{
					showTips((String) msg.obj,msg.arg1);
				}
					break;

				case HANDLE_SHOW_RATE_DLG:
				{
					showRateDlg(((DialogMessage) msg.obj).title,
							((DialogMessage) msg.obj).message,
							((DialogMessage) msg.obj).url);
					break;
				}
				
				case HANDLE_MAIL_SENDTO:
				{
					// For mail, DialogMessage carries the recipient in its url field, the subject
					// in title and the body in message, matching how MailSendTo packs them.
					mailSendTo(m_pActivity,((DialogMessage) msg.obj).url,
							((DialogMessage) msg.obj).title,
							((DialogMessage) msg.obj).message);
				}
					break;
					
				case HANDLE_SET_ALARM:
				{
					// obj is an int array holding the hour and then the minute, as built by
					// SetAlarmTime.
					int[] times = (int[]) msg.obj;
					settimealarm(times[0], times[1]);
				}
					break;
				
				case HANDLE_SHARE_FIXTOOL:
				{
					String[] fixtool = (String[]) msg.obj;
					shareFixTool(fixtool[0], fixtool[1]);
				}
					break;
				case HANDLE_SHARE_FIXTOOL_URL:
				{
					// The package name travels in obj and the URL in the Bundle under the key
					// strurl.
					String url = msg.getData().getString("strurl");
					shareFixToolUrl((String) msg.obj, url);
				}
					break;
				case HANDLE_SHOW_FULL_AD:
				{
					if(admgr != null)
					{
						// arg1 is 1 to show and 0 to hide, as set by ShowFullSceneAd and
						// HideFullSceneAd.
						admgr.showFullAd(msg.arg1 != 0);
					}
				}
					break;
				case HANDLE_SHARE_APP:
				{
					// The array order is message, title, image path, as built by ShareApp.
					String[] strs = (String[]) msg.obj;
					shareApp(strs[0], strs[1], strs[2]);
				}
					break;
				case HANDLE_SHARE_MSG:
				{
					showShareFromScore((String) msg.obj);
				}
					break;
				case HANDLE_SEND_GOOGLEANALY:
				{
					if (admgr != null)
					{
						// The Bundle keys are crossed relative to SendGoogleAnyMsg's parameter
						// names: its item_name argument is stored under name and its strCount
						// under item_name, and they are read back in that order here.
						admgr.SendGoogleAnly(msg.getData().getString("name"), msg.getData()
								.getString("item_name"));
					}
				}break;
				case HANDLE_START_ADMGR:
				{
					if(admgr != null)
					{
						admgr.startAd();
					}
				}
				break;
				case HANDLE_SHOW_SELFAD:
				{
					if(admgr != null)
					{
						admgr.showSelfAd();
					}
				}
				break;
				case HANDLE_SYNC_LEADERBOARD:
				{
					LoadLeaderboard((String) msg.obj);
				}
				break;
				}
			}
		};
	}

	static final int WRITE_APK_PERMISSION = 1;

	/**
	 * Bilingual exit confirmation: Chinese text when the language code is exactly zh, English
	 * otherwise. The positive button only dismisses the dialog; the negative button dismisses it
	 * and finishes the activity.
	 */
	static final Runnable quitAPP = new Runnable()
	{
		public void run()
		{
			boolean isChinese = WDKernel.getCurrentLanguage().equals("zh");
			Dialog dialog = new AlertDialog.Builder(m_pSELF.m_pActivity).setTitle("")
					.setMessage(isChinese ? "是否确定要退出?" : "exit?")
					.setPositiveButton(isChinese ? "取消" : "Cancel",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							})
					.setNegativeButton(isChinese ? "退出" : "Quit",
							new DialogInterface.OnClickListener()
							{

								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									m_pSELF.m_pActivity.finish();
								}
							}).create();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.show();
		}
	};
	
	static final Runnable quitAD = new Runnable()
	{
		public void run()
		{
			m_pSELF.showQuitAd();
		}
	};

	static final Runnable showVideoAdRunnable = new Runnable()
	{
		public void run()
		{
			if(m_pSELF.admgr != null)
			{
				m_pSELF.admgr.showVideoAd();
			}
		}
	};

	/**
	 * Clears the alarms and then sets them. The last call passes 0 and 86400 (60 * 60 * 24) as its
	 * two numbers.
	 */
	protected void InitailizeTimeAlarm()
	{
		TimeAlarm.ClearTimeAlarm(m_pActivity);
		TimeAlarm.SetTimeAlarm(m_pActivity);
		TimeAlarm.SetAlarm(m_pActivity, 0, 60 * 60 * 24);
	}

	protected void onPause()
	{
		if(admgr != null)
		{
			admgr.OnPause();
		}
	}

	protected void onResume()
	{
		if(admgr != null)
		{
			admgr.OnResume();
		}
	}
	
	/**
	 * homeRecevier stays null when create returned early, and the check skips unregistering in
	 * that case.
	 */
	public void onDestroy()
	{
		if(admgr != null)
		{
			admgr.OnDestroy();
		}
		if(homeRecevier != null)
		{
			m_pActivity.unregisterReceiver(homeRecevier);
		}
	}

	/**
	 * True only when Play services report SUCCESS; needs m_pSELF to be set.
	 */
	public static boolean GooglePlayServicesIsEnable()
	{
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_pSELF.m_pActivity) == ConnectionResult.SUCCESS;
	}

	/**
	 * Language code of the default locale, e.g. zh. The bilingual dialogs compare it to zh
	 * exactly, while the share methods accept any code that contains zh.
	 */
	public static String getCurrentLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	public static String getCountry()
	{
		return Locale.getDefault().getCountry();
	}

	public void SetNetworkTimeDate(String time)
	{
		mNetworkTimeString = time;
	}

	public String GetNetworkTimeDate()
	{
		return mNetworkTimeString;
	}

	/**
	 * Returns the seconds string from NetworkTimeRunnable, or an empty string before the fetch
	 * finishes or if it failed.
	 */
	public static String getCurrentNetworkTime()
	{
		return m_pSELF.GetNetworkTimeDate();
	}

	/**
	 * Milliseconds since boot as decimal text; 0 if the clock call throws.
	 */
	public static String getElapsedRealtime()
	{
		long millis = 0;
		try
		{
			millis = SystemClock.elapsedRealtime();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return millis + "";
	}

	/**
	 * Starts EngineMoreGames directly on the caller's thread instead of through a handler;
	 * failures are printed.
	 */
	public static void ShowMoreGames()
	{
		try
		{
			Intent intent = new Intent();
			intent.setClass(m_pSELF.m_pActivity, EngineMoreGames.class);
			m_pSELF.m_pActivity.startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void showMessageBox(String title, String content)
	{
		Message message = new Message();
		message.what = HANDLER_SHOW_DIALOG;
		message.obj = new DialogMessage(title, content);
		m_pSELF.m_Handler.sendMessage(message);
	}

	public static void ShowLink(String url)
	{
		Message message = new Message();
		message.what = HANDLER_SHOW_URL;
		message.obj = url;
		m_pSELF.m_Handler.sendMessage(message);
	}

	/**
	 * The single Ok button has an empty listener because AlertDialog dismisses itself when any of
	 * its buttons is tapped.
	 */
	protected void showDialog(String title, String content)
	{
		new AlertDialog.Builder(m_pSELF.m_pActivity).setTitle(title).setMessage(content)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).create().show();
	}

	public static void ShowRateDlg(String title, String content, String url)
	{
		Message message = new Message();
		message.what = HANDLE_SHOW_RATE_DLG;
		message.obj = new DialogMessage(title, content, url);
		m_pSELF.m_Handler.sendMessage(message);
	}
	
	/**
	 * On Ok, store URLs open in the Play Store app when it is installed; other URLs, and store
	 * URLs without that app, open with a plain view intent. Launch failures are ignored and the
	 * dialog is dismissed either way; No only dismisses.
	 */
	protected void showRateDlg(String title, String content,final String strUrl)
	{
		new AlertDialog.Builder(m_pSELF.m_pActivity).setTitle(title).setMessage(content)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							Uri uri = Uri.parse(strUrl);

							Intent browseIntent = null;
							if (strUrl.startsWith("market://")
									|| strUrl.startsWith("https://play.google.com"))
							{
								boolean bFound = false;
								PackageManager pm = m_pSELF.m_pActivity.getPackageManager();
								List<PackageInfo> packages = pm.getInstalledPackages(0);
								for (int i = 0; i < packages.size(); i++)
								{
									PackageInfo packageInfo = packages.get(i);
									String packName = packageInfo.packageName;
									if (packName.equals("com.android.vending"))
									{
										browseIntent = new Intent(Intent.ACTION_VIEW, uri);
										browseIntent.setPackage("com.android.vending");
										bFound = true;
										break;
									}
								}

								if (bFound == false)
								{
									Uri uri1 = Uri.parse(strUrl);
									browseIntent = new Intent(Intent.ACTION_VIEW, uri1);
								}
							}
							else
							{
								browseIntent = new Intent(Intent.ACTION_VIEW, uri);
							}

							browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							m_pSELF.m_pActivity.startActivity(browseIntent);
						}
						catch (Exception e)
						{

						}
						dialog.dismiss();
					}
				}).setNeutralButton("No", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create().show();
	}

	public static void EnableAd()
	{
		m_pSELF.enableAD = true;
	}

	public static void DisableAd()
	{
		m_pSELF.enableAD = false;
	}

	/**
	 * Queues showing the banner only while enableAD is true; otherwise the call is dropped
	 * silently.
	 */
	public static void ShowAd()
	{
		if (m_pSELF.enableAD == true)
		{
			Message msg = new Message();
			msg.what = 3;
			m_pSELF.adsHandler.sendMessage(msg);
		}
	}

	public static void HideAd()
	{
		Message msg = new Message();
		msg.what = 2;
		m_pSELF.adsHandler.sendMessage(msg);
	}

	/**
	 * isTop is sent as arg1 0 for true and 1 for false; vsi rides in arg2.
	 */
	public static void TopAd(boolean isTop,int vsi)
	{
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = (isTop?0:1);
		msg.arg2 = vsi;
		m_pSELF.adsHandler.sendMessage(msg);
	}

	/**
	 * Reads the ad state directly on the caller's thread, unlike the show and hide calls, which
	 * are posted.
	 */
	public static boolean IsBannerAdReady()
	{
		return m_pSELF.admgr.isBannerReady();
	}

	public static boolean IsBannerShowed()
	{
		return m_pSELF.admgr.isBannerShowed();
	}

	public static long GetMoreGamesVersion()
	{
		return Ad.GetVersionTime();
	}

	public static String GetCfgValue(String key)
	{
		return Ad.GetCfgValue(key);
	}

	/**
	 * Posted to adsHandler so the update dialog is built on that handler's thread.
	 */
	public static void CheckUpdate()
	{
		m_pSELF.adsHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					m_pSELF.checkUpdate();
				}
			});
	}

	public static void ShowSerialNumUI()
	{
		m_pSELF.adsHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					m_pSELF.showSerialNumUI();
				}
			});
	}

	/**
	 * Shows an update prompt only when the config value update_version is non-empty and greater
	 * than the installed versionCode, and update_url is non-empty. For example, update_version 12
	 * with versionCode 10 prompts, while 10 or lower returns silently. The value is parsed before
	 * the try, so a non-numeric value throws out of the method.
	 */
	protected void checkUpdate()
	{
		final String strVersion = GetCfgValue("update_version");
		if (strVersion == null || strVersion.length() == 0)
		{
			return;
		}

		int iVersion = Integer.parseInt(strVersion);
		try
		{
			PackageInfo localPackageInfo = m_pActivity.getPackageManager().getPackageInfo(
					m_pActivity.getPackageName(), PackageManager.GET_CONFIGURATIONS);

			if (localPackageInfo.versionCode < iVersion)
			{
				final String strUrl = GetCfgValue("update_url");
				if (strUrl == null || strUrl.length() == 0)
				{
					return;
				}
				boolean isChinese = WDKernel.getCurrentLanguage().equals("zh");
				Dialog dialog = new AlertDialog.Builder(m_pActivity)
						.setTitle("")
						.setMessage(
								isChinese ? "检测到新版本,是否更新?"
										: "There is new version, whether or not to update?")
						.setPositiveButton(isChinese ? "更新" : "Yes",
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										try
										{
											Uri uri = Uri.parse(strUrl);
											
											// An .apk URL is downloaded through loadUpdate. On API
											// 23 and later without storage write permission, only
											// a permission request with code WRITE_APK_PERMISSION
											// is made, and no download starts here.
											if (strUrl.endsWith(".apk") == true)
											{
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
														&& m_pActivity.checkSelfPermission(
																"android.permission.WRITE_EXTERNAL_STORAGE")
																== PackageManager.PERMISSION_DENIED)
												{
													m_pActivity.requestPermissions(new String[]
													{ "android.permission.WRITE_EXTERNAL_STORAGE" },
															WRITE_APK_PERMISSION);
												}
												else
												{
													loadUpdate();
												}
											}
											else
											{
												// Any other URL opens in a viewer, pinned to the
												// Play Store app for store links when that app is
												// installed.
												Intent browseIntent = new Intent(
														Intent.ACTION_VIEW, uri);
												if (strUrl.startsWith("market://")
														|| strUrl.startsWith(
																"https://play.google.com"))
												{
													PackageManager pm = m_pActivity
															.getPackageManager();
													List<PackageInfo> packages = pm
															.getInstalledPackages(0);
													for (int i = 0; i < packages.size(); i++)
													{
														PackageInfo packageInfo = packages.get(i);
														String packName = packageInfo.packageName;
														if (packName.equals("com.android.vending"))
														{
															browseIntent.setPackage(
																	"com.android.vending");
															break;
														}
													}
												}
												m_pActivity.startActivity(browseIntent);
											}
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}

										dialog.dismiss();
									}
								})
						.setNegativeButton(isChinese ? "取消" : "No",
								new DialogInterface.OnClickListener()
								{

									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								}).create();

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Created on first use and then kept, so later calls reuse the same SerialNum.
	 */
	private SerialNum mSerialNum = null;
	public void showSerialNumUI()
	{
		if (mSerialNum == null)
		{
			// Both callbacks forward straight to EngineActive's native methods for results and
			// code validation. The version argument is read from nativeGetSerialVerion only when
			// the object is first created.
			mSerialNum = new SerialNum(m_pActivity, new SerialResultListener()
				{

					@Override
					public void OnResult(String code, int iQuery, byte[] info)
					{
						EngineActive.nativeGetSerialResult(code, iQuery, info);
					}
					
					@Override
					public boolean OnQueryCodeValid(String code)
					{
						return EngineActive.nativeQueryCodeValid(code);
					}
				},EngineActive.nativeGetSerialVerion());
		}
		
		if (mSerialNum != null)
		{
			mSerialNum.Show();
		}
	}
	
	/**
	 * Re-reads update_url and enqueues a system download only when the URL ends in .apk; any other
	 * URL does nothing.
	 */
	public void loadUpdate()
	{
		try
		{
			final String strUrl = GetCfgValue("update_url");
			if(strUrl == null || strUrl.length()==0)
			{
				return;
			}
			try
			{
				if(strUrl.endsWith(".apk") == true)
				{
					Uri uri = Uri.parse(strUrl);
					DownloadManager downloadManager = (DownloadManager) m_pActivity.getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Request request = new DownloadManager.Request(uri);
					
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
							strUrl.substring(strUrl.lastIndexOf("/")));
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					request.setMimeType("application/vnd.android.package-archive");
					request.allowScanningByMediaScanner();
					request.setVisibleInDownloadsUi(true);
					// The download id returned by enqueue is saved in the private preferences
					// downloadplato under the key plato, overwriting any earlier id.
					long reference = downloadManager.enqueue(request);
					m_pActivity.getSharedPreferences("downloadplato", Activity.MODE_PRIVATE).edit().putLong("plato", reference).commit();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Exceptions from Ad.ShowQuitAd are logged instead of being thrown to the caller.
	 */
	protected void showQuitAd()
	{
		try
		{
			Ad.ShowQuitAd(m_pActivity);
		}
		catch (Exception e)
		{
			Log.e("WEDO1 ERROR", e.getMessage());
		}
	}
	
	/**
	 * withAD true posts the quit ad; false posts the bilingual exit confirmation.
	 */
	public static void ShowQuitAd(boolean withAD)
	{
		if(withAD)
			m_pSELF.adsHandler.post(quitAD);
		else
			m_pSELF.adsHandler.post(quitAPP);
	}

	/**
	 * Checked on the caller's thread, while ShowVideoAD only posts the request.
	 */
	public static boolean IsVideoADReady()
	{
		return m_pSELF.isVideoAdReady();
	}

	public static void ShowVideoAD()
	{
		m_pSELF.adsHandler.post(showVideoAdRunnable);
	}

	protected boolean isVideoAdReady()
	{
		return admgr.isVideoAdReady();
	}

	static final Runnable showLoading = new Runnable()
	{
		public void run()
		{
			m_pSELF._ShowLoading(true);
		}
	};
	
	static final Runnable hideLoading = new Runnable()
	{
		public void run()
		{
			m_pSELF._ShowLoading(false);
		}
	};
	
	public static void ShowLoading()
	{
		m_pSELF.adsHandler.post(showLoading);
	}
	
	public static void HideLoading()
	{
		m_pSELF.adsHandler.post(hideLoading);
	}
	
	/**
	 * Showing also brings the spinner to the front, so it draws above the GL view and any views
	 * added after it.
	 */
	private void _ShowLoading(boolean bShow)
	{
		if (bShow)
		{
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.bringToFront();
		}
		else
		{
			mProgressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The base behaviour is only an alert; it is reached through HANDLER_STORE_OPEN from
	 * ShowPayStore.
	 */
	protected void ShowStore()
	{
		new AlertDialog.Builder(m_pSELF.m_pActivity).setTitle("Alert")
				.setMessage("Is not opening...")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create().show();
	}

	public static void ShowPayStore()
	{
		Message message = new Message();
		message.what = HANDLER_STORE_OPEN;
		m_pSELF.m_Handler.sendMessage(message);
	}

	/**
	 * Reads the first line of /proc/meminfo, the MemTotal line in kB, and converts it to MB by
	 * integer division. "MemTotal: 3072000 kB" splits into MemTotal:, 3072000 and kB, giving 3000.
	 * Returns 0 on an I/O error.
	 */
	public static long GetDeviceMemory()
	{
		long mem = 0;
		String dir = "/proc/meminfo";
		try
		{
			FileReader fr = new FileReader(dir);
			BufferedReader br = new BufferedReader(fr, 8192);
			String[] data = br.readLine().split("\\s+");

			mem = Integer.parseInt(data[1]) / 1024;
			br.close();
		}
		catch (IOException e)
		{
		}
		return mem;
	}

	/**
	 * A null message makes shareFixTool fall back to the language-matched share template.
	 */
	public static void ShareAppFixTool(String packName, String msg)
	{
		Message message = new Message();
		message.what = HANDLE_SHARE_FIXTOOL;
		message.obj = new String[]
		{ packName, msg };
		m_pSELF.m_Handler.sendMessage(message);
	}

	public static void ShareAppFixToolUrl(String pkgname, String url)
	{

		Message message = new Message();
		message.what = HANDLE_SHARE_FIXTOOL_URL;
		message.obj = pkgname;
		Bundle bundle = new Bundle();
		bundle.putString("strurl", url);

		message.setData(bundle);
		m_pSELF.m_Handler.sendMessage(message);
	}

	/**
	 * Hour and minute travel as an int array and are scheduled through TimeAlarm on the handler
	 * thread.
	 */
	public static void SetAlarmTime(int nHour, int nMinute)
	{
		int[] nTimes =
		{ nHour, nMinute };
		Message message = new Message();
		message.what = HANDLE_SET_ALARM;
		message.obj = nTimes;
		m_pSELF.m_Handler.sendMessage(message);
	}

	protected void settimealarm(int nHour, int nMinute)
	{
		TimeAlarm.SetAlarm(m_pSELF.m_pActivity, nHour, nMinute);
	}

	/**
	 * These wrappers dispatch through m_pSELF, so a subclass's GetPublishPlatformStr, IsSupportQQ,
	 * LoginQQ and ShareQQ take effect.
	 */
	public static String GetPublishPlatform()
	{
		return m_pSELF.GetPublishPlatformStr();
	}
	
	public static boolean C2JIsSupportQQ()
	{
		return m_pSELF.IsSupportQQ();
	}
	
	
	public static void C2JLoginQQ()
	{
		m_pSELF.LoginQQ();
	}
	
	public static void C2JShareQQ()
	{
		m_pSELF.ShareQQ();
	}
	
	public static void ShareApp(String message, String title, String imagePath)
	{
		String[] strs = new String[]
		{ message, title, imagePath };
		Message msg = new Message();
		msg.what = HANDLE_SHARE_APP;
		msg.obj = strs;
		m_pSELF.m_Handler.sendMessage(msg);
	}
	
	public static void ShowShareFromScore(String str)
	{
		Message msg = new Message();
		msg.what = HANDLE_SHARE_MSG;
		msg.obj = str;
		m_pSELF.m_Handler.sendMessage(msg);
	}
	
	/**
	 * Title and image path are joined into one string before being passed to
	 * ShareUtil.shareDirect.
	 */
	private void shareApp(String message, String title, String imagePath)
	{
		ShareUtil.shareDirect(m_pSELF.m_pActivity, message, title + imagePath);
	}

	/**
	 * Uses strShareScore as the text template and share.jpg from the assets as the image.
	 */
	private void showShareFromScore(String strScore)
	{
		ShareUtil.share(m_pSELF.m_pActivity, strShareScore, strScore,
				ShareFileUtil.getShareFileFromAsset(m_pSELF.m_pActivity, "share.jpg"));
	}

	/**
	 * A null second argument selects strShareAppZh when the language code contains zh, or
	 * strShareApp otherwise; a non-null value is shared as given.
	 */
	private void shareFixTool(String strPackName, String score)
	{
		if (getCurrentLanguage().indexOf("zh") >= 0)
		{
			ShareUtil.fixtoolshare(strPackName, m_pSELF.m_pActivity, score == null ? strShareAppZh
					: score, ShareFileUtil.getShareFileFromAsset(m_pSELF.m_pActivity, "share.jpg"));
		}
		else
		{
			ShareUtil.fixtoolshare(strPackName, m_pSELF.m_pActivity, score == null ? strShareApp
					: score, ShareFileUtil.getShareFileFromAsset(m_pSELF.m_pActivity, "share.jpg"));
		}
	}
	
	/**
	 * Always uses the language-matched template; the URL is the second argument, and the slot
	 * after the template is passed as null.
	 */
	private void shareFixToolUrl(String strPackName, String score)
	{
		if (getCurrentLanguage().indexOf("zh") >= 0)
		{
			ShareUtil.fixtoolshareurl(strPackName, score, m_pSELF.m_pActivity, strShareAppZh,
					null, ShareFileUtil.getShareFileFromAsset(m_pSELF.m_pActivity, "share.jpg"));
		}
		else
		{
			ShareUtil.fixtoolshareurl(strPackName, score, m_pSELF.m_pActivity, strShareApp, null,
					ShareFileUtil.getShareFileFromAsset(m_pSELF.m_pActivity, "share.jpg"));
		}
	}
	
	public static boolean hasShareTool(String packageName)
	{
		return ShareUtil.hasApp(m_pSELF.m_pActivity, packageName);
	}
	
	public static void ShowTips(String str,int time)
	{
		Message msg = new Message();
		msg.what = HANDLE_SHOW_TIPS;
		msg.obj = str;
		msg.arg1 = time;
		m_pSELF.m_Handler.sendMessage(msg);
	}
	
	/**
	 * Does nothing while the activity is finishing. time 0 gives a short toast; any other value,
	 * negatives included, gives a long one.
	 */
	private void showTips(String str,int time)
	{
		if(m_pSELF.m_pActivity.isFinishing())
			return;
		
		if(time == 0)
		{
			time = Toast.LENGTH_SHORT;
		}
		else
		{
			time = Toast.LENGTH_LONG;
		}
		
		Toast.makeText(m_pSELF.m_pActivity, str, time).show();
	}

	/**
	 * Hides the status and navigation bars with sticky immersive mode; create and every onStart
	 * apply it again.
	 */
	protected void UnshowSystemUI()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

			m_pActivity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		}
	}

	protected void onStart()
	{
		if(mGameHelp!=null)
		{
			mGameHelp.onStart(m_pSELF.m_pActivity);
		}
		
		if(admgr != null)
		{
			admgr.OnStart();
		}
		
		UnshowSystemUI();

		// A pending full ad shows only while ads are enabled, and the flag is cleared either way.
		if (needShowFullAd == true && enableAD == true)
		{
			EngineActive.ShowFullSceneAd();
		}

		needShowFullAd = false;
	}

	protected void onStop()
	{
		if(mGameHelp!=null)
		{
			mGameHelp.onStop();
		}
		
		if(admgr != null)
		{
			admgr.OnStop();
		}
	}

	/**
	 * Back is always consumed (returns true) and handed to the ad manager; other keys return false
	 * so default handling applies.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			if(admgr != null)
			{
				admgr.OnBack();
			}
			return true;
		}

		return false;
	}

	/////////////////////////////////////////////////////////////////////
	// InnerRecevier
	/////////////////////////////////////////////////////////////////////

	class InnerRecevier extends BroadcastReceiver
	{
		/**
		 * Extra key and value that mark a home-key press in ACTION_CLOSE_SYSTEM_DIALOGS; other
		 * reasons, or a missing reason, are ignored.
		 */
		final String	SYSTEM_DIALOG_REASON_KEY			= "reason";
		final String	SYSTEM_DIALOG_REASON_HOME_KEY		= "homekey";

		@Override
		public void onReceive(Context arg0, Intent arg1)
		{
			String action = arg1.getAction();

			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action))
			{
				String reason = arg1.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null)
				{
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY))
					{
						if (m_pSELF.admgr != null)
						{
							m_pSELF.admgr.OnHome();
						}
					}
				}
			}
		}
	}

	public static boolean IsSelfAdReady()
	{
		return m_pSELF.admgr.isSelfAdReady();
	}
	
	public static void ShowSelfAd()
	{
		Message msg = new Message();
		msg.what = HANDLE_SHOW_SELFAD;
		m_pSELF.m_Handler.sendMessage(msg);
	}
	
	/**
	 * Dropped silently while ads are disabled; otherwise queues a show with arg1 1.
	 */
	public static void ShowFullSceneAd()
	{
		if(m_pSELF.enableAD == false)
			return;
		
		Message message = new Message();
		message.what = HANDLE_SHOW_FULL_AD;
		message.arg1 = 1;
		m_pSELF.m_Handler.sendMessage(message);
	}
	
	public static boolean IsFullScreenAdShowing()
	{
		return m_pSELF.admgr.isFullAdShowing();
	}
	
	public static void HideFullSceneAd()
	{
		Message message = new Message();
		message.what = HANDLE_SHOW_FULL_AD;
		message.arg1 = 0;
		m_pSELF.m_Handler.sendMessage(message);
	}

	/**
	 * Reads the manager's fullAdShowTimes field directly; returns 0 when there is no manager.
	 */
	public static int FullSceneAdShowTimes()
	{
		int ret = 0;
		
		if(m_pSELF.admgr != null)
		{
			ret = m_pSELF.admgr.fullAdShowTimes;
		}
		
		return ret;
	}

	/**
	 * These call the game-service methods directly on the caller's thread; only the sign-in those
	 * methods may trigger is queued.
	 */
	public static void ShowLeaderboard(String name)
	{
		m_pSELF.OnLeaderboard(name);
	}
	
	public static void ShowAchievement()
	{
		m_pSELF.OnAchievement();
	}
	
	public static void SubmitScore(String leaderboard ,int score)
	{
		m_pSELF.OnReportScore(leaderboard, score);
	}
	
	public static void UnLockAchievement(String achievement)
	{
		m_pSELF.OnUnLockAchievement(achievement);
	}
	
	public static void IncrementAchievement(String achievement ,int increment)
	{
		m_pSELF.OnIncrementAchievement(achievement,increment);
	}
	
	/////////////////////////////////////////////////////////////////////
	// Google
	//////////////////////////////////////////////////////////////////////
	
	public boolean mNeedFirebaseAnalytics = false;
	/**
	 * Share text templates with positional placeholders; strShareScore uses a third argument for
	 * the score.
	 */
	public String						strShareApp				= "I'm playing %1$s, %2$s";
	public String						strShareAppZh			= "一起来玩 %1$s, %2$s";
	public String						strShareScore			= "I'm playing %1$s, I got new score :%3$s , %2$s";
																						
	/**
	 * Rank per leaderboard id, filled by LoadLeaderboard's callback and read by GetLeaderboard;
	 * both lock on the map itself.
	 */
	public HashMap<String, Long>			mLeaderboardRank = new HashMap<String, Long>();
	
	private GoogleCloud						mGameHelp				= null;
	/**
	 * Read in create; set it to false before create to skip game-service setup.
	 */
	public boolean							mNeedGameHelp			= true;

	/**
	 * Makes one GET request with 3-second connect and read timeouts and uses the server's Date
	 * header, not the page body; a zh language selects a different host. getDate gives
	 * milliseconds since the epoch, and keeping the first 10 of its 13 digits leaves whole
	 * seconds. With no Date header, getDate returns 0, "0".substring(0,10) throws, the exception
	 * is printed and the stored time stays empty.
	 */
	public class NetworkTimeRunnable implements Runnable 
    {
		private String strTime = "";
		
        @Override
        public void run() 
		{
			try
			{
				String url = "http://www.bing.com";
				if (WDKernel.getCurrentLanguage().equals("zh"))
				{
					//国内
					url = "http://www.baidu.com";
				}
				
				URL net = new URL(url);
			    HttpURLConnection httpConn = (HttpURLConnection) net.openConnection();            //创建一个HttpHttpURLConnection类并实例化
			    httpConn.setRequestProperty("User-Agent", "Mozilla/5.0");
			    httpConn.setDoInput(true);                       //设置可出入
			    httpConn.setRequestMethod("GET");               //设置通信方式为GET
			
			    httpConn.setUseCaches(false);
			    httpConn.setInstanceFollowRedirects(true);
				httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				httpConn.setRequestProperty("Content-Length", "0");
				
				httpConn.setConnectTimeout(3000);
				httpConn.setReadTimeout(3000);
			    httpConn.connect(); 
				
				strTime = "" + httpConn.getDate();
				httpConn.disconnect();
				strTime = strTime.substring(0,10);
				
				m_pSELF.SetNetworkTimeDate(strTime);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
        }

    }
    
	/**
	 * Sign-in results are ignored here; each game-service method checks isSignedIn itself.
	 */
	@Override
	public void onSignInSucceeded()
	{
	}

	@Override
	public void onSignInFailed()
	{
	}

	/**
	 * With no helper, this falls back to LoginGoogle, which then does nothing because
	 * SigneInGoogle also needs mGameHelp.
	 */
	public static void ShowCloudSaveUI()
	{
		if(m_pSELF.mGameHelp!=null)
		{
			m_pSELF.mGameHelp.ShowSaveUI();
		}
		else
		{
			LoginGoogle();
		}
	}

	public static void LoginGoogle()
	{
		Message message = new Message();
		message.what = HANDLE_LOGIN_GOOGLE;
		message.arg1 = 0;
		m_pSELF.m_Handler.sendMessage(message);
	}

	public static void SendGoogleAnyMsg(String item_name, String strCount)
	{
		Message message = new Message();
		message.what = HANDLE_SEND_GOOGLEANALY;
		Bundle bund = new Bundle();
		bund.putString("item_name", strCount);
		bund.putString("name", item_name);
		message.setData(bund);

		m_pSELF.m_Handler.sendMessage(message);
	}

	/**
	 * Returns false when there is no helper, so callers need no null check.
	 */
	public static boolean IsLoginGoogle()
	{
		if(m_pSELF.mGameHelp == null)
		{
			return false;
		}
		
		return m_pSELF.mGameHelp.isSignedIn();
	}

	/**
	 * Starts the user sign-in flow only when a helper exists and is not yet signed in, so repeated
	 * LoginGoogle calls while signed in do nothing.
	 */
	protected void SigneInGoogle()
	{
		if(mGameHelp != null && !mGameHelp.isSignedIn())
		{
			mGameHelp.beginUserInitiatedSignIn();
		}
	}

	/**
	 * LoginGoogle only queues the sign-in, so the second check still sees the earlier state, and
	 * the board opens only if already signed in. A null or empty id opens the list of all
	 * leaderboards.
	 */
	public void OnLeaderboard(String leaderboard)
	{
		if (mGameHelp != null && mGameHelp.isSignedIn() == false)
		{
			LoginGoogle();
		}

		if (mGameHelp != null && mGameHelp.isSignedIn() == true)
		{
			if (leaderboard != null && leaderboard.length() != 0)
			{
				m_pSELF.m_pActivity.startActivityForResult(Games.Leaderboards
					.getLeaderboardIntent(mGameHelp.getApiClient(), leaderboard), 0);
			}
			else
			{
				m_pSELF.m_pActivity.startActivityForResult(
						Games.Leaderboards.getAllLeaderboardsIntent(mGameHelp.getApiClient()), 0);
			}
		}
	}

	/**
	 * Runs only when signed in. The callback arrives later and stores the player's rank, replacing
	 * any earlier entry; a null score leaves the stored rank unchanged.
	 */
	protected void LoadLeaderboard(final String leaderboard)
	{
		if (IsLoginGoogle() == false)
		{
			return;
		}

		PendingResult<Leaderboards.LoadPlayerScoreResult> result = Games.Leaderboards
				.loadCurrentPlayerLeaderboardScore(mGameHelp.getApiClient(), leaderboard, 2, 0);

		result.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>()
		{
			@Override
			public void onResult(@NonNull Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult)
			{
				LeaderboardScore score = loadPlayerScoreResult.getScore();
				if (score != null)
				{
					synchronized (mLeaderboardRank)
					{
						if (mLeaderboardRank.containsKey(leaderboard))
						{
							mLeaderboardRank.remove(leaderboard);
						}
						
						mLeaderboardRank.put(leaderboard,score.getRank());
					}
				}
			}
		});
	}

	/**
	 * Queues the rank refresh; GetLeaderboard reflects it only after the asynchronous callback has
	 * stored the rank.
	 */
	public static void SyncLeaderboard(String leaderboard)
	{
		Message message = new Message();
		message.what = HANDLE_SYNC_LEADERBOARD;
		message.obj = leaderboard;
		m_pSELF.m_Handler.sendMessage(message);
	}
	
	/**
	 * Returns the cached rank, or 0 when none has been stored yet.
	 */
	public static long GetLeaderboard(String leaderboard)
	{
		try
		{
			synchronized (m_pSELF.mLeaderboardRank)
			{
				if (m_pSELF.mLeaderboardRank.containsKey(leaderboard))
				{
					return m_pSELF.mLeaderboardRank.get(leaderboard);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return 0;
	}
	
	public void OnAchievement()
	{
		if (mGameHelp != null && mGameHelp.isSignedIn() == false)
		{
			LoginGoogle();
		}

		if (mGameHelp != null && mGameHelp.isSignedIn() == true)
		{
			m_pSELF.m_pActivity.startActivityForResult(
					Games.Achievements.getAchievementsIntent(mGameHelp.getApiClient()), 0);
		}
	}
	
	/**
	 * Same sign-in pattern as OnLeaderboard: while signed out, this call queues a sign-in and
	 * submits nothing.
	 */
	public void OnReportScore(String leaderboard, int score)
	{
		if (mGameHelp != null && mGameHelp.isSignedIn() == false)
		{
			LoginGoogle();
		}

		if (mGameHelp != null && mGameHelp.isSignedIn() == true)
		{
			Games.Leaderboards.submitScore(mGameHelp.getApiClient(), leaderboard, score);
		}
	}

	public void OnUnLockAchievement(String achievement)
	{
		if (mGameHelp != null && mGameHelp.isSignedIn() == false)
		{
			LoginGoogle();
		}

		if (mGameHelp != null && mGameHelp.isSignedIn() == true)
		{
			Games.Achievements.unlockImmediate(mGameHelp.getApiClient(), achievement);
		}
	}

	public void OnIncrementAchievement(String achievement, int steps)
	{
		if (mGameHelp != null && mGameHelp.isSignedIn() == false)
		{
			LoginGoogle();
		}

		if (mGameHelp != null && mGameHelp.isSignedIn() == true)
		{
			Games.Achievements.incrementImmediate(mGameHelp.getApiClient(), achievement, steps);
		}
	}

	/**
	 * Forwards every result to the helper when one exists.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(mGameHelp != null)
		{
			mGameHelp.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Returns an empty string when there is no helper or client, or when the player or the display
	 * name is null.
	 */
	public static String GetCurrentUserName()
	{
		String str = "";

		if (m_pSELF.mGameHelp!=null && m_pSELF.mGameHelp.getApiClient() != null)
		{
			String player = null;
			Player currentPlayer = Games.Players.getCurrentPlayer(m_pSELF.mGameHelp
					.getApiClient());
			if (currentPlayer != null)
			{
				player = currentPlayer.getDisplayName();
			}
			if (player != null)
			{
				str = player;
			}
		}
		return str;
	}

	public static String GetCurrentUserImageURL()
	{
		String str = "";

		if (m_pSELF.mGameHelp!=null && m_pSELF.mGameHelp.getApiClient() != null)
		{
			String player = null;
			Player currentPlayer = Games.Players.getCurrentPlayer(m_pSELF.mGameHelp
					.getApiClient());
			if (currentPlayer != null)
			{
				player = currentPlayer.getIconImageUrl();
			}
			if (player != null)
			{
				str = player;
			}
		}
		return str;
	}
	
	///////////////////////////////////////////////////////////////////////
	//	VideoAdListener
	///////////////////////////////////////////////////////////////////////
	@Override
	public void onVideoAdCompleted(boolean bRewarded)
	{
		// Passes the reward flag straight to the engine through EngineActive's native hook.
		EngineActive.nativeOnVideoAdCompleted(bRewarded);
	}

	/**
	 * arg1 carries the type, which openSNSUrl maps to one of three networks.
	 */
	public static void OpenSNSUrl(int type)
	{
		Message message = new Message();
		message.what = HANDLE_OPEN_SNS_URL;
		message.arg1 = type;
		m_pSELF.m_Handler.sendMessage(message);
	}
	
	/**
	 * Each case opens the installed app with an app-specific link and otherwise falls back to the
	 * web page. Any other type leaves browseIntent null, so startActivity throws and the empty
	 * catch drops it, as it also does when no app can open the link.
	 */
	protected void openSNSUrl(int type)
	{
		Intent browseIntent = null;
		try
		{
			switch (type)
			{
			case 0: // twitter
			{
				// 直接跳到软件
				if (hasShareTool("com.twitter.android"))
				{
					Uri uri = Uri.parse("twitter://user?screen_name=examplestudio");
					browseIntent = new Intent(Intent.ACTION_VIEW, uri);
				}
				else
				{
					Uri uri = Uri.parse("https://twitter.com/#!/examplestudio");
					browseIntent = new Intent(Intent.ACTION_VIEW, uri);
				}
			}
				break;

			case 1: // facebook
			{
				// 直接跳到软件
				if (hasShareTool("com.facebook.katana"))
				{
					Uri uri = Uri.parse("fb://page/100000000000000");
					browseIntent = new Intent(Intent.ACTION_VIEW, uri);
					browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				else
				{
					Uri uri = Uri.parse("https://facebook.com/examplestudio");
					browseIntent = new Intent(Intent.ACTION_VIEW, uri);
				}
			}
				break;

			case 2: // google +
			{
				if (hasShareTool("com.google.android.apps.plus"))
				{
					browseIntent = new Intent();
					browseIntent.setAction(Intent.ACTION_VIEW);
					browseIntent.setData(
							Uri.parse("https://plus.google.com/100000000000000000000/"));
					browseIntent.setPackage("com.google.android.apps.plus");
				}
				else
				{
					Uri uri = Uri.parse("https://plus.google.com/100000000000000000000/");
					browseIntent = new Intent(Intent.ACTION_VIEW, uri);
				}
			}
				break;
			}
			m_pActivity.startActivity(browseIntent);
		}
		catch (Exception e)
		{

		}
	}

	public static boolean HasApp(String name)
	{
		return ShareUtil.hasApp(m_pSELF.m_pActivity, name);
	}

	public static int getFullAdIntervalSec()
	{
		return m_pSELF.admgr.getFullAdIntervalSec();
	}

	public static int getPrimateadAdIntervalSec()
	{
		return m_pSELF.admgr.getPrimateadAdIntervalSec();
	}

	/**
	 * Gets the number of cores available in this device, across all processors.
	 * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
	 * 
	 * @return The number of cores, or 1 if failed to get result
	 */
	private static int getNumberOfCPUCores()
	{
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			// Treated as single core up to Gingerbread.
			return 1;
		}
		int cores;

		try
		{
			// Counts entries named cpu followed only by digits, such as cpu0 and cpu7, which
			// CPU_FILTER keeps while rejecting cpufreq or cpuidle. listFiles returns null for an
			// unreadable directory, and the resulting NullPointerException maps to 1.
			cores = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
		}
		catch (SecurityException e)
		{
			cores = 1;
		}
		catch (NullPointerException e)
		{
			cores = 1;
		}
		return cores;
	}

	/**
	 * Reads cpuinfo_max_freq for cores 0 to count-1 and returns the largest parsed value, or 0 if
	 * none can be read. For files holding 1800000 and 2400000, the result is 2400000. A file
	 * starting with no digit resets the running maximum to 0, so only the cores after it count.
	 */
	public static int getMaxCpuFreq()
	{
		int result = 0;
		int cpuNum = getNumberOfCPUCores();
		int maxFreq = 0;
		int freq = 0;

		try
		{
			for (int i = 0; i < cpuNum; i++)
			{
				boolean bFine = true;
				String filename = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
				File cpuInfoMaxFreqFile = new File(filename);
				if (cpuInfoMaxFreqFile.exists())
				{
					// Only the leading digits of the first 128 bytes are parsed, which drops the
					// trailing newline; if there are no digits, parseInt throws.
					byte[] buffer = new byte[128];
					FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
					try
					{
						stream.read(buffer);
						int endIndex = 0;
						// Trim the first number out of the byte buffer.
						while (buffer[endIndex] >= '0' && buffer[endIndex] <= '9'
								&& endIndex < buffer.length)
							endIndex++;
						String str = new String(buffer, 0, endIndex);
						freq = Integer.parseInt(str);
					}
					catch (NumberFormatException e)
					{
						bFine = false;
						maxFreq = 0;
					}
					finally
					{
						stream.close();
						stream = null;
					}
					if (bFine == true)
					{
						if (freq > maxFreq)
						{
							maxFreq = freq;
						}
					}
				}
			}

			if (maxFreq == 0)
			{
				FileInputStream stream = new FileInputStream("/proc/cpuinfo");
				try
				{
					if (maxFreq < 0)
					{
						maxFreq = 0;
					}
				}
				finally
				{
					stream.close();
					stream = null;
				}
			}

			result = maxFreq;
		}
		catch (IOException e)
		{
		}

		Log.e("CPU Max Freq", "" + result);
		return result;
	}

	/**
	 * Accepts names that start with cpu and whose remaining characters are all digits; the bare
	 * name cpu passes too, because the loop then has nothing to check.
	 */
	private static final FileFilter CPU_FILTER = new FileFilter()
	{
		@Override
		public boolean accept(File pathname)
		{
			String path = pathname.getName();
			if (path.startsWith("cpu"))
			{
				for (int i = 3; i < path.length(); i++)
				{
					if (path.charAt(i) < '0' || path.charAt(i) > '9')
					{
						return false;
					}
				}
				return true;
			}
			return false;
		}
	};
	
	/**
	 * Packs the subject and text into title and message and the recipient into url, which
	 * createHandler unpacks for mailSendTo.
	 */
	public static void MailSendTo(String to, String subject, String text)
	{
		Message message = new Message();
		message.what = HANDLE_MAIL_SENDTO;
		message.obj = new DialogMessage(subject, text, to);
		m_pSELF.m_Handler.sendMessage(message);
	}

	/**
	 * Opens a mailto: compose screen for the recipient. If no app handles it, the exception
	 * becomes a short toast and the method returns false.
	 */
	protected boolean mailSendTo(Context context, String to, String subject,
			String text)
	{
		boolean bRet = false;
		try
		{
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			emailIntent.setData(Uri.parse("mailto:" + to));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, text);

			// Launch the Mail app.
			context.startActivity(emailIntent);
			bRet = true;
		}
		catch (Exception e)
		{
			showTips("Can't find any mail apps", 0);
		}
		return bRet;
	}
	
	/**
	 * Falls back to a new random UUID when UUIDS throws, so on failure each call returns a
	 * different value.
	 */
	public static String GetUUID()
	{
		String uuid = "";

		try
		{
			uuid = UUIDS.getUUID(m_pSELF.m_pActivity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			uuid = UUID.randomUUID().toString();
		}

		return uuid;
	}

	/**
	 * Hooks with base values: the platform is googleplay, QQ is unsupported, and login and share
	 * do nothing; override them in a subclass to change what the wrappers return.
	 */
	protected String GetPublishPlatformStr()
	{
		return "googleplay" ;
	}
	
	protected boolean IsSupportQQ()
	{
		return false;
	}
	
	public void LoginQQ()
	{
	}
	
	public void ShareQQ()
	{
	}
}
