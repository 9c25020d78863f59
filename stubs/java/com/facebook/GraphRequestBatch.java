// Stand-in for the Facebook SDK request batch: on the main looper, runs its requests in order, then
// its callbacks.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestBatch
{
	public interface Callback
	{
		void onBatchCompleted(GraphRequestBatch batch);
	}

	private final GraphRequest[] mRequests;
	private final List<Callback> mCallbacks = new ArrayList<Callback>();

	public GraphRequestBatch(GraphRequest... requests)
	{
		mRequests = requests;
	}

	public void addCallback(Callback callback)
	{
		mCallbacks.add(callback);
	}

	public void executeAsync()
	{
		GraphRequest.post(new Runnable()
		{
			public void run()
			{
				for (GraphRequest request : mRequests)
				{
					request.execute();
				}
				for (Callback callback : mCallbacks)
				{
					callback.onBatchCompleted(GraphRequestBatch.this);
				}
			}
		});
	}
}
