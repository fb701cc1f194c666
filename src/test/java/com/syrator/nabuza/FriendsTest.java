/*
 * Robolectric tests for the friend features: invitations by SMS or KakaoLink intent, the inbox of
 * letters and gifts, and sending jade gifts. A stub contacts provider, registered before each
 * test, gives one contact whose number matches FRIEND, so screens show that contact's name over
 * the server nickname. Each test seeds the server fixture, logs in, opens a scene from the lobby,
 * then checks GameUtils' saved data against the server's records and request log. Some taps go
 * straight to the render surface so that two touches fall in one frame.
 */
package com.syrator.nabuza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.MotionEvent;

import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.custom.MenuItemSprite;
import com.syrator.nabuza.dialog.BadgeMenuButton;
import com.syrator.nabuza.dialog.ConfirmScene;
import com.syrator.nabuza.invitation.InvitationScene;

import gameserver.GameServer;

import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.shape.Shape;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The friends jobs: invitations by phone and KakaoLink, the inbox of letters and gifts, sending gifts. */
public class FriendsTest extends GameTestBase {
	/**
	 * The number the server knows the friend by, in the 82-prefixed form of the contact's local
	 * number.
	 */
	static final String FRIEND = "821099999999";

	/** The contacts app: one friend, "Kim" (FRIEND's number), the whole list and the row the picker hands back. */
	public static class Contacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Every query returns this row, so both the contact list and the picked contact resolve to
		 * Kim.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "display_name", "data1" });
			c.addRow(new Object[] { "Kim", "010-9999-9999" });
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public final void contacts() {
		// Registered before each test under the contacts authority, so the game's address-book
		// reads reach this stub.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** From the lobby's "add" row, or its bottom bar's invite button, to the invitation scene with its message loaded. */
	private InvitationScene openInvitations(boolean addRow) {
		loginKnownPlayer();
		// The add row is tapped by position, the invite button by its field.
		if (addRow) tapAt(200, 275);
		else tap(field(top(), "inviteButton"));
		waitFor(() -> top() instanceof InvitationScene && field(top(), "messageText") != null);
		return (InvitationScene) top();
	}

	/** A tap at the entity's centre with no frame run after it, as when two taps come within one frame. */
	private void tapWithinFrame(IEntity entity) {
		// The entity's centre, taken in its own coordinates and converted to scene coordinates, is
		// where the down and up events land.
		float[] p = ((Shape) entity).convertLocalToSceneCoordinates(((Shape) entity).mWidth / 2, ((Shape) entity).getHeight() / 2);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(0, 0, action, p[0], p[1], 0);
			main.mRenderSurfaceView.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** The phone button opens the contact picker, the player picks Kim, and the ConfirmScene's OK is pressed. */
	private void inviteKim(InvitationScene invitations) {
		tap(field(invitations, "phoneButton"));
		// The picker must be started for a result with ACTION_PICK; the reply is phone data URI id
		// 1, which the stub answers with Kim's row.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 1)));
		waitFor(() -> top() instanceof ConfirmScene);
		// The confirm text is the contact name followed by the invite-SMS string.
		assertTrue(texts(top()).contains("Kim" + app.getString(R.string.is_invist_sms)));
		tap(field(top(), "okButton"));
		waitFor(() -> top() == invitations);
	}

	@Test
	public void invitingByPhoneSendsTheSmsTemplateToThePickedContact() {
		InvitationScene invitations = openInvitations(true);
		assertTrue(texts(invitations).contains("Me invites you to play!"));
		int letters = GameUtils.saveData.letterCount;
		inviteKim(invitations);
		// The SMS goes to the contact's number as stored, with the template, a space and the
		// server base URL plus a slash.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("010-9999-9999", sms.getDestinationAddress());
		assertEquals("Me invites you to play! " + server.baseUrl() + "/", sms.getText());
		// One invitation adds five letters locally and five recommendations on the server.
		assertEquals(letters + 5, GameUtils.saveData.letterCount);
		assertEquals(5, server.player(PHONE).recommendations);
	}

	@Test
	public void invitingByKakaoLinkStartsTheLinkAndTheExitReturnsToTheLobby() {
		InvitationScene invitations = openInvitations(false);
		// A chat activity filtering ACTION_SEND in the default category with the kakaolink scheme
		// lets the link intent resolve.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.chat", "com.example.chat.Share"));
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("kakaolink");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.chat", "com.example.chat.Share"), filter);
		int letters = GameUtils.saveData.letterCount;
		tap(field(invitations, "kakaoButton"));
		// The five-letter reward and the return to the invitation scene mark the tap as done
		// before the started activity is read.
		waitFor(() -> GameUtils.saveData.letterCount == letters + 5 && top() == invitations);
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals("kakaolink", link.getData().getScheme());
		assertEquals("Me invites you to play!", link.getData().getQueryParameter("msg"));
		// invitationOpen stays set while the link is out and is cleared by the exit button.
		assertTrue(GameUtils.invitationOpen);
		tapButton(240, 678); // the exit button, centred at the foot of the scene
		waitFor(() -> top() instanceof FriendRankScene);
		assertFalse(GameUtils.invitationOpen);
	}

	@Test
	public void aDoubleTapOnTheInviteButtonOpensTheInvitationsOnce() {
		loginKnownPlayer();
		IEntity invite = field(top(), "inviteButton");
		// Both taps land in one frame, yet the result must be a single invitation scene with its
		// message loaded.
		tapWithinFrame(invite);
		tapWithinFrame(invite);
		waitFor(() -> top() instanceof InvitationScene && field(top(), "messageText") != null);
		assertTrue(texts(top()).contains("Me invites you to play!"));
	}

	@Test
	public void afterSeventyEightRecommendationsNeitherRewardNorSmsAndNoAppTakesTheLink() {
		// At 78 recommendations the KakaoLink tap still calls the recommendation endpoint but
		// starts no activity, and the SMS invite sends nothing and adds no letters.
		server.addPlayer(PHONE, "Me", PASSWORD).recommendations = 78;
		InvitationScene invitations = openInvitations(true);
		int letters = GameUtils.saveData.letterCount;
		tap(field(invitations, "kakaoButton"));
		waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("/players/recommendation/")) && top() == invitations);
		assertNull(shadowOf(main).getNextStartedActivity());
		inviteKim(invitations);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals(letters, GameUtils.saveData.letterCount);
	}

	/** A friend, in the contacts and in the server, who sent the player a letter and a gift. */
	private MessageScene openInbox() {
		server.addPlayer(FRIEND, "Friend", "x");
		server.addPlayer(PHONE, "Me", PASSWORD);
		server.addMessage(FRIEND, PHONE, GameServer.LETTER);
		server.addMessage(FRIEND, PHONE, GameServer.GIFT);
		loginKnownPlayer();
		assertTrue(((IEntity) field(BadgeMenuButton.instance, "countText")).isVisible() && texts(field(BadgeMenuButton.instance, "countText")).contains("2"));
		tap(field(top(), "letterButton"));
		waitFor(() -> top() instanceof MessageScene);
		return (MessageScene) top();
	}

	@Test
	public void acceptingOneItemAtATimeLowersTheBadgeAndTheLastEmptiesTheInbox() throws InterruptedException {
		MessageScene inbox = openInbox();
		assertEquals(2, inbox.messages.size());
		List<String> texts = texts(inbox);
		// Rows name the sender by contact name with the from string, and show the letter and jade
		// labels.
		assertTrue(texts.contains("Kim " + app.getString(R.string.from)));
		assertTrue(texts.contains(app.getString(R.string.send_letter)) && texts.contains(app.getString(R.string.send_jade)));
		int letters = GameUtils.saveData.letterCount;
		tap(inbox.messages.get(0).badge);
		// Accepting the first row must drop inboxCount to 1 and clear busy; the extra frames let
		// the scene update before the checks.
		waitFor(() -> GameUtils.inboxCount == 1 && !(boolean) field(inbox, "busy"));
		run(50);
		// The letter adds one to letterCount and marks only the first server message used.
		assertEquals(letters + 1, GameUtils.saveData.letterCount);
		assertEquals(1, inbox.messages.size());
		assertTrue(texts(field(BadgeMenuButton.instance, "countText")).contains("1"));
		assertTrue(server.messages.get(0).used && !server.messages.get(1).used);
		// The last one: its task's worker leaves the scene alone; the game's next frame shows the empty inbox.
		tapWithinFrame(inbox.messages.get(0).badge);
		// The loop ends once inboxCount is zero while the main looper still has work queued, so
		// the worker is done but no frame has updated the scene; txtEmpty must still be hidden
		// then.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& (GameUtils.inboxCount != 0 || shadowOf(Looper.getMainLooper()).isIdle()); ) Thread.sleep(5);
		IEntity empty = field(inbox, "txtEmpty");
		assertFalse(empty.isVisible());
		waitFor(() -> !(boolean) field(inbox, "busy"));
		run(50);
		// After busy clears and frames run, the empty text shows and the badge count hides.
		assertTrue(empty.isVisible() && !((IEntity) field(BadgeMenuButton.instance, "countText")).isVisible());
		assertTrue(texts(inbox).contains(app.getString(R.string.not_message)));
	}

	@Test
	public void acceptingAllTakesTheLetterAndTheJadeAndEmptiesTheInbox() {
		MessageScene inbox = openInbox();
		int letters = GameUtils.saveData.letterCount, jade = GameUtils.saveData.user.jade;
		tap(field(inbox, "acceptAllButton"));
		// Done is judged by an empty list with no IndicatorScene on top.
		waitFor(() -> inbox.messages.isEmpty() && !(top() instanceof IndicatorScene));
		assertEquals(letters + 1, GameUtils.saveData.letterCount);
		// The gift adds 50 jade locally, and the server's jade ends at 50.
		assertEquals(jade + 50, GameUtils.saveData.user.jade);
		assertEquals(0, GameUtils.inboxCount);
		assertFalse(((IEntity) field(BadgeMenuButton.instance, "countText")).isVisible());
		assertTrue(texts(inbox).contains(app.getString(R.string.not_message)));
		assertEquals(50, server.player(PHONE).jade);
	}

	/** The friend, with a push id, in the gift list reached from the lobby's bottom-bar gift button. */
	private GiftScene openGifts(int jade) {
		// The friend's push id lets the gift push be found in the request log.
		server.addPlayer(FRIEND, "Friend", "x").notificationId = "friend-push-id";
		server.addPlayer(PHONE, "Me", PASSWORD).jade = jade;
		loginKnownPlayer();
		tap(field(top(), "rankButton"));
		waitFor(() -> top() instanceof GiftScene);
		return (GiftScene) top();
	}

	private static IEntity sendButton(GiftScene gifts) {
		List<MenuItemSprite> rows = field(gifts, "giftItems");
		// The list has one row fewer than GameUtils.records, and the send button is the fourth
		// child of the first row.
		assertEquals(GameUtils.records.size() - 1, rows.size());
		return rows.get(0).getChildByIndex(3);
	}

	@Test
	public void sendingAGiftTakesFiftyJadeAndPushesToTheFriend() {
		GiftScene gifts = openGifts(120);
		assertEquals(2, GameUtils.records.size());
		assertTrue(texts(gifts).contains("Kim") && !texts(gifts).contains("Me"));
		tap(sendButton(gifts));
		waitFor(() -> top() instanceof ConfirmScene);
		tap(field(top(), "okButton"));
		// A gift costs 50 jade here: 120 becomes 70 locally and on the server.
		waitFor(() -> GameUtils.saveData.user.jade == 70);
		assertTrue(texts(top()).contains("Kim" + app.getString(R.string.to_send_jade)));
		tapAt(60, 540); // where the hidden cancel button was, beside the single centred button
		// The tap beside the single button must leave the confirm scene up; only the centred
		// button closes it.
		assertTrue(top() instanceof ConfirmScene);
		tapButton(240, 540);
		assertTrue(top() == gifts);
		assertEquals(70, server.player(PHONE).jade);
		assertEquals(GameServer.GIFT, server.messages.get(server.messages.size() - 1).type);
		// The gift is stored as a GIFT message and pushed by a GET to the test GCM endpoint with
		// the friend's push id and msg_type 2.
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET /tests/sendGCM_/") && r.contains("reg_id=friend-push-id") && r.contains("msg_type=2")));
	}

	@Test
	public void tooFewJewelsOpenTheJewelAlert() {
		// 40 jade is below the 50 a gift costs, so the alert opens and no send request is made.
		GiftScene gifts = openGifts(40);
		tap(sendButton(gifts));
		waitFor(() -> top() instanceof JewelAlertScene);
		assertFalse(server.requests.stream().anyMatch(r -> r.contains("/spent_gifts/send/")));
	}

	@Test
	public void aSendTheServerRefusesShowsTheToastAndKeepsTheJade() {
		GiftScene gifts = openGifts(120);
		// Zeroing the server's jade after login lets the local 120 pass the client check while the
		// server refuses; the toast shows, local jade stays 120 and no push goes out.
		server.player(PHONE).jade = 0;
		tap(sendButton(gifts));
		waitFor(() -> top() instanceof ConfirmScene);
		tap(field(top(), "okButton"));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.gift_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(120, GameUtils.saveData.user.jade);
		assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("GET /tests/sendGCM_/")));
	}
}
