// Stand-in for the player's entry on a Play Games leaderboard: only its rank.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore
{
	private final long mRank;

	public LeaderboardScore(long rank)
	{
		mRank = rank;
	}

	public long getRank()
	{
		return mRank;
	}
}
