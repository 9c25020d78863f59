// Stand-in for the Play services connection result: only the success code the callers compare with.
package com.google.android.gms.common;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
}
