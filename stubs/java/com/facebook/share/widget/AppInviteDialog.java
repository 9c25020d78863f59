// Stand-in for the Facebook SDK app invite dialog: only its result type is used (never delivered).
package com.facebook.share.widget;

import android.os.Bundle;

public class AppInviteDialog
{
	public static class Result
	{
		private final Bundle mData;

		Result(Bundle data)
		{
			mData = data;
		}

		public Bundle getData()
		{
			return mData;
		}
	}
}
