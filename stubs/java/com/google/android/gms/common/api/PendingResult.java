// Stand-in for a Play services pending result: the answer is already known (it comes from
// memory), so the callback gets it at once, on the caller's thread.
package com.google.android.gms.common.api;

public class PendingResult<R>
{
	private final R mResult;

	public PendingResult(R result)
	{
		mResult = result;
	}

	public void setResultCallback(ResultCallback<R> callback)
	{
		callback.onResult(mResult);
	}
}
