// Stand-in for the Facebook SDK callback manager: dialogs here report straight to their callbacks,
// so activity results have nothing to hand on.
package com.facebook;

import android.content.Intent;

public class CallbackManager
{
	public static class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager();
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
