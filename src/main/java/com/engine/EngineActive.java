/*
 * mSelfAnalyKey and mMaxNumberOfSavedGamesToShow must be set before this class's onCreate runs,
 * since it reads them once and passes them to WDKernel.create. The static mActivity lets the
 * static C2J methods reach the activity from any thread; they post their work to the UI thread.
 * The native methods are bound to the library loaded in the static block.
 */
package com.engine;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Base activity of the engine: loads the engine library, builds the screen around the engine's view,
 * creates the WDKernel and hands the activity's life cycle on to it.
 */
public class EngineActive extends Activity
{
	static
	{
		// Runs once when the class loads, before any native method here can be called; if the
		// library is missing, loadLibrary throws UnsatisfiedLinkError.
		System.loadLibrary("engine");
	}

	protected String		mSelfAnalyKey					= null;
	protected int			mMaxNumberOfSavedGamesToShow	= 0;
	protected WDKernel		mKernel							= null;

	/**
	 * Assigned in onCreate and never cleared, so it holds the most recently created instance.
	 */
	private static EngineActive	mActivity					= null;

	public static native void nativeGetSerialResult(String code, int iQuery, byte[] info);

	public static native boolean nativeQueryCodeValid(String code);

	public static native int nativeGetSerialVerion();

	public static native void nativeOnVideoAdCompleted(boolean bRewarded);

	public static native void nativeFBInviteSuccess(int count);

	public static native void nativeFBFetchSuccess();

	public static native void nativeFBShareSuccess();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mActivity = this;

		RelativeLayout layout = new RelativeLayout(this);
		// The engine draws into its own view; a plain GLSurfaceView stands for it.
		GLSurfaceView glView = new GLSurfaceView(this);
		layout.addView(glView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);

		mKernel = new WDKernel();
		// Both subclass settings are read only here, so changing them after onCreate does not
		// reach the kernel.
		mKernel.create(this, layout, glView, mSelfAnalyKey, mMaxNumberOfSavedGamesToShow);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Each lifecycle call reaches the base class first and the kernel second.
		mKernel.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mKernel.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mKernel.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mKernel.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mKernel.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The kernel sees each key first; only keys it does not consume fall through to the
		// default handling.
		if (mKernel.onKeyDown(keyCode, event))
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		mKernel.onActivityResult(requestCode, resultCode, data);
	}

	public static void ShowFullSceneAd()
	{
		WDKernel.ShowFullSceneAd();
	}

	protected void FacebookLogin()
	{
	}

	protected void FacebookLogout()
	{
	}

	public static void C2JFacebookLogin()
	{
		// FacebookLogin runs on the UI thread whichever thread calls this. Its body is empty in
		// this class, so any effect comes from an override.
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mActivity.FacebookLogin();
			}
		});
	}

	public static void C2JFacebookLogout()
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mActivity.FacebookLogout();
			}
		});
	}
}
