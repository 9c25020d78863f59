// Stand-in for Play Games leaderboards: each board keeps its best submitted score in memory.
// The signed-in player is the only player, so once a board holds a score the player's rank is 1;
// before any submit the loaded score is null. Screens are VIEW_LEADERBOARD intents (board id in
// the extra "leaderboard_id") and VIEW_LEADERBOARDS for all boards.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import java.util.HashMap;
import java.util.Map;

public class Leaderboards
{
	public static class LoadPlayerScoreResult
	{
		private final LeaderboardScore mScore;

		LoadPlayerScoreResult(LeaderboardScore score)
		{
			mScore = score;
		}

		public LeaderboardScore getScore()
		{
			return mScore;
		}
	}

	private final Map<String, Long> mScores = new HashMap<String, Long>();

	public Intent getLeaderboardIntent(GoogleApiClient client, String id)
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboard_id", id);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client)
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public void submitScore(GoogleApiClient client, String id, long score)
	{
		Long best = mScores.get(id);
		if (best == null || score > best)
		{
			mScores.put(id, score);
		}
	}

	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
			String id, int span, int collection)
	{
		return new PendingResult<LoadPlayerScoreResult>(
				new LoadPlayerScoreResult(mScores.containsKey(id) ? new LeaderboardScore(1) : null));
	}
}
