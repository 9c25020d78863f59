/*
 * Drives the Facebook calls of FacebookActivity and EngineActive under Robolectric and checks them
 * through the C2J getters and through messages logged under "engine", "facebook" and
 * "FacebookActivity". Each job is posted to the main looper, so every call is followed by
 * Started.idle() before anything is asserted. One test points the facebook.graph property at a
 * file that has no scores and restores it afterwards. The @After method ends any session a test
 * leaves open, so each test begins logged out.
 */
package com.engine;

import static com.engine.FacebookActivity.*;
import static com.engine.Started.logs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.torralin.DeathShooter2.Main;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Facebook jobs through the engine entries; graph answers from src/test/resources/graph.json. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	/**
	 * Login is posted, not run at once: idling the main looper is what makes C2JFacebookIsLogin
	 * true on return.
	 */
	private static void login()
	{
		EngineActive.C2JFacebookLogin();
		Started.idle();
	}

	private static void reGetInfo()
	{
		C2JFacebookReGetInfo();
		Started.idle();
	}

	/**
	 * A test that ends logged in would otherwise carry its session into the next one, breaking
	 * assertions such as loginButtonLogsInAndOut's first assertFalse.
	 */
	@After
	public void logOut()
	{
		if (C2JFacebookIsLogin())
		{
			EngineActive.C2JFacebookLogout();
			Started.idle();
		}
	}

	@Test
	public void loginButtonLogsInAndOut()
	{
		Started.start();
		assertFalse(C2JFacebookIsLogin());
		login();
		assertTrue(C2JFacebookIsLogin());
		EngineActive.C2JFacebookLogout();
		Started.idle();
		assertFalse(C2JFacebookIsLogin());
	}

	@Test
	public void fetchGivesTheGraphWhenLoggedIn()
	{
		Started.start();
		// A fetch made before login must leave the profile empty: the ID is still "" once logged
		// in.
		reGetInfo();
		login();
		assertEquals("", C2JFacebookGetMyFBID());
		reGetInfo();
		// Exactly one success shows that the pre-login fetch reported nothing and only the one
		// after login succeeded.
		assertEquals(1, Collections.frequency(logs("engine"), "nativeFBFetchSuccess"));
		assertEquals("1001", C2JFacebookGetMyFBID());
		assertEquals("Ann Archer", C2JFacebookGetMyName());
		assertEquals("https://graph.facebook.com/1001/picture", C2JFacebookGetMyFaceUrl());
		assertEquals("100", C2JFaebookGetMyScore());
		// Three friends have the app; index 0 is the first friend in the graph answer, and index 2
		// has no score, which reads as "0".
		assertEquals(3, C2JFacebookGetInstallFriendsAmount());
		assertEquals("1002", C2JFacebookGetInstallFriendID(0));
		assertEquals("Bob Baker", C2JFacebookGetInstallFriendName(0));
		assertEquals("https://graph.facebook.com/1002/picture", C2JFacebookGetInstallFriendFaceUrl(0));
		assertEquals("250", C2JFacebookGetInstallFriendScore(0));
		assertEquals("0", C2JFacebookGetInstallFriendScore(2));
		// Out-of-range indexes (3 with three friends, and -1) give "" for ID, name and picture but
		// "0" for the score, so the joined string is exactly "0".
		assertEquals("0", C2JFacebookGetInstallFriendID(3) + C2JFacebookGetInstallFriendName(-1)
				+ C2JFacebookGetInstallFriendFaceUrl(3) + C2JFacebookGetInstallFriendScore(3));
	}

	@Test
	public void resumeFetchesWhenLoggedIn()
	{
		ActivityController<Main> main = Started.controller();
		login();
		// A pause and resume while logged in fetches by itself, with no reGetInfo call.
		main.pause().resume();
		Started.idle();
		assertTrue(logs("engine").contains("nativeFBFetchSuccess"));
		assertEquals("1001", C2JFacebookGetMyFBID());
		assertEquals("Ann Archer", C2JFacebookGetMyName());
		assertEquals(3, C2JFacebookGetInstallFriendsAmount());

		// Another login fetches again on the next resume.
		EngineActive.C2JFacebookLogout();
		login();
		main.pause().resume();
		Started.idle();
		// The count reaches 2 because the resume after logging in again fetched once more.
		assertEquals(2, Collections.frequency(logs("engine"), "nativeFBFetchSuccess"));
	}

	/** A batch in which one request (here the scores) fails is a failed fetch, retried up to ten times in all. */
	@Test
	public void failedFetchesStopRetryingAfterTen() throws Exception
	{
		// Saved so the finally block can restore it and later tests read the normal graph.
		String graph = System.getProperty("facebook.graph");
		// The answer has an ID and an empty friend list but no scores, so the scores request of
		// the batch fails.
		Files.write(Paths.get("target/no-scores.json"), "{\"me\": {\"id\": \"1001\"}, \"friends\": []}".getBytes());
		System.setProperty("facebook.graph", "target/no-scores.json");
		try
		{
			Started.start();
			login();
			reGetInfo();
			int failed = 0;
			for (String message : logs("FacebookActivity"))
			{
				// The match is exact, trailing space included.
				failed += message.equals("FetchLoginInfo Failed ") ? 1 : 0;
			}
			// Exactly ten failures shows the retries stop at the cap rather than going on.
			assertEquals(10, failed);
			assertFalse(logs("engine").contains("nativeFBFetchSuccess"));
		}
		finally
		{
			System.setProperty("facebook.graph", graph);
		}
	}

	@Test
	public void shareSharesTheAppLink()
	{
		Main main = Started.start();
		C2JFacebookShared();
		Started.idle();
		// The shared text is the app name, link and description from Main, separated by single
		// spaces.
		assertEquals("share " + main.mFBAppName + " " + main.mFBAppLink + " " + main.mFBAppDes,
				logs("facebook").get(0));
		assertTrue(logs("engine").contains("nativeFBShareSuccess"));
	}

	@Test
	public void inviteSendsAGameRequestToTheFriends()
	{
		Main main = Started.start();
		// Inviting while logged out sends nothing: no "facebook" log.
		C2JFacebookInviteFirends();
		Started.idle();
		assertTrue(logs("facebook").isEmpty());
		login();
		C2JFacebookInviteFirends();
		Started.idle();
		assertEquals("request " + main.mFBInviteMessage, logs("facebook").get(0));
		// The success message carries the number of friends invited, 3 here.
		assertTrue(logs("engine").contains("nativeFBInviteSuccess 3"));
	}

	@Test
	public void reportedScoreIsPostedWhenLoggedIn()
	{
		Started.start();
		// A score reported while logged out is not posted: after login the fetched score is still
		// "100".
		C2JFacebookReportScore("99");
		Started.idle();
		login();
		reGetInfo();
		assertEquals("100", C2JFaebookGetMyScore());
		// Once logged in, a reported score is posted, and the next fetch returns "150".
		C2JFacebookReportScore("150");
		Started.idle();
		reGetInfo();
		assertEquals("150", C2JFaebookGetMyScore());
		C2JFacebookReportScore("100");
		Started.idle();
	}

	@Test
	public void receiverTakesAppCallBroadcasts()
	{
		Started.start();
		// The action and app_call_id extra are what a receiver registered in the manifest is
		// matched on.
		Intent call = new Intent("com.facebook.APP_CALL_RESULT").putExtra("app_call_id", "1");
		List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(call);
		assertTrue(receivers.get(0) instanceof FacebookBCReceiver);
	}
}
