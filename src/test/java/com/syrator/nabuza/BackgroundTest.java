/*
 * Robolectric tests that launch the game against the server fixture and check the work done
 * outside the scenes: push registration and messages, the auth SMS, the crash handler, the
 * contacts lookup, music and sound settings, the ad banner and launch tracking. Each test seeds
 * the server, launches or logs in, then taps screen positions or named fields and waits for the
 * expected scene. The test that replaces the default uncaught-exception handler restores it in a
 * finally block.
 */
package com.syrator.nabuza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.widget.RelativeLayout;

import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.dialog.MidMenuButton;
import com.syrator.nabuza.invitation.SettingsScene;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.andengine.audio.music.Music;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The background jobs: push, the SMS auth receiver, the crash log, contacts, music and sound, ads and tracking. */
public class BackgroundTest extends GameTestBase {

	/** The Google services broadcast to the app; the service that the app's receiver starts runs as Android runs it. */
	private void push(Intent intent) {
		// The broadcast is sent under the C2DM SEND permission and the app's package category, as
		// the Google services send it.
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		app.sendBroadcast(intent.addCategory("com.syrator.nabuza"));
		run(0);
		Intent started;
		// Started services without a component are skipped; the first explicit one must be
		// GCMIntentService.
		do started = shadowOf(app).getNextStartedService();
		while (started != null && started.getComponent() == null);
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// The service is created and started with that same intent, and the test waits until it
		// stops itself.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void pushRegistrationIdIsSentAtLogin() {
		server.addPlayer(PHONE, "Me", PASSWORD);
		launch();
		// The id arrives before login, so the login must pass it on; the server records it as
		// notificationId.
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "REG-42"));
		tapButton(100, 740);
		waitFor(() -> top() instanceof PhoneAuthScene);
		tapButton(450, 110);
		waitFor(() -> top() instanceof PasswordScene);
		type(field(top(), "passwordField"), PASSWORD);
		tapButton(450, 110);
		waitFor(() -> top() instanceof FriendRankScene);
		assertEquals("REG-42", server.player(PHONE).notificationId);
	}

	@Test
	public void pushMessageNotifiesOnlyWhileTheGameIsClosed() {
		loginKnownPlayer();
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "A letter came").putExtra("title", "Nabuza");
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// A notification already under id 1 must be cancelled, not replaced, by a message that
		// arrives while the game is open.
		nm.notify(1, new Notification());
		push(message);
		assertNull(shadowOf(nm).getNotification(1));
		// After the activity is destroyed the same message must post id 1 with its title and text,
		// opening MainActivity.
		controller.pause().stop().destroy();
		controller = null;
		push(message);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("Nabuza", shadowOf(n).getContentTitle());
		assertEquals("A letter came", shadowOf(n).getContentText());
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void authSmsForAKnownNumberLeadsToThePasswordSetting() {
		server.addPlayer(PHONE, "Me", PASSWORD);
		launch();
		tapButton(100, 740);
		waitFor(() -> top() instanceof PhoneAuthScene);
		tapButton(450, 110);
		waitFor(() -> top() instanceof PasswordScene);
		tap(field(top(), "linkSprite"));
		waitFor(() -> top() instanceof PhoneAuthScene);
		tapButton(450, 110);
		waitFor(() -> !server.outbox.isEmpty());
		deliverSms();
		waitFor(() -> top() instanceof InfoAlertScene);
		// The alert must be the scene's child scene, with handler message 106 no longer queued and
		// requestCode 99; its button then opens PasswordScene2.
		assertSame(top(), scene().getChildScene());
		assertFalse(main.handler.hasMessages(106));
		assertEquals(99, (int) field(top(), "requestCode"));
		tapButton(200, 460);
		waitFor(() -> top() instanceof PasswordScene2);
	}

	@Test
	public void otherSmsChangesNothing() {
		launch();
		tapButton(100, 740);
		waitFor(() -> top() instanceof PhoneAuthScene);
		tapButton(450, 110);
		waitFor(() -> !server.outbox.isEmpty());
		// The outbox entry is replaced with unrelated text, so the indicator must stay up with
		// message 106 still queued.
		server.outbox.set(0, new String[] { PHONE, "Hello there" });
		deliverSms();
		assertTrue(top() instanceof IndicatorScene);
		assertTrue(main.handler.hasMessages(106));
	}

	@Test
	public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
		List<Throwable> handedOn = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The recording handler is set before launch, so it is the handler that the game's own
		// must hand the crash on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		try {
			launch();
			RuntimeException crash = new RuntimeException("board broke");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			boolean logged = false;
			// A log under .nabuza named as four, two and two dot-separated digits, an underscore,
			// digits and .txt must contain the exception message.
			for (File log : new File(Environment.getExternalStorageDirectory(), ".nabuza").listFiles())
				logged |= log.getName().matches("\\d{4}\\.\\d\\d\\.\\d\\d_\\d+\\.txt")
						&& new String(Files.readAllBytes(log.toPath())).contains("board broke");
			assertTrue(logged);
			assertEquals(List.of(crash), handedOn);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** The device's contacts, as the contacts provider answers a query for phone numbers. */
	public static final class Contacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Every query gets the same single row, whatever its projection or selection.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "display_name", "data1" });
			c.addRow(new Object[] { "Buddy", "010-9999-9999" });
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void contactsNameKnownPlayersInTheLobby() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		server.addPlayer("821099999999", "Friend", "x");
		loginKnownPlayer();
		// The lookup request must list both numbers in 82-prefixed international form joined by an
		// encoded comma, so the contact's local number was converted.
		assertTrue(server.requests.toString().contains("821012345678%2C821099999999"));
		// A known player is shown under the contact's name, not the server nickname.
		assertTrue(texts(top()).contains("Buddy"));
		assertFalse(texts(top()).contains("Friend"));
	}

	private Music[] music() {
		// Index 0, 1 and 2 hold the lobby, fever and game tracks, as playing reads them.
		return field(main, "bgMusic");
	}

	private void playing(boolean lobby, boolean fever, boolean game) {
		assertEquals(lobby, music()[0].isPlaying());
		assertEquals(fever, music()[1].isPlaying());
		assertEquals(game, music()[2].isPlaying());
	}

	@Test
	public void musicFollowsTheSceneAndTheActivity() {
		loginKnownPlayer();
		playing(true, false, false);
		tapButton(106, 651);
		waitFor(() -> scene() instanceof GameScene);
		tap(field(scene(), "startButton"));
		waitFor(() -> scene() instanceof GameScene2);
		GameScene2 game = (GameScene2) scene();
		playing(false, false, true);
		// Input starts disabled; pausing stops all music and shows PauseScene with input enabled,
		// and resuming restarts only the game track.
		assertFalse(game.inputEnabled);
		controller.pause();
		playing(false, false, false);
		assertTrue(top() instanceof PauseScene && game.inputEnabled);
		controller.resume();
		playing(false, false, true);
	}

	@Test
	public void soundAndMusicObeyTheSettings() {
		loginKnownPlayer();
		tap(MidMenuButton.getInstance().sprite);
		waitFor(() -> scene() instanceof SettingsScene);
		org.andengine.audio.sound.Sound fx = field(Main.class, "fxSound");
		assertTrue(fx.playCount > 0);
		tapButton(330, 280);
		// clicks is read after the first toggle and must not grow later, so that toggle switched
		// the effect sound off; the second turns music off.
		int clicks = fx.playCount;
		tapButton(330, 200);
		assertFalse(GameUtils.getBoolPref("SET_MUSIC") || GameUtils.getBoolPref("SET_FX"));
		playing(false, false, false);
		// Pause and resume must not restart music that the setting turned off; toggling it back
		// restarts only the lobby track.
		controller.pause().resume();
		playing(false, false, false);
		tapButton(330, 200);
		playing(true, false, false);
		assertEquals(clicks, fx.playCount);
	}

	@Test
	public void bannerShowsOnlyDuringAGame() {
		loginKnownPlayer();
		RelativeLayout ads = field(main, "adLayout");
		// In the lobby the banner layout is invisible and the ad loaded but paused; in a game it
		// shows and runs.
		assertEquals(RelativeLayout.INVISIBLE, ads.getVisibility());
		assertTrue(App.bannerAd.loaded && App.bannerAd.paused);
		tapButton(106, 651);
		waitFor(() -> scene() instanceof GameScene);
		tap(field(scene(), "startButton"));
		waitFor(() -> scene() instanceof GameScene2);
		run(50);
		assertEquals(RelativeLayout.VISIBLE, ads.getVisibility());
		assertFalse(App.bannerAd.paused);
	}

	@Test
	public void launchTracksTheInstallTheScreenAndLoadsTheInterstitial() {
		launch();
		// Launch must send exactly one hit, a screen view named NABUZA Main, load the interstitial
		// and set up AppsFlyer with its dev key.
		com.google.android.gms.analytics.g tracker = ((App) app).getTracker(App.TrackerType.APP_TRACKER);
		assertEquals(1, tracker.hits.size());
		assertEquals("NABUZA Main", tracker.hits.get(0).get("&cd"));
		assertEquals("screenview", tracker.hits.get(0).get("&t"));
		com.google.android.gms.ads.InterstitialAd interstitial = field(App.class, "interstitialAd");
		assertTrue(interstitial.a.isLoaded());
		assertNotNull(com.appsflyer.AppsFlyerLib.getInstance().f_3);
		assertSame(com.appsflyer.AppsFlyerLib.getInstance().f_3, com.appsflyer.k.a().a);
		assertEquals("YOUR_APPSFLYER_DEV_KEY", com.appsflyer.b.devKey);
	}
}
