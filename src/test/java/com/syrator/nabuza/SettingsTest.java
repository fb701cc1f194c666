/*
 * Covers the settings, account and back-key flows after the usual login of the stored player.
 * ReviewAlertScene and ConfirmScene are told apart by their int mode, read through mode, and the
 * tests pin the order of modes, such as 4 then 11 on the back key and 60, 61, 62 when closing the
 * account. Each switch is checked on several sides at once: the pref, the server's record or
 * request, and what plays or shows. Endings are checked through main.isFinishing and the next
 * started activity.
 */
package com.syrator.nabuza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.custom.InputButton;
import com.syrator.nabuza.dialog.ConfirmScene;
import com.syrator.nabuza.dialog.MidMenuButton;
import com.syrator.nabuza.dialog.ReviewAlertScene;
import com.syrator.nabuza.invitation.SettingsScene;

import java.util.ArrayList;
import java.util.List;

import org.andengine.audio.music.Music;
import org.andengine.audio.sound.Sound;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.TiledSprite;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, help, feedback mail, the account screen and the back key. */
public class SettingsTest extends GameTestBase {

	/** The lobby's settings button opens the settings. */
	private void openSettings() {
		tap(MidMenuButton.getInstance().sprite);
		waitFor(() -> top() instanceof SettingsScene);
	}

	/** The settings' account button opens the account screen. */
	private void openAccount() {
		openSettings();
		// The account button sits at 352,744 on the settings scene, and the wait covers the scene
		// change.
		tapButton(352, 744);
		waitFor(() -> top() instanceof InfoScene);
	}

	/** The account screen's input fields, nickname first. */
	private List<InputButton> inputs() {
		// Collects the top scene's InputButton children in child order, which the tests rely on:
		// index 0 is the nickname and index 1 the password.
		List<InputButton> out = new ArrayList<>();
		for (int i = 0; i < top().getChildCount(); i++)
			if (top().getChildByIndex(i) instanceof InputButton) out.add((InputButton) top().getChildByIndex(i));
		return out;
	}

	private int mode(Scene alert) {
		// Reads the private mode through field, whose generic result takes the caller's type, here
		// int.
		return field(alert, "mode");
	}

	@Test
	public void settingsSwitchesKeepPrefsThatMusicAndEffectsObey() {
		loginKnownPlayer();
		openSettings();
		// The settings show the app version and show the UUID pref as the App ID.
		assertTrue(texts(top()).contains(app.getString(R.string.verinfo) + " " + GameUtils.getAppVersion()));
		assertTrue(texts(top()).contains("App ID : " + GameUtils.getPref("UUID")));
		// The first background track is the lobby's, and the shared click sound counts its plays,
		// so the switches' effect on both can be measured.
		Music lobbyMusic = ((Music[]) field(main, "bgMusic"))[0];
		Sound click = field(Main.class, "fxSound");
		int clicks = click.playCount;
		assertTrue(lobbyMusic.isPlaying());
		tapButton(350, 220); // music off
		// Turning music off both clears the pref and stops the track; turning it on restores both.
		assertFalse(GameUtils.getBoolPref("SET_MUSIC") || lobbyMusic.isPlaying());
		tapButton(350, 220); // music on
		assertTrue(GameUtils.getBoolPref("SET_MUSIC") && lobbyMusic.isPlaying());
		tapButton(350, 280); // effects off
		tapButton(350, 340); // vibration off, without its click now
		assertFalse(GameUtils.getBoolPref("SET_FX") || GameUtils.getBoolPref("VIBRATE"));
		// The four switch taps add two clicks in all, and the vibration tap, made with effects
		// off, is not among them.
		assertEquals(clicks + 2, click.playCount);
	}

	@Test
	public void notificationSwitchIsSentAndShownOnlyOnOkAndAFailedRequestEndsTheGame() {
		loginKnownPlayer();
		openSettings();
		Scene settings = top();
		// Turning notifications off sends set_notifications with set=1. Once the server answers,
		// SET_NOTI is cleared and the switch shows tile 1.
		tapButton(350, 400); // notifications off
		waitFor(() -> !GameUtils.getBoolPref("SET_NOTI") && !(top() instanceof IndicatorScene));
		assertTrue(server.requests.stream().anyMatch(r -> r.contains("/players/set_notifications/") && r.contains("set=1")));
		assertFalse(server.player(PHONE).notifications);
		assertEquals(1, ((TiledSprite) field(settings, "notificationSwitch")).mCurrentTileIndex);
		// With the server stopped the next tap fails: alert mode 16 appears, and neither the pref
		// nor the switch's tile changes.
		server.stop();
		tapButton(350, 400);
		waitFor(() -> top() instanceof ReviewAlertScene);
		assertEquals(16, mode(top()));
		assertFalse(GameUtils.getBoolPref("SET_NOTI"));
		assertEquals(1, ((TiledSprite) field(settings, "notificationSwitch")).mCurrentTileIndex);
		// The alert's button ends the activity and clears saveData.
		tapButton(330, 558);
		assertTrue(main.isFinishing());
		assertNull(GameUtils.saveData);
	}

	@Test
	public void helpShowsThePageForTheAssetLanguageAndCloses() {
		loginKnownPlayer();
		openSettings();
		tapButton(100, 744);
		// Help opens a dialog with a web view rather than a scene, so the test looks at the latest
		// dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog help = ShadowDialog.getLatestDialog();
		WebView page = help.findViewById(R.id.wb_webview);
		// The test device's locale is en-US, so the assets are not the Korean ones.
		assertEquals("http://gs.example/en_nabuza_help_1.htm", shadowOf(page).getLastLoadedUrl());
		help.findViewById(R.id.bt_close).performClick();
		assertFalse(help.isShowing());
	}

	@Test
	public void feedbackMailIsWrittenToThePlayersAddress() {
		loginKnownPlayer();
		openSettings();
		String appId = GameUtils.getPref("UUID");
		// The App ID is the non-empty UUID pref, and the feedback mail's address is built from it.
		assertTrue(!appId.isEmpty() && texts(top()).contains("App ID : " + appId));
		tapButton(270, 624);
		waitFor(() -> top() instanceof ReviewAlertScene);
		assertEquals(5, mode(top()));
		// Confirming the mode 5 alert starts a SENDTO mail with the app's subject and leaves the
		// settings on top.
		tapButton(370, 558);
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback+" + appId + "@mail.example", mail.getDataString());
		assertEquals(app.getString(R.string.mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(top() instanceof SettingsScene);
	}

	@Test
	public void accountShowsThePhoneAndChangesTheNickname() {
		// Another stored player already owns the nickname Taken.
		server.addPlayer("821099999999", "Taken", "x");
		loginKnownPlayer();
		openAccount();
		// For a player who logged in with a password, the account shows the phone in local form
		// and the set-password marker.
		assertTrue(texts(top()).contains("01012345678"));
		assertTrue(texts(top()).contains(app.getString(R.string.seted)));
		// A taken nickname is sent but ends without a toast. A free one containing a space and an
		// ampersand reaches the server unchanged and toasts success.
		type(inputs().get(0), "Taken");
		waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("nickname=Taken")) && !(top() instanceof IndicatorScene));
		assertNull(ShadowToast.getTextOfLatestToast());
		type(inputs().get(0), "New Name&1");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("New Name&1", server.player(PHONE).nickname);
		assertEquals(app.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
		// The back control at the top left returns to the settings.
		tapButton(64, 32);
		waitFor(() -> top() instanceof SettingsScene);
	}

	@Test
	public void logoutIsRefusedWithoutAPasswordAndDoneOnceOneIsSet() {
		loginKnownPlayer();
		// As for a player whose account shows no password (the stand-in's players all log in with one).
		GameUtils.passwordSet = false;
		openAccount();
		// Without passwordSet the set marker is missing, and logout is refused with the
		// check-password toast while the activity keeps running.
		assertFalse(texts(top()).contains(app.getString(R.string.seted)));
		tapButton(240, 300);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.check_pwd), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// A password set in the second input is saved on the server. Logout then sets LOG_OUT,
		// removes UUID, TOKEN and MY_PHONE_NUMBER, and restarts MainActivity.
		type(inputs().get(1), "newpw");
		waitFor(() -> "newpw".equals(server.player(PHONE).password));
		tapButton(240, 300);
		assertTrue(GameUtils.getBoolPref("LOG_OUT"));
		assertNull(GameUtils.getPref("UUID"));
		assertNull(GameUtils.getPref("TOKEN"));
		assertNull(GameUtils.getPref("MY_PHONE_NUMBER"));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void closingTheAccountTakesTwoConfirmationsAndTheServersWord() {
		loginKnownPlayer();
		openAccount();
		// Closing the account passes confirm modes 60 and 61. Only after the second OK is the
		// server asked, and mode 62 appears once the server has marked the player closing.
		tapButton(240, 778);
		waitFor(() -> top() instanceof ConfirmScene);
		assertEquals(60, mode(top()));
		tapButton(370, 558);
		assertEquals(61, mode(top()));
		tapButton(370, 558);
		waitFor(() -> top() instanceof ConfirmScene && mode(top()) == 62);
		assertTrue(server.player(PHONE).closing);
		tapButton(240, 558); // the single OK, centred
		// This OK clears the token and restarts MainActivity.
		assertNull(GameUtils.getPref("TOKEN"));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void backKeyInTheLobbyAsksForAReviewAndOpensTheMarket() {
		loginKnownPlayer();
		// Back in the lobby opens review alert mode 4, and its OK moves to mode 11. That OK
		// records the review on the server, sets WRITE_REVIEW, finishes the activity and opens the
		// store page.
		main.onBackPressed();
		assertTrue(top() instanceof ReviewAlertScene);
		assertEquals(4, mode(top()));
		tapButton(370, 558);
		assertEquals(11, mode(top()));
		tapButton(370, 558);
		waitFor(() -> main.isFinishing());
		assertTrue(server.player(PHONE).reviewed);
		assertTrue(GameUtils.getBoolPref("WRITE_REVIEW"));
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getDataString().contains("details?id="));
	}

	@Test
	public void backKeyAsksOnTheTitleAndTheNicknameScene() {
		launch();
		// Back on the title opens the same alert, and its cancel at 100,558 returns to the title.
		main.onBackPressed();
		assertTrue(top() instanceof ReviewAlertScene);
		tapButton(100, 558);
		assertTrue(top() instanceof TitleScene);
		tapButton(100, 740);
		waitFor(() -> top() instanceof PhoneAuthScene);
		// The phone is not stored here, so a code goes out by SMS and is delivered. The info alert
		// and provision scene then lead to the nickname scene, where back asks again with mode 4.
		tapButton(450, 110);
		waitFor(() -> !server.outbox.isEmpty());
		deliverSms();
		waitFor(() -> top() instanceof InfoAlertScene);
		tapButton(200, 460);
		waitFor(() -> top() instanceof ProvisionScene);
		tapButton(50, 30);
		waitFor(() -> top() instanceof NicknameScene);
		main.onBackPressed();
		assertTrue(top() instanceof ReviewAlertScene);
		assertEquals(4, mode(top()));
	}

	@Test
	public void backKeyAsksInTheWaitingRoomButNotInTheSettings() {
		loginKnownPlayer();
		openSettings();
		// Back is ignored in the settings; it asks again only once the waiting room's game scene
		// is reached.
		main.onBackPressed();
		assertTrue(top() instanceof SettingsScene);
		tapButton(462, 99);
		waitFor(() -> top() instanceof FriendRankScene);
		tapButton(240, 680);
		waitFor(() -> top() instanceof GameScene);
		main.onBackPressed();
		assertTrue(top() instanceof ReviewAlertScene);
		assertEquals(4, mode(top()));
	}

	@Test
	public void cancellingTheReviewFinishesWithoutIt() {
		loginKnownPlayer();
		main.onBackPressed();
		// Cancelling the mode 11 alert finishes the activity without WRITE_REVIEW and without the
		// write_review request.
		tapButton(370, 558);
		assertEquals(11, mode(top()));
		tapButton(100, 558);
		assertTrue(main.isFinishing());
		assertFalse(GameUtils.getBoolPref("WRITE_REVIEW"));
		assertFalse(server.requests.toString().contains("/players/write_review/"));
	}

	@Test
	public void backKeyAfterAWrittenReviewJustFinishes() {
		loginKnownPlayer();
		// With WRITE_REVIEW already set, the first confirm finishes the activity at once, and no
		// store activity starts.
		GameUtils.putBooleanPref("WRITE_REVIEW", true);
		main.onBackPressed();
		tapButton(370, 558);
		assertTrue(main.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
