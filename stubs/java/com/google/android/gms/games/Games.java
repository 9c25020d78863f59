// Stand-in for the Play Games entry points, answered from memory for the life of the process.
// Screens are intents with com.google.android.gms.games.VIEW_* actions that the caller starts;
// a screen where the player signed out returns RESULT_SIGNED_OUT.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.leaderboard.Leaderboards;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games
{
	public static final int RESULT_SIGNED_OUT = Activity.RESULT_FIRST_USER;

	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final PlayersApi Players = new PlayersApi();
	public static final SnapshotsApi Snapshots = new SnapshotsApi();

	public static class AchievementsApi
	{
		public final Set<String> unlocked = new HashSet<String>();
		public final Map<String, Integer> steps = new HashMap<String, Integer>();

		public Intent getAchievementsIntent(GoogleApiClient client)
		{
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		public void unlockImmediate(GoogleApiClient client, String id)
		{
			unlocked.add(id);
		}

		/**
		 * Steps add up with no limit in this stub and nothing is returned, unlike Play Games,
		 * which caps progress at the achievement's total steps and returns a pending result.
		 */
		public void incrementImmediate(GoogleApiClient client, String id, int numSteps)
		{
			Integer done = steps.get(id);
			steps.put(id, done == null ? numSteps : done + numSteps);
		}
	}

	public static class PlayersApi
	{
		public Player getCurrentPlayer(GoogleApiClient client)
		{
			return client.isConnected() ? new Player() : null;
		}
	}

	public static class SnapshotsApi
	{
		public Intent getSelectSnapshotIntent(GoogleApiClient client, int maxSnapshots)
		{
			return new Intent("com.google.android.gms.games.VIEW_SAVED_GAMES").putExtra("max_saved_games", maxSnapshots);
		}
	}
}
