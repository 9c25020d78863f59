/*
 * Tests WDKernel's game-services calls for sign-in, leaderboards, achievements and saved games,
 * reading results from the intents Main starts and from the static unlocked and steps collections
 * of Games.Achievements. setUp starts a fresh Main for each test, and Main starts out signed in.
 * signOut reaches the signed-out state by answering the achievements screen with
 * RESULT_SIGNED_OUT. Work that has to sign in first finishes only after the main looper is idled.
 */
package com.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.google.android.gms.games.Games;
import com.torralin.DeathShooter2.Main;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest
{
	private static final String GAMES = "com.google.android.gms.games.";
	private Main main;

	@Before
	public void setUp()
	{
		main = Started.start();
	}

	/**
	 * Takes the next intent Main started off the queue, or null when there is none.
	 */
	private Intent next()
	{
		return shadowOf(main).getNextStartedActivity();
	}

	// the player signs out on a games screen
	private void signOut()
	{
		WDKernel.ShowAchievement();
		// The sign-out reaches the code as the result of the activity that ShowAchievement just
		// started.
		shadowOf(main).receiveResult(next(), Games.RESULT_SIGNED_OUT, null);
		assertFalse(WDKernel.IsLoginGoogle());
	}

	@Test
	public void signIn()
	{
		assertTrue(WDKernel.IsLoginGoogle());
		// The player's name and icon come from these properties; clearing them in finally matters,
		// since the later check expects the default name "Player".
		System.setProperty("gms.player.name", "Ann");
		System.setProperty("gms.player.icon", "http://localhost/ann.png");
		try
		{
			assertEquals("Ann", WDKernel.GetCurrentUserName());
			assertEquals("http://localhost/ann.png", WDKernel.GetCurrentUserImageURL());
		}
		finally
		{
			System.clearProperty("gms.player.name");
			System.clearProperty("gms.player.icon");
		}
		signOut();
		// Signed out, the user name is empty.
		assertEquals("", WDKernel.GetCurrentUserName());
		WDKernel.LoginGoogle();
		Started.idle();
		assertTrue(WDKernel.IsLoginGoogle());
		assertEquals("Player", WDKernel.GetCurrentUserName());
	}

	@Test
	public void leaderboards()
	{
		WDKernel.SubmitScore("lb1", 50);
		// Submitting alone leaves GetLeaderboard at 0; only SyncLeaderboard, once idled, changes
		// it, and an unknown board stays 0.
		assertEquals(0, WDKernel.GetLeaderboard("lb1"));
		WDKernel.SyncLeaderboard("lb1");
		WDKernel.SyncLeaderboard("lbNone");
		Started.idle();
		assertEquals(1, WDKernel.GetLeaderboard("lb1"));
		assertEquals(0, WDKernel.GetLeaderboard("lbNone"));

		WDKernel.ShowLeaderboard("lb1");
		Intent board = next();
		assertEquals(GAMES + "VIEW_LEADERBOARD", board.getAction());
		assertEquals("lb1", board.getStringExtra("leaderboard_id"));
		// An empty ID opens the list of all leaderboards (plural action) instead of one board.
		WDKernel.ShowLeaderboard("");
		assertEquals(GAMES + "VIEW_LEADERBOARDS", next().getAction());
	}

	@Test
	public void achievements()
	{
		WDKernel.UnLockAchievement("ach1");
		WDKernel.IncrementAchievement("ach2", 2);
		assertTrue(Games.Achievements.unlocked.contains("ach1"));
		assertEquals(2, (int) Games.Achievements.steps.get("ach2"));
		WDKernel.ShowAchievement();
		assertEquals(GAMES + "VIEW_ACHIEVEMENTS", next().getAction());
	}

	@Test
	public void savedGames()
	{
		WDKernel.ShowCloudSaveUI();
		Intent list = next();
		assertEquals(GAMES + "VIEW_SAVED_GAMES", list.getAction());
		// The saved-games screen is asked to show at most 5 games.
		assertEquals(5, list.getIntExtra("max_saved_games", 0));
	}

	@Test
	public void signedOutSignsInFirst()
	{
		signOut();
		WDKernel.ShowLeaderboard("lb2");
		WDKernel.ShowAchievement();
		WDKernel.SubmitScore("lb2", 7);
		WDKernel.UnLockAchievement("ach3");
		WDKernel.IncrementAchievement("ach4", 1);
		// Signed out, none of these calls opens a screen or records an achievement; they start a
		// sign-in instead, which completes when the looper is idled.
		assertNull(next());
		assertFalse(Games.Achievements.unlocked.contains("ach3"));
		assertNull(Games.Achievements.steps.get("ach4"));
		Started.idle();
		assertTrue(WDKernel.IsLoginGoogle());

		// the saved-games list signs in at once, and shows on the next call
		signOut();
		// Unlike the calls above, this signs in without an idle, yet still opens nothing on this
		// call.
		WDKernel.ShowCloudSaveUI();
		assertNull(next());
		assertTrue(WDKernel.IsLoginGoogle());
	}
}
