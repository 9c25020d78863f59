// Stand-in for the Facebook SDK login manager: sign-in always succeeds (no real authentication). A
// login sets the current AccessToken with the asked permissions and a Profile, then reports success
// to the registered callback; a logout clears both.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.HashSet;
import java.util.List;

public class LoginManager
{
	private static final LoginManager sInstance = new LoginManager();
	private FacebookCallback<LoginResult> mCallback;

	public static LoginManager getInstance()
	{
		return sInstance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
	{
		mCallback = callback;
	}

	public void logIn(List<String> permissions)
	{
		AccessToken.setCurrentAccessToken(new AccessToken(new HashSet<String>(permissions)));
		Profile.setCurrentProfile(new Profile());
		if (mCallback != null)
		{
			mCallback.onSuccess(new LoginResult());
		}
	}

	public void logOut()
	{
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
