/*
 * Drives the lobby end to end. Each test seeds the server and prefs through lobby, which registers
 * an address-book provider, stores a friend and the player, and then walks the title, phone and
 * password scenes by taps. Assertions read app state through GameUtils statics and private fields
 * via field, and read the server's request log through request and sent. Time moves only through
 * run and waitFor, so timers such as letter regeneration and the notice, event and prize sequence
 * are checked on the simulated clock. Inside lobby the order matters: the provider and both
 * players must exist before launch, because the login builds the lobby from them.
 */
package com.syrator.nabuza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.syrator.nabuza.custom.InfoPanelSprite;
import com.syrator.nabuza.dialog.ConfirmScene;
import com.syrator.nabuza.dialog.CountdownButton;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;
import com.syrator.nabuza.dialog.NavButton;
import com.syrator.nabuza.invitation.InvitationScene;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The lobby jobs: the friend ranking list, a friend's profile, letters to friends, notices and the event popup,
 * the weekly ranking reward and the gold-mall prize, letter regeneration, the start button. */
public class LobbyTest extends GameTestBase {
	/**
	 * The friend's number in stored international form. The address book below lists it locally as
	 * 010-1111-2222, and the lobby's first row shows that contact's name, so the two forms are
	 * matched.
	 */
	static final String FRIEND = "821011112222";

	/** The device's address book: the friend's number under the contact name "Pal". */
	public static final class Contacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the uri, projection and selection and always returns the same single row, so any
		 * contacts query sees exactly one contact; column data1 holds the number and display_name
		 * holds the name.
		 */
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {"data1", "display_name"});
			c.addRow(new Object[] {"010-1111-2222", "Pal"});
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** As loginKnownPlayer, with the test's own seeding first: the known player, a friend in the address book
	 * (ranked first with weekly score 900), and the device's prefs. */
	private GameServer.Player lobby(Consumer<GameServer.Player> seed) {
		// Registered before launch so the address book exists when the lobby builds its friend
		// list; the authority must be com.android.contacts for the app's contact queries to reach
		// it.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		// The friend's gold and best score appear in the profile as 5,000 and 1,234, the weekly
		// score ranks the friend, and regF is the push id the letter push must carry.
		GameServer.Player friend = server.addPlayer(FRIEND, "Friend", "x");
		friend.gold = 5000;
		friend.highscore = 1234;
		friend.weeklyHighscore = 900;
		friend.notificationId = "regF";
		GameServer.Player me = server.addPlayer(PHONE, "Me", PASSWORD);
		// The caller's seeding runs after both players exist and before launch, so its balances
		// and prefs are in place when login reads them.
		seed.accept(me);
		launch();
		// Each tap is followed by a wait for the scene it leads to, because scene changes happen
		// on later frames, not within the tap.
		tapButton(100, 740);
		waitFor(() -> top() instanceof PhoneAuthScene);
		tapButton(450, 110);
		waitFor(() -> top() instanceof PasswordScene);
		type(field(top(), "passwordField"), PASSWORD);
		tapButton(450, 110);
		// The login's last step switches to the lobby; a weekly ranking may replace it within the same frame.
		waitFor(() -> GameUtils.dataLoaded && GameUtils.saveData.user.id != null);
		return me;
	}

	private void putPref(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
	}

	/** Touches a row of the ranking list where the player would: its middle, or its letter box on the right. */
	private void tapRow(int index, boolean letterBox) {
		// Rows are 80 px apart starting at y 205, so row 0 is touched at 205 and row 2 at 365; x
		// 396 hits the letter box and x 200 hits the row's middle.
		tapAt(letterBox ? 396 : 200, 205 + 80 * index);
	}

	private static InfoPanelSprite row(int index) {
		// Reads the live list of the current FriendRankScene instance, so it is valid only after
		// the lobby has been built.
		return FriendRankScene.instance.items.get(index);
	}

	private static int lettersShown() {
		int shown = 0;
		// Counts visible slot sprites, so it reports the letters drawn on screen, which the tests
		// compare with the saved letter count.
		for (Sprite slot : (Sprite[]) field(FriendRankScene.instance, "slotSprites")) if (slot.isVisible()) shown++;
		return shown;
	}

	/** The first request the server saw for the path (and query start), or "" if none. */
	private String request(String path) {
		// Holds the list's lock while scanning. Because the first match is returned, the earliest
		// of repeated requests wins; the argument may include the start of a query, as in the push
		// check.
		synchronized (server.requests) {
			for (String r : server.requests) if (r.startsWith("GET " + path)) return r;
		}
		return "";
	}

	/**
	 * Uses the same prefix match as request but counts every match, so a test can prove a request
	 * went out exactly once.
	 */
	private int sent(String path) {
		int n = 0;
		synchronized (server.requests) {
			for (String r : server.requests) if (r.startsWith("GET " + path)) n++;
		}
		return n;
	}

	// ---- the jobs ----

	@Test
	public void lobbyListsFriendsFindsTheOwnRowAndShowsBalancesAndLetters() {
		// Seeds 33 jade, 4,444 gold and 3 letters, then checks that each shows up: jade as plain
		// 33 and gold with a thousands comma.
		lobby(me -> { me.jade = 33; me.gold = 4444; me.letters = 3; });
		assertEquals(PHONE, GameUtils.saveData.user.phoneNumber);
		// The friend's row is first and the player's rank is 2. The list has three rows; only row
		// 0 has a right icon, and row 1 shows tile 1.
		assertEquals(2, GameUtils.saveData.rank);
		assertEquals(3, FriendRankScene.instance.items.size());
		assertEquals("Pal", row(0).detailText.getText().toString());
		assertTrue(row(0).rightIcon != null && row(1).rightIcon == null && row(1).mCurrentTileIndex == 1);
		assertEquals("33", ((Text) field(JewelButton.getInstance(), "countText")).getText().toString());
		assertEquals("4,444", ((Text) field(GoldButton.getInstance(), "goldText")).getText().toString());
		assertEquals(3, lettersShown());
		// The third row, after the two players, opens the invitation scene, whose text names the
		// inviting player.
		tapRow(2, false);
		waitFor(() -> scene() instanceof InvitationScene && texts(scene()).contains("Me invites you to play!"));
	}

	@Test
	public void friendRowOpensTheProfileAndItsExitReturns() {
		lobby(me -> { });
		// The profile opened from the friend's row shows the address-book name and the friend's
		// gold and best score with commas. The tap at 455,127 closes it at once, with no wait,
		// back to the ranking.
		tapRow(0, false);
		waitFor(() -> top() instanceof LevelDetailScene);
		assertTrue(texts(top()).containsAll(List.of("Pal", "5,000", "1,234")));
		tapButton(455, 127);
		assertTrue(top() instanceof FriendRankScene);
	}

	@Test
	public void letterToAFriendIsSentOnceInSixHours() {
		lobby(me -> { });
		// Taken before the tap so the stored send time, kept as a long pref under the friend's
		// number, can be checked as not earlier.
		long before = System.currentTimeMillis();
		tapRow(0, true);
		waitFor(() -> top() instanceof ConfirmScene);
		assertEquals(app.getString(R.string.send_letter_push), ((Text) field(top(), "messageText")).getText().toString());
		// While the confirm is up, both the invitation request and the push to regF with message
		// type 1 have gone out, and the server holds one message addressed to the friend.
		assertEquals(1, sent("/messages/send_invitation/?token=" + GameUtils.authToken + "&phone_number=" + FRIEND + "&"));
		String push = request("/tests/sendGCM_/");
		assertTrue(push.contains("reg_id=regF") && push.contains("msg_type=1"));
		assertEquals(1, server.messages.size());
		assertSame(server.player(FRIEND), server.messages.get(0).to);
		assertTrue(GameUtils.getLongPref(FRIEND) >= before);
		tap(field(top(), "okButton"));
		assertTrue(top() instanceof FriendRankScene);
		// After OK the friend's row shows the wait in hours, 5 here. A second tap on the letter
		// box opens no confirm and sends nothing, so the count stays 1.
		assertEquals("5" + app.getString(R.string.per_hour), row(0).statusText.getText().toString());
		tapRow(0, true);
		assertTrue(top() instanceof FriendRankScene);
		assertEquals(1, sent("/messages/send_invitation/"));
	}

	@Test
	public void noticeThenEventPopupAfterTheDayCheckAndTheInfoButton() {
		// Picks a stored day far from today: day 1 when today is after the 15th, else day 28. The
		// day numbers then differ by at least 13; today 15 gives 13, and today 16 gives 15.
		String farDay = Integer.parseInt(GameUtils.todayDay()) > 15 ? "1" : "28";
		server.addNotice("Hello <b>all</b>");
		server.addEvent("Big event");
		lobby(me -> putPref("TODAY", farDay));
		// The notice dialog appears by itself after login, and the bold tags of its HTML are gone
		// from the shown message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hello all", shadowOf(notice).getMessage().toString().trim());
		assertEquals(1, sent("/notices/last/"));
		// Because the stored day is far off, closing the notice with its neutral button leads to
		// the event dialog: a plain Dialog whose web view loads the server's event page 1.
		notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		run(50);
		Dialog event = ShadowDialog.getLatestDialog();
		assertTrue(event.isShowing() && !(event instanceof AlertDialog));
		assertEquals(server.baseUrl() + "/events/page/1", shadowOf((WebView) event.findViewById(R.id.wb_webview)).getLastLoadedUrl());
		// Closing the event stores today's day under TODAY. The info button then opens a new
		// dialog rather than reshowing the old one.
		event.findViewById(R.id.bt_close).performClick();
		assertFalse(event.isShowing());
		assertEquals(GameUtils.todayDay(), GameUtils.getPref("TODAY"));
		tap(NavButton.getInstance().sprite);
		assertTrue(ShadowDialog.getLatestDialog() != event && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void weeklyRankingRewardGivesTheMedalThenTheGoldmallPrizeIsClaimed() {
		// A gold-mall item whose time window has already ended.
		GameServer.GoldmallItem bag = server.addGoldmallItem("Bag", 100, System.currentTimeMillis() - 100000, System.currentTimeMillis() - 1000);
		// rankingPending with a last-week score of 1500 makes the lobby give way to the weekly
		// ranking scene.
		GameServer.Player me = lobby(p -> { p.rankingPending = true; p.lastweekHighscore = 1500; });
		// The winning is added after login but before the ranking is left, so the gold-mall check
		// that follows the medal finds it.
		server.addWinning(PHONE, bag, true);
		waitFor(() -> scene() instanceof RankingScene2);
		assertEquals(1, sent("/players/is_confirm/"));
		// The ranking lists the player first with 1,500 and the friend with 0, each entry after an
		// empty text.
		assertEquals(List.of("", "Me", "1,500", "", "Pal", "0"), texts(scene()).subList(0, 6));
		// Taking the reward sends get_medal with ranking=1, sets the medal count to 1 both on the
		// server and in saveData, and then opens the gold mall.
		tapButton(200, 670);
		waitFor(() -> scene() instanceof GoldmallScene && field(scene(), "confirmButton") != null);
		assertEquals(1, sent("/players/get_medal/?token=" + GameUtils.authToken + "&ranking=1"));
		assertEquals(1, me.goldMedals);
		assertEquals(1, GameUtils.saveData.user.goldMedalCount);
		// In this flow the prize inquiry is sent twice, and the winner image for the item's id is
		// fetched once.
		assertEquals(2, sent("/goldmall_players/inquiry/"));
		assertEquals(1, sent("/images/winner_" + bag.id + ".png"));
		Sprite confirm = field(scene(), "confirmButton");
		// The confirm button exists before it is shown, so the test waits for it to become visible
		// before tapping.
		waitFor(() -> confirm.isVisible());
		tap(confirm);
		waitFor(() -> scene() instanceof GameScene);
		// Claiming confirms the winning on the server, returns to the game scene and starts a
		// SENDTO mail whose address carries the device's UUID pref.
		assertTrue(server.winnings.get(0).confirmed);
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:prize+" + GameUtils.getPref("UUID") + "@shop.example", mail.getDataString());
	}

	/** Within two days the notice's close leads to the prize check (as below), which finds a won prize. */
	private void prizeAfterTheNotice() {
		// Setting TODAY to today keeps the notice from leading to the event. The winning is stored
		// inside the seed, so it exists before launch.
		server.addNotice("Hello");
		lobby(me -> {
			putPref("TODAY", GameUtils.todayDay());
			server.addWinning(PHONE, server.addGoldmallItem("Bag", 100, System.currentTimeMillis() - 100000, System.currentTimeMillis() - 1000), false);
		});
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void goldmallPrizeWhoseImageDoesNotDecodeIsStillClaimed() {
		// The prize image does not decode (to null, as on Android).
		server.png = "no image".getBytes();
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		prizeAfterTheNotice();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(() -> scene() instanceof GoldmallScene && field(scene(), "confirmButton") != null);
		Sprite confirm = field(scene(), "confirmButton");
		waitFor(() -> confirm.isVisible());
		// The claim still goes through and confirms the winning, though no prize image was drawn.
		tap(confirm);
		waitFor(() -> scene() instanceof GameScene);
		assertTrue(server.winnings.get(0).confirmed);
	}

	@Test
	public void goldmallLoadWhoseInquiryFailsReturnsToTheWaitingRoom() {
		prizeAfterTheNotice();
		// Background tasks wait here, so the network can go down between the prize check and the gold mall's load.
		List<Runnable> tasks = new ArrayList<>();
		// From here every AsyncTask is queued in tasks instead of run, so the test decides when
		// each background step happens.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		run(50);
		// Running the first queued task, the prize check, opens the gold mall, whose load queues
		// exactly one more task.
		tasks.remove(0).run();
		waitFor(() -> scene() instanceof GoldmallScene && tasks.size() == 1);
		// The server stops before the load's task runs, so the inquiry fails and the game scene
		// follows.
		server.stop();
		tasks.remove(0).run();
		waitFor(() -> scene() instanceof GameScene);
	}

	@Test
	public void lettersComeBackOneEveryTenMinutesUpToFive() {
		lobby(me -> me.letters = 3);
		// While fewer than five letters are held, the label reads minutes and seconds.
		Text countdown = field(CountdownButton.getInstance(), "countdownLabel");
		assertEquals(3, lettersShown());
		assertTrue(countdown.getText().toString().matches("\\d+:\\d\\d"));
		// One tick a second; a letter comes on the tick that takes the count past 600.
		run(601_000);
		// After 601 simulated seconds, 3 letters have become 4, both in saveData and on screen;
		// another 601 seconds give 5.
		assertEquals(4, GameUtils.saveData.letterCount);
		assertEquals(4, lettersShown());
		assertTrue(countdown.getText().toString().matches("\\d+:\\d\\d"));
		run(601_000);
		assertEquals(5, GameUtils.saveData.letterCount);
		assertEquals(5, lettersShown());
		// At 5 letters the countdown stops and the label reads MAX.
		assertEquals("MAX", countdown.getText().toString());
	}

	@Test
	public void startButtonOpensTheWaitingRoom() {
		lobby(me -> { });
		// The start button opens the game scene, marks the level-up as shown and records the
		// waiting room as the last scene.
		tapButton(200, 680);
		waitFor(() -> scene() instanceof GameScene);
		assertTrue(GameUtils.levelUpShown);
		assertEquals("WaitingRoomScene", GameUtils.lastSceneName);
	}

	// ---- the rules they rest on ----

	@Test
	public void withinTwoDaysTheNoticeLeadsToThePrizeCheckInsteadOfTheEvent() {
		// With TODAY equal to today, closing the notice leads to the prize check instead of the
		// event. No new dialog appears, one inquiry is sent, and with no prize the lobby stays.
		server.addNotice("Hello");
		server.addEvent("Big event");
		lobby(me -> putPref("TODAY", GameUtils.todayDay()));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		run(50);
		assertSame(notice, ShadowDialog.getLatestDialog());
		waitFor(() -> sent("/goldmall_players/inquiry/") == 1 && !GameUtils.goldMallInquiryPending);
		assertTrue(scene() instanceof FriendRankScene);
	}

	@Test
	public void noLastWeekScoreMeansNoRankingScene() {
		lobby(me -> me.rankingPending = true);
		// Waits for the ranking check and for the lobby's loading flag to clear, so a missing
		// ranking scene is not merely a check still running.
		waitFor(() -> sent("/players/is_confirm/") == 1 && !(boolean) field(FriendRankScene.instance, "loading"));
		assertTrue(scene() instanceof FriendRankScene);
		assertNull(field(RankingScene2.class, "instance"));
	}
}
