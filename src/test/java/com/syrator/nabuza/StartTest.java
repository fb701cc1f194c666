/*
 * Drives the game's start-up end to end against the in-memory GameServer held in server. Each test
 * first seeds players, messages or refused paths. It then launches, taps at fixed screen
 * coordinates and waits until a scene or a server record appears. Last, it checks the client's
 * GameUtils state and prefs against the server's records. Every tap is followed by a waitFor on
 * the scene or data it should produce, so no assertion reads state before the step behind it has
 * finished.
 */
package com.syrator.nabuza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syrator.nabuza.crash.CrashHandler;
import com.syrator.nabuza.dialog.ReviewAlertScene;

import gameserver.GameServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start jobs: launch, first registration of a new player, password login of a known player, its failures. */
public class StartTest extends GameTestBase {

	@Test
	public void launchReadsTheSimAndShowsTheTitle() {
		launch();
		assertEquals(PHONE, GameUtils.myPhoneNumber);
		assertEquals("KR", GameUtils.countryProvider.getCountry());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		boolean registering = false;
		// Drains the whole queue of started services, because the GCM REGISTER intent need not be
		// the first one started during launch.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
			registering |= "com.google.android.c2dm.intent.REGISTER".equals(started.getAction());
		assertTrue(registering);
		// Billing counts as set up only when the helper exists and at least one service connection
		// has been bound.
		assertTrue(main.billingHelper != null && !shadowOf(app).getBoundServiceConnections().isEmpty());
		assertTrue(scene() instanceof TitleScene && TitleScene.touchReady);
	}

	@Test
	public void newPlayerRegistersByPhoneAndReachesTheLobby() {
		launch();
		tapButton(100, 740);
		waitFor(() -> top() instanceof PhoneAuthScene);
		tapButton(450, 110);
		// Asking for an auth number queues an SMS in the server's outbox. Element 1 is its body,
		// and the trailing dot marks a phone the server does not know yet.
		waitFor(() -> !server.outbox.isEmpty());
		assertEquals("NABUZA_Auth_OK.", server.outbox.get(0)[1]);
		deliverSms();
		waitFor(() -> top() instanceof InfoAlertScene);
		tapButton(200, 460);
		waitFor(() -> top() instanceof ProvisionScene);
		tapButton(50, 30);
		waitFor(() -> top() instanceof NicknameScene);
		type(field(top(), "nicknameField"), "Newbie");
		tapButton(450, 110);
		waitFor(() -> top() instanceof PasswordScene2);
		type(field(top(), "passwordField"), PASSWORD);
		tapButton(450, 110);
		// Waiting for the user id as well keeps the assertions below from running before the
		// player record has reached saveData.
		waitFor(() -> top() instanceof FriendRankScene && GameUtils.saveData.user.id != null);
		GameServer.Player me = server.player(PHONE);
		assertEquals("Newbie", me.nickname);
		assertEquals(PASSWORD, me.password);
		// The token that login_as_phone_number returned ("token" plus the player's id) must be the
		// one stored under the TOKEN pref.
		assertEquals(me.token, GameUtils.getPref("TOKEN"));
		assertTrue(texts(top()).contains("Newbie"));
	}

	@Test
	public void knownPlayerLogsInWithThePassword() {
		GameServer.Player me = server.addPlayer(PHONE, "Me", PASSWORD);
		// Two stored letters and a game start 25 minutes back are the inputs from which the client
		// must reach the letterCount of 4 checked below.
		me.letters = 2;
		me.startGame = System.currentTimeMillis() - 25 * 60 * 1000;
		server.addPlayer("821099999999", "Friend", "x");
		// One unused letter from a second player, so the inbox is expected to hold exactly one
		// item.
		server.addMessage("821099999999", PHONE, GameServer.LETTER);
		launch();
		tapButton(100, 740);
		waitFor(() -> top() instanceof PhoneAuthScene);
		tapButton(450, 110);
		waitFor(() -> top() instanceof PasswordScene);
		type(field(top(), "passwordField"), PASSWORD);
		tapButton(450, 110);
		waitFor(() -> top() instanceof FriendRankScene && GameUtils.saveData.user.id != null);
		assertEquals("Me", GameUtils.saveData.user.nickname);
		assertEquals(4, GameUtils.saveData.letterCount);
		assertTrue(GameUtils.getBoolPref("SET_MUSIC") && GameUtils.getBoolPref("SET_FX"));
		assertEquals(1, GameUtils.saveData.inbox.items.size());
		// The server builds three premium and three plain coinsets in its constructor, so both
		// layout lists have data to fill from at login.
		assertTrue(!GameUtils.boardLayouts.isEmpty() && !GameUtils.refillLayouts.isEmpty());
		assertTrue(texts(top()).contains("Me"));
	}

	@Test
	public void wrongPasswordShowsItsMessageAndStays() {
		server.addPlayer(PHONE, "Me", PASSWORD);
		launch();
		tapButton(100, 740);
		waitFor(() -> top() instanceof PhoneAuthScene);
		tapButton(450, 110);
		waitFor(() -> top() instanceof PasswordScene);
		type(field(top(), "passwordField"), "wrong");
		tapButton(450, 110);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.wrong_pwd), ShadowToast.getTextOfLatestToast());
		assertTrue(top() instanceof PasswordScene);
	}

	@Test
	public void aRefusedLoginOrPlayerLoadAfterTheRightPasswordLetsThePlayerTryAgain() {
		server.addPlayer(PHONE, "Me", PASSWORD);
		launch();
		tapButton(100, 740);
		waitFor(() -> top() instanceof PhoneAuthScene);
		tapButton(450, 110);
		waitFor(() -> top() instanceof PasswordScene);
		type(field(top(), "passwordField"), PASSWORD);
		// Each pass refuses one path: first the login, then the player view. After each refusal
		// the client must fall back to PasswordScene. The wait also requires the refused path in
		// the request log, so the check cannot pass before the tap's request reached the server.
		for (String path : new String[] {"/players/login_as_phone_number/", "/players/view/"}) {
			server.refused.add(path);
			tapButton(450, 110);
			waitFor(() -> top() instanceof PasswordScene && server.requests.stream().anyMatch(r -> r.contains(path)));
			// Cleared before the next pass so that only one path is refused at a time.
			server.refused.clear();
		}
		// With nothing refused, the same typed password now gets through, so neither refusal left
		// the client stuck.
		tapButton(450, 110);
		waitFor(() -> top() instanceof FriendRankScene && GameUtils.saveData.user.id != null);
	}

	@Test
	public void failedServerAnswerShowsAlert16() {
		launch();
		// Stopped after launch, so the launch requests are answered and only the phone auth
		// request fails.
		server.stop();
		tapButton(100, 740);
		waitFor(() -> top() instanceof PhoneAuthScene);
		tapButton(450, 110);
		waitFor(() -> top() instanceof ReviewAlertScene);
		assertEquals(16, (int) field(top(), "mode"));
		assertTrue(GameUtils.serverFailed);
		tapButton(240, 558); // its single OK
		assertTrue(main.isFinishing());
	}

	@Test
	public void noAuthSmsWithinAMinuteShowsAlert15() {
		launch();
		tapButton(100, 740);
		waitFor(() -> top() instanceof PhoneAuthScene);
		tapButton(450, 110);
		waitFor(() -> !server.outbox.isEmpty());
		// Advances 61 seconds with the auth SMS left undelivered, one second past the minute the
		// test name allows.
		run(61000);
		waitFor(() -> top() instanceof InfoAlertScene);
		assertEquals(15, (int) field(top(), "mode"));
	}
}
