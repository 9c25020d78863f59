// Stand-in for the Facebook SDK login button: a click logs in with the read permissions when logged
// out, and logs out when logged in.
package com.facebook.login.widget;

import android.content.Context;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button
{
	private List<String> mReadPermissions = new ArrayList<String>();

	public LoginButton(Context context)
	{
		super(context);
	}

	public void setReadPermissions(List<String> permissions)
	{
		mReadPermissions = permissions;
	}

	@Override
	public boolean performClick()
	{
		if (AccessToken.getCurrentAccessToken() == null)
		{
			LoginManager.getInstance().logIn(mReadPermissions);
		}
		else
		{
			LoginManager.getInstance().logOut();
		}
		super.performClick();
		return true;
	}
}
