// Stand-in for the Facebook SDK sharer: the share result type (the app reads nothing from it).
package com.facebook.share;

public interface Sharer
{
	class Result
	{
	}
}
