/*
 * Plays whole games through the test host. Each test seeds the player's jade, gold and letters on
 * the server, then logs in through the title and password screens. It then taps buttons or drags
 * across the board's render surface and checks scenes, saved values and the server's recorded
 * requests. The helpers form one path that most tests follow: seed, enter, waitingRoom, start,
 * play, finish, then toEventResult. Tests share state through the static GameUtils fields and the
 * server's request log, so each check must wait until the scene or request it reads has arrived.
 */
package com.syrator.nabuza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;

import com.syrator.nabuza.custom.MenuItemSprite;
import com.syrator.nabuza.dialog.ConfirmScene;
import com.syrator.nabuza.dialog.LevelScene;
import com.syrator.nabuza.dialog.MessageScene;
import com.syrator.nabuza.dialog.ReviewAlertScene;
import com.syrator.nabuza.invitation.LetterScene;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Playing a game from the lobby: waiting room, board, pause, results, level up, tournament ranking, boasting. */
public class GameTest extends GameTestBase {
	/**
	 * Added to the server as a player and served by the Contacts provider, so the login finds this
	 * number in the address book.
	 */
	static final String FRIEND = "821099999999";
	/** The fixed board of the first game (the tutorial's), column by column from the bottom row. */
	static final int[] FIRST_BOARD = { 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1, 2,
			2, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
	/** The twelve coins of colour 1 on the first board, as one chain. */
	static final int[] ONES = { 1, 1, 1, 2, 1, 3, 1, 4, 1, 5, 2, 4, 3, 5, 4, 5, 5, 4, 5, 3, 5, 2, 5, 1 };
	/**
	 * Seven cells up column 0, as (x, y) pairs; FIRST_BOARD[0..6] are all 2, so on the first board
	 * this is one chain of seven.
	 */
	static final int[] COLUMN_0 = { 0, 0, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6 };

	// ---- 1. the waiting room ----

	@Test
	public void waitingRoomChargesItemsToSlotsAndRefundsThem() {
		// 20 jade. Each chosen item's id is its choice number minus six: choices 6, 9 and 11 give
		// [0, 3, 5], and the test expects choice7 to add nothing.
		enter(seed(20, 0, 5));
		GameScene room = waitingRoom();
		tap(field(room, "choice6"));
		tap(field(room, "choice9"));
		tap(field(room, "choice11"));
		tap(field(room, "choice7"));
		assertEquals(15, GameUtils.saveData.user.jade);
		assertEquals(Arrays.asList(0, 3, 5), items(room));
		// Tapping a filled slot, or a choice that is already chosen, takes that item out and
		// refunds it: 15 jade rises to 18 and only id 5 is left.
		tap(room.slot1);
		tap(field(room, "choice9"));
		assertEquals(18, GameUtils.saveData.user.jade);
		assertEquals(Arrays.asList(5), items(room));
		// Leaving the room refunds the last item as well, so jade is back at 20 and the slot list
		// is empty.
		tap(field(room, "exitButton"));
		waitFor(() -> top() instanceof FriendRankScene);
		assertEquals(20, GameUtils.saveData.user.jade);
		assertTrue(items(room).isEmpty());
	}

	@Test
	public void startIsRefusedWhileJadeIsShort() {
		// With no jade, the chosen item cannot be paid for. The refusal happens before a letter is
		// spent or start_game is sent.
		enter(seed(0, 0, 5));
		GameScene room = waitingRoom();
		tap(field(room, "choice6"));
		tap(field(room, "startButton"));
		waitFor(() -> top() instanceof MessageScene);
		assertTrue(texts(top()).contains(app.getString(R.string.not_start_jade)));
		assertEquals(5, GameUtils.saveData.letterCount);
		assertFalse(server.requests.toString().contains("start_game"));
	}

	@Test
	public void startIsRefusedWhileGoldIsShort() {
		// Negative gold alone blocks the start, with no item chosen.
		enter(seed(5, -10, 5));
		tap(field(waitingRoom(), "startButton"));
		waitFor(() -> top() instanceof MessageScene);
		assertTrue(texts(top()).contains(app.getString(R.string.not_start_gold)));
		assertEquals(5, GameUtils.saveData.letterCount);
	}

	// ---- 2. out of letters ----

	@Test
	public void startWithoutLettersShowsTheLetterAlertWhoseOkOpensTheLetterShop() {
		enter(seed(5, 0, 0));
		tap(field(waitingRoom(), "startButton"));
		waitFor(() -> top() instanceof LetterAlertScene);
		// The point where the letter alert's OK button lies.
		tapButton(400, 680);
		waitFor(() -> scene() instanceof LetterScene);
		assertEquals(0, GameUtils.saveData.letterCount);
	}

	// ---- 3. the start ----

	@Test
	public void startSpendsALetterSyncsTheSpentJadeAndOpensTheBoardWithTheItems() {
		// Ids 0 and 4 cost 3 jade here (20 falls to 17). The letter is taken locally at the tap,
		// before the server answers.
		GameServer.Player me = enter(seed(20, 1000, 5));
		GameScene room = waitingRoom();
		tap(field(room, "choice6"));
		tap(field(room, "choice10"));
		tap(field(room, "startButton"));
		assertEquals(4, GameUtils.saveData.letterCount);
		waitFor(() -> top() instanceof LevelScene);
		waitFor(() -> scene() instanceof GameScene2);
		String sync = server.requests.stream().filter(r -> r.contains("/players/start_game/")).findFirst().get();
		// The start sync reports the jade spent and the remaining letter count of 4.
		assertTrue(sync.contains("spent_gold=0&invitation_count=4&") && sync.contains("spent_jade_count=3&"));
		assertEquals(17, me.jade);
		assertEquals(4, me.letters);
		GameScene2 g = (GameScene2) scene();
		assertEquals(Arrays.asList(0, 4), g.options.items);
		assertTrue(g.hasBonusA && g.hasBonusC);
		// Each slot's tile index is the item id plus one: id 0 shows 1 and id 4 shows 5.
		assertEquals(1, ((AnimatedSprite) field(g, "slot1")).mCurrentTileIndex);
		assertEquals(5, ((AnimatedSprite) field(g, "slot2")).mCurrentTileIndex);
		// Item 0 adds ten seconds to the 77-second clock.
		assertEquals("87", g.countdownText.getText().toString());
	}

	@Test
	public void aFailedStartSyncTurnsToGuestWithAlert16() {
		enter(seed(5, 0, 5));
		GameScene room = waitingRoom();
		server.stop();
		tap(field(room, "startButton"));
		// the sync's answer, not only the client's own alert for the refused connection
		waitFor(() -> room.purchasePending && !(boolean) field(room, "saving") && top() instanceof ReviewAlertScene);
		// The alert shown for the failed sync is mode 16, and the client falls back to guest play
		// rather than opening the board.
		assertEquals(16, (int) field(top(), "mode"));
		assertTrue(GameUtils.serverFailed);
		assertFalse(scene() instanceof GameScene2);
	}

	// ---- 4. the board ----

	@Test
	public void firstGameShowsTheTutorialOnTheFixedBoardThenRuns77Seconds() {
		enter(seed(0, 0, 5));
		GameScene2 g = start();
		waitFor(() -> g.tutorialSprite.mCurrentTileIndex == 1);
		assertTrue(GameUtils.getBoolPref("TUTORIAL_ALREADY_SHOW"));
		for (int i = 0; i < 49; i++)
			assertEquals(FIRST_BOARD[i], tile(g, i / 7, i % 7).frameIndex);
		assertEquals(0, g.scoreTotal);
		assertEquals("77", g.countdownText.getText().toString());
		// Tapping the tutorial starts the clock (gameState 1).
		tap(g.tutorialSprite);
		waitFor(() -> GameUtils.gameState == 1);
		// 76 s leaves the clock running and 2 s more ends it, which brackets the 77 seconds.
		run(76000);
		assertFalse(g.timeUp);
		run(2000);
		assertTrue(g.timeUp);
		finish();
		run(5000);
		// The extra 5 s shows that the game is reported exactly once.
		assertEquals(1, count("/players/finished_game/"));
	}

	@Test
	public void dragChainsScoreByLengthAndLevelAndALongChainStartsFever() {
		enter(seed(0, 0, 5));
		GameScene2 g = play();
		drag(COLUMN_0);
		// Seven tiles × 50 × 10 = 3,500, and each cleared tile adds one pending bubble.
		assertEquals(7 * 50 * 10, g.scoreTotal);
		assertEquals(7, g.pendingBubbles);
		drag(6, 0, 6, 1);
		// The expected total is written as 3,500 − 2 × 50 × 20 = 1,500.
		assertEquals(3500 - 2 * 50 * 20, g.scoreTotal);
		assertFalse(g.roundActive);
		drag(ONES);
		assertTrue(g.roundActive && GameUtils.feverMode);
		// the fever track (BG003) takes over from the game track
		org.andengine.audio.music.Music[] tracks = field(main, "bgMusic");
		assertTrue(tracks[1].isPlaying() && !tracks[2].isPlaying());
		// The twelve-chain's points are doubled by the fever it starts: 12 × 50 × 19 × 2 = 22,800,
		// on top of 1,500.
		assertEquals(1500 + 12 * 50 * 19 * 2, g.scoreTotal);
	}

	@Test
	public void fullBubblesDropACoinThatClearsItsRowAndColumnOrItsNeighbours() {
		enter(seed(0, 0, 5));
		GameScene2 g = play();
		drag(COLUMN_0);
		// These four chains fill the bubbles, and a coin drops onto the board.
		drag(6, 0, 6, 1, 6, 2, 6, 3, 6, 4, 6, 5, 6, 6);
		drag(3, 0, 3, 1, 3, 2, 3, 3, 3, 4, 4, 4, 4, 3, 4, 2);
		drag(1, 0, 2, 0, 2, 1, 2, 2, 2, 3);
		run(1000);
		CharacterSprite coin = null;
		for (CharacterSprite t : board(g))
			if (t.hasCoin) coin = t;
		assertNotNull(coin);
		// A coin shows frame 5 or 6. coinKind 0 clears its row and column; any other kind clears
		// the 3 × 3 around it. Bomb tiles are left out of the expected set.
		assertTrue(coin.frameIndex == 5 || coin.frameIndex == 6);
		Point c = coin.cell;
		int[] pair = pairNextTo(g, c);
		Set<CharacterSprite> cleared = new HashSet<>(Arrays.asList(coin, tile(g, pair[0], pair[1]), tile(g, pair[2], pair[3])));
		for (int x = 0; x < 7; x++)
			for (int y = 0; y < 7; y++) {
				boolean inRange = coin.coinKind == 0 ? x == c.x || y == c.y : Math.abs(x - c.x) <= 1 && Math.abs(y - c.y) <= 1;
				if (inRange && !tile(g, x, y).hasBomb) cleared.add(tile(g, x, y));
			}
		// The chain runs from the far tile of the pair through the near one and ends on the coin,
		// which sets it off.
		drag(pair[2], pair[3], pair[0], pair[1], c.x, c.y);
		run(1000);
		Set<CharacterSprite> left = new HashSet<>(board(g));
		for (CharacterSprite t : cleared)
			assertFalse(left.contains(t));
		// Every cleared tile must be gone, and the board must be refilled to 49.
		assertEquals(49, left.size());
	}

	@Test
	public void aCoinLeftOnTheBoardWhenQuittingIsAPlainTileInTheNextGame() {
		enter(seed(0, 0, 5));
		GameScene2 g = play();
		drag(COLUMN_0);
		drag(6, 0, 6, 1, 6, 2, 6, 3, 6, 4, 6, 5, 6, 6);
		drag(3, 0, 3, 1, 3, 2, 3, 3, 3, 4, 4, 4, 4, 3, 4, 2);
		drag(1, 0, 2, 0, 2, 1, 2, 2, 2, 3);
		run(1000);
		assertTrue(board(g).stream().anyMatch(t -> t.hasCoin));
		tap(g.pauseButton);
		waitFor(() -> top() instanceof PauseScene);
		// The pause panel's quit button, which leads back to the lobby.
		tapButton(200, 442);
		waitFor(() -> top() instanceof FriendRankScene);
		// The next game's board has no coin.
		assertTrue(board(play()).stream().noneMatch(t -> t.hasCoin));
	}

	// ---- 4. item effects ----

	@Test
	public void itemsAGAndCLengthenTheClockDropSeveralBombsAndGiveFiveLastMoves() {
		enter(seed(10, 0, 5));
		// Ten jade buys choices 6, 9 and 10. The clock reads 87 because item 0 adds ten seconds.
		GameScene2 g = play(6, 9, 10);
		assertEquals("87", g.countdownText.getText().toString());
		// the bombs of 60 and 40 seconds left both lie on the board: item G lifts the one-bomb limit
		run(60000);
		assertEquals(2, activeBombs(g));
		CharacterSprite bomb = null;
		for (CharacterSprite t : board(g))
			if (t.hasBomb) bomb = t;
		// Dragging a single bomb cell sets it off, so one bomb is left.
		drag(bomb.cell.x, bomb.cell.y);
		assertEquals(1, activeBombs(g));
		// item A: the clock runs on past 77 seconds; item C: five more moves after time-up
		run(20000);
		assertFalse(g.timeUp);
		run(15000);
		assertTrue(g.timeUp && g.clockExpired);
		for (int move = 0; move < 5; move++) {
			// Each bonus move waits for input, then uses any same-colour pair.
			waitFor(() -> g.inputEnabled);
			int[] pair = anyPair(g);
			drag(pair);
			run(400);
		}
		assertEquals(5, g.extraMoveCount);
		waitFor(() -> scene() instanceof ResultScene);
	}

	@Test
	public void itemsFAnd5StartFeverAtSevenAndKeepTheFeverLevelOnce() {
		enter(seed(10, 0, 5));
		GameScene2 g = play(8, 11);
		// With these items a chain of 7 starts fever, so COLUMN_0 is enough.
		assertEquals(7, g.targetChain);
		drag(COLUMN_0);
		assertTrue(g.roundActive);
		drag(6, 0, 6, 1, 6, 2, 6, 3, 6, 4, 6, 5, 6, 6);
		assertEquals(3, (int) field(g, "levelNumber"));
		// four short chains in fever use up its progress and end it; item F keeps level 3 for the next fever
		drag(1, 6, 2, 6);
		drag(2, 5, 3, 6);
		drag(4, 6, 5, 6);
		drag(5, 5, 4, 4);
		assertFalse(g.roundActive);
		// A twelve-chain brings fever back, and the level number is still 3.
		drag(1, 1, 1, 2, 1, 3, 1, 4, 1, 5, 2, 4, 3, 5, 4, 4, 5, 4, 5, 3, 5, 2, 5, 1);
		assertTrue(g.roundActive);
		assertEquals(3, (int) field(g, "levelNumber"));
	}

	@Test
	public void itemEFillsTheBoardFromTheCoinSetAndDoublesTheGold() {
		// Marks the tutorial as seen, so the board comes from boardLayouts rather than
		// FIRST_BOARD.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("TUTORIAL_ALREADY_SHOW", true).commit();
		enter(seed(10, 1000, 5));
		GameScene2 g = play(7);
		String layout = GameUtils.boardLayouts.get(GameUtils.boardLayoutIndex);
		for (int i = 0; i < 49; i++)
			assertEquals(layout.charAt(i) - '0', tile(g, i / 7, i % 7).frameIndex);
		// At most twelve drags of the largest group, stopping once 10,000 points are reached.
		for (int move = 0; move < 12 && g.scoreTotal < 10000; move++)
			drag(largestGroup(g));
		finish();
		int score = GameUtils.saveData.score;
		// The gold is the bonused total divided by 10,000, doubled. For example, a total of 23,484
		// gives 2 × 2 = 4.
		int total = score + (int) (score * GameUtils.levelScales[2]);
		assertTrue(total >= 10000);
		assertTrue(server.requests.toString().contains("&gold_count=" + total / 10000 * 2 + "&"));
	}

	// ---- 5. pause ----

	@Test
	public void pauseButtonStopsTheClockResumesAndQuitsToTheLobby() {
		enter(seed(0, 0, 5));
		GameScene2 g = play();
		tap(g.pauseButton);
		waitFor(() -> top() instanceof PauseScene);
		String shown = g.countdownText.getText().toString();
		// The shown time stays the same through 5 s of looper time while paused.
		run(5000);
		assertEquals(shown, g.countdownText.getText().toString());
		// The pause panel's resume button.
		tapButton(200, 365);
		waitFor(() -> top() == g);
		run(3000);
		assertFalse(shown.equals(g.countdownText.getText().toString()));
		tap(g.pauseButton);
		waitFor(() -> top() instanceof PauseScene);
		tapButton(200, 442);
		waitFor(() -> top() instanceof FriendRankScene);
	}

	@Test
	public void leavingTheAppDuringAGamePausesItAndItsQuitLeadsToTheWaitingRoom() {
		enter(seed(0, 0, 5));
		play();
		// Pausing and resuming the activity brings up the pause panel by itself.
		controller.pause();
		controller.resume();
		waitFor(() -> top() instanceof PauseScene);
		// This quit leads to the waiting room. The letter spent at the start stays spent (4).
		tapButton(200, 510);
		waitFor(() -> top() instanceof GameScene);
		assertEquals(4, GameUtils.saveData.letterCount);
	}

	// ---- 6. results and the tournament ----

	@Test
	public void timeOverShowsTheTotalWithLevelBonusReportsItAndLeadsThroughTheRanking() {
		GameServer.Player me = enter(seed(0, 1000, 5));
		// The rival's tournament score of 50,000 puts the player second.
		server.addPlayer("821077777777", "Rival", "x").tournamentScore = 50000;
		GameScene2 g = play();
		drag(ONES);
		// ONES as the first chain scores 12 × 50 × 19 × 2 = 22,800.
		assertEquals(22800, g.scoreTotal);
		ResultScene result = finish();
		// level 2 (1000 gold) gives a level bonus of 3 %
		assertTrue(texts(result).containsAll(Arrays.asList("23,484", "+2", app.getString(R.string.highscore) + " 23,484")));
		// 22,800 × 1.03 = 23,484, and 23,484 / 10,000 = 2 gold, so the player has 1,000 + 2 =
		// 1,002.
		assertTrue(server.requests.toString().contains("/players/finished_game/?token=" + me.token
				+ "&weekly_highscore=23484&gold_count=2&score_type=1&level=3&"));
		assertTrue(server.requests.toString().contains("/seven_tournament_volunteers/submit/?token=" + me.token + "&highscore=23484&"));
		assertEquals(1002, me.gold);
		assertEquals(23484, me.weeklyHighscore);
		assertFalse(result.continueButton.isVisible());
		tap(result.rankingButton);
		waitFor(() -> scene() instanceof RankingScene);
		assertTrue(texts(scene()).containsAll(Arrays.asList("Me", "23,484")));
		assertEquals(2, (int) field(scene(), "myRank"));
		// The ranking scene's button leading to the event result.
		tapButton(133 + 20, 646 + 10);
		waitFor(() -> scene() instanceof EventResultScene);
		assertEquals(1, count("/players/finished_game/"));
	}

	// ---- 7. level up ----

	@Test
	public void aRisenLevelShowsTheLevelUpWithItsBonusAndAJewelThenTheWaitingRoom() {
		GameServer.Player me = enter(seed(0, 1000, 5));
		play();
		drag(ONES);
		toEventResult(finish());
		tap(((EventResultScene) scene()).startButton);
		waitFor(() -> scene() instanceof LevelUpScene);
		// 1,002 gold is level 3, a bonus of 4 %
		assertTrue(texts(scene()).contains("4"));
		waitFor(() -> count("/seven_tournament_volunteers/notify_ranking/") == 1);
		// The jade starts at 0, so the expected 11 is written as 10 plus the one from get_jade=1.
		assertTrue(server.requests.toString().contains("notify_ranking/?token=" + me.token + "&get_gold=0&get_jade=1&"));
		waitFor(() -> GameUtils.saveData.user.jade == 10 + 1);
		assertEquals(10 + 1, me.jade);
		// Letters are back to five both locally and on the server.
		waitFor(() -> GameUtils.saveData.letterCount == 5 && me.letters == 5);
		tap(((LevelUpScene) scene()).alertButton);
		waitFor(() -> top() instanceof GameScene);
		// the next start reports nothing spent: the game's gold is already on the server
		tap(field(top(), "startButton"));
		// Waits for the third start_game request, the one this tap sends.
		waitFor(() -> scene() instanceof GameScene2 && count("/players/start_game/") == 3);
		assertTrue(new ArrayList<>(server.requests).stream().filter(r -> r.contains("/players/start_game/")).reduce((a, b) -> b).get()
				.contains("spent_gold=0&"));
		assertEquals(1002, me.gold);
	}

	// ---- 8. boasting ----

	@Test
	public void passingAFriendLeadsToTheRankingAlertAndABoastPush() {
		GameServer.Player friend = server.addPlayer(FRIEND, "Friend", "x");
		friend.weeklyHighscore = 5000;
		friend.notificationId = "friend-device";
		contacts(FRIEND);
		enter(seed(0, 1000, 5));
		// The friend's 5,000 ranks above the player's 0 before the game.
		assertEquals(2, GameUtils.saveData.rank);
		play();
		drag(ONES);
		toEventResult(finish());
		// 23,484 passes the friend's 5,000, so the player's new rank is 1.
		assertEquals(1, GameUtils.newRank);
		tap(((EventResultScene) scene()).startButton);
		waitFor(() -> scene() instanceof RankingAlertScene);
		waitFor(() -> texts(scene()).containsAll(Arrays.asList("Me", "Friend")) && ((IEntity) field(scene(), "boastButton")).getParent() != null);
		tap(field(scene(), "boastButton"));
		waitFor(() -> scene() instanceof BoastScene);
		run(500);
		List<MenuItemSprite> rows = field(scene(), "boastGroups");
		assertEquals("Friend", rows.get(0).label.getText().toString());
		// Child 3 of the friend's row is tapped to boast.
		tap(rows.get(0).getChildByIndex(3));
		waitFor(() -> top() instanceof ConfirmScene);
		tap(field(top(), "okButton"));
		waitFor(() -> count("/tests/sendGCM_/") == 1);
		String push = server.requests.stream().filter(r -> r.contains("/tests/sendGCM_/")).findFirst().get();
		// The push goes to the friend's registered device with message type 3.
		assertTrue(push.contains("reg_id=friend-device&") && push.contains("msg_type=3"));
		waitFor(() -> texts(top()).stream().anyMatch(t -> t.contains(app.getString(R.string.boast))));
	}

	// ---- helpers ----

	/** The player with this phone in the server, with the given balances and letters. */
	GameServer.Player seed(int jade, int gold, int letters) {
		// The player uses the host's phone and password, so the login path finds it.
		GameServer.Player me = server.addPlayer(PHONE, "Me", PASSWORD);
		me.jade = jade;
		me.gold = gold;
		me.letters = letters;
		return me;
	}

	/** The seeded player launches the game and logs in with the password, as loginKnownPlayer does. */
	GameServer.Player enter(GameServer.Player me) {
		launch();
		// The same taps as loginKnownPlayer: title, phone screen, password, lobby. The player is
		// never added a second time.
		tapButton(100, 740);
		waitFor(() -> top() instanceof PhoneAuthScene);
		tapButton(450, 110);
		waitFor(() -> top() instanceof PasswordScene);
		type(field(top(), "passwordField"), PASSWORD);
		tapButton(450, 110);
		waitFor(() -> top() instanceof FriendRankScene && GameUtils.saveData.user.id != null);
		return me;
	}

	/** The lobby's start button, to the waiting room. */
	GameScene waitingRoom() {
		// The lobby's start button, at its centre.
		tapButton(96 + 10, 641 + 10);
		waitFor(() -> top() instanceof GameScene);
		return (GameScene) top();
	}

	/** From the lobby: the waiting room, the given choices (6 to 11) into slots, start; the board. */
	GameScene2 start(int... choices) {
		GameScene room = waitingRoom();
		// Choices fill the slots in the order given.
		for (int c : choices)
			tap(field(room, "choice" + c));
		tap(field(room, "startButton"));
		waitFor(() -> scene() instanceof GameScene2);
		return (GameScene2) scene();
	}

	/** As start, then past the tutorial (on the first game) and the start banner, with the clock running. */
	GameScene2 play(int... choices) {
		GameScene2 g = start(choices);
		// On the first game, wait until the tutorial is shown and attached; on later games, until
		// the clock is already running. Tapping the tutorial starts the clock.
		waitFor(() -> g.tutorialSprite.mCurrentTileIndex == 1 && g.tutorialSprite.getParent() != null || GameUtils.gameState == 1);
		if (GameUtils.gameState != 1) tap(g.tutorialSprite);
		waitFor(() -> GameUtils.gameState == 1 && g.inputEnabled);
		return g;
	}

	/** Runs the clock out and waits for the result's buttons. */
	ResultScene finish() {
		// 80 s covers the 77-second clock. If that is not enough, waitFor goes on advancing 50 ms
		// per round.
		run(GameUtils.gameState == 1 ? 80000 : 5000);
		waitFor(() -> top() instanceof ResultScene && ((ResultScene) top()).rankingButton.isVisible());
		return (ResultScene) top();
	}

	void toEventResult(ResultScene result) {
		tap(result.rankingButton);
		waitFor(() -> scene() instanceof RankingScene);
		// From the ranking scene to the event result, whose start button is waited for.
		tapButton(133 + 20, 646 + 10);
		waitFor(() -> scene() instanceof EventResultScene && ((EventResultScene) scene()).startButton.isVisible());
	}

	/** A finger put down on the first cell (column, row from the bottom), moved over the others and lifted. */
	void drag(int... cells) {
		for (int i = 0; i < cells.length; i += 2)
			touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, cells[i] * 68 + 34, 614 - cells[i + 1] * 68);
		// The finger lifts on the last cell. The 700 ms that follow let the clearing run.
		touch(MotionEvent.ACTION_UP, cells[cells.length - 2] * 68 + 34, 614 - cells[cells.length - 1] * 68);
		run(700);
	}

	private void touch(int action, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		// A single-pointer event whose down time equals its event time, sent to the render surface
		// as the base class does.
		MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
		main.mRenderSurfaceView.dispatchTouchEvent(event);
		event.recycle();
	}

	static CharacterSprite tile(GameScene2 g, int x, int y) {
		// Tiles are keyed by their (column, row) point.
		return g.tiles.get(new Point(x, y));
	}

	static List<CharacterSprite> board(GameScene2 g) {
		// Column by column, 49 tiles.
		List<CharacterSprite> out = new ArrayList<>();
		for (int x = 0; x < 7; x++)
			for (int y = 0; y < 7; y++)
				out.add(tile(g, x, y));
		return out;
	}

	static boolean plain(CharacterSprite t) {
		return !t.hasCoin && !t.hasBomb;
	}

	/** Two neighbouring plain coins of one colour, as {x1, y1, x2, y2}. */
	static int[] anyPair(GameScene2 g) {
		// Only right and upward neighbours are tried, each within column and row 6. The first
		// match is returned.
		for (int x = 0; x < 7; x++)
			for (int y = 0; y < 7; y++)
				for (int[] d : new int[][] { { 1, 0 }, { 0, 1 } }) {
					if (x + d[0] > 6 || y + d[1] > 6) continue;
					CharacterSprite a = tile(g, x, y), b = tile(g, x + d[0], y + d[1]);
					if (plain(a) && plain(b) && a.frameIndex == b.frameIndex) return new int[] { x, y, x + d[0], y + d[1] };
				}
		throw new AssertionError("no pair on the board");
	}

	/** A plain coin next to c and a plain coin of its colour next to that one, as {x1, y1, x2, y2}. */
	static int[] pairNextTo(GameScene2 g, Point c) {
		// The first tile lies in the 3 × 3 around c, and the second in the 3 × 3 around the first,
		// not on c or on the first. The drag then runs second, first, coin.
		for (int x = c.x - 1; x <= c.x + 1; x++)
			for (int y = c.y - 1; y <= c.y + 1; y++)
				for (int u = x - 1; u <= x + 1; u++)
					for (int v = y - 1; v <= y + 1; v++) {
						if (u < 0 || v < 0 || u > 6 || v > 6 || (u == c.x && v == c.y) || (u == x && v == y)) continue;
						CharacterSprite a = tile(g, x, y), b = tile(g, u, v);
						if (plain(a) && plain(b) && a.frameIndex == b.frameIndex) return new int[] { x, y, u, v };
					}
		throw new AssertionError("no pair next to the coin");
	}

	/** The largest group of neighbouring plain coins of one colour, each cell next to one before it. */
	static int[] largestGroup(GameScene2 g) {
		List<Point> best = new ArrayList<>();
		Set<Point> seen = new HashSet<>();
		for (int x = 0; x < 7; x++)
			for (int y = 0; y < 7; y++) {
				CharacterSprite first = tile(g, x, y);
				// seen is shared across groups, so each cell belongs to at most one group. Frames
				// above 4 (coins) are not grouped.
				if (!seen.add(new Point(x, y)) || !plain(first) || first.frameIndex > 4) continue;
				List<Point> group = new ArrayList<>(Arrays.asList(new Point(x, y)));
				// Breadth-first flood over all eight neighbours, diagonals included.
				for (int i = 0; i < group.size(); i++)
					for (int u = group.get(i).x - 1; u <= group.get(i).x + 1; u++)
						for (int v = group.get(i).y - 1; v <= group.get(i).y + 1; v++)
							if (u >= 0 && v >= 0 && u < 7 && v < 7 && plain(tile(g, u, v)) && tile(g, u, v).frameIndex == first.frameIndex
									&& seen.add(new Point(u, v)))
								group.add(new Point(u, v));
				if (group.size() > best.size()) best = group;
			}
		// Flattened into (x, y) pairs for drag.
		int[] cells = new int[best.size() * 2];
		for (int i = 0; i < best.size(); i++) {
			cells[2 * i] = best.get(i).x;
			cells[2 * i + 1] = best.get(i).y;
		}
		return cells;
	}

	static int activeBombs(GameScene2 g) {
		int n = 0;
		for (CharacterSprite t : board(g))
			if (t.hasBomb) n++;
		return n;
	}

	static List<Integer> items(GameScene room) {
		// The waiting room's chosen item ids, read by reflection.
		return ((ItemIdList) field(room, "slotList")).items;
	}

	long count(String path) {
		// Counts over a copy of the request list.
		return new ArrayList<>(server.requests).stream().filter(r -> r.contains(path)).count();
	}

	/** The phone's address book holds these numbers. */
	static void contacts(String... phones) {
		// Set before the provider is registered, so its queries return these numbers.
		Contacts.phones = phones;
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	public static final class Contacts extends ContentProvider {
		static String[] phones = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores projection, selection and order. There is one row per phone, with the number
			// given a leading "+" and the name "Friend".
			MatrixCursor cursor = new MatrixCursor(new String[] { "data1", "display_name" });
			for (String phone : phones)
				cursor.addRow(new Object[] { "+" + phone, "Friend" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
