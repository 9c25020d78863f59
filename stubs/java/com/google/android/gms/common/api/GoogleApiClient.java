// Stand-in for the Play services client: connecting is signing in, and it always succeeds;
// disconnecting signs out.
package com.google.android.gms.common.api;

public class GoogleApiClient
{
	private boolean mConnected;

	public void connect()
	{
		mConnected = true;
	}

	public void disconnect()
	{
		mConnected = false;
	}

	public boolean isConnected()
	{
		return mConnected;
	}
}
