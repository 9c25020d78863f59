// Stand-in for the Facebook SDK result callback of logins and dialogs.
package com.facebook;

public interface FacebookCallback<R>
{
	void onSuccess(R result);

	void onCancel();

	void onError(FacebookException error);
}
