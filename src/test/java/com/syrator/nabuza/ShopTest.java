/*
 * Checks each shop's purchases end to end. The lobby helper logs the stored player in with chosen
 * jade, gold and letter balances, a top-bar button opens the shop, and each buy is verified three
 * ways: by the request the server logged, by saveData and by the server's player. Jewel packs go
 * through the in-app billing service, with the activity result fed back into main by hand, and a
 * paid purchase is verified, credited and cleared from prefs. Coupons are typed on a keypad of
 * entities, and gold-mall items get time windows set relative to now.
 */
package com.syrator.nabuza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BuyActivity;
import com.android.vending.billing.InAppBillingService;
import com.syrator.nabuza.dialog.AlertView;
import com.syrator.nabuza.dialog.CountBadge;
import com.syrator.nabuza.dialog.CountdownButton;
import com.syrator.nabuza.dialog.CouponResultScene;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;
import com.syrator.nabuza.dialog.SpeedButton;
import com.syrator.nabuza.invitation.CoinShopScene;
import com.syrator.nabuza.invitation.CouponScene;
import com.syrator.nabuza.invitation.GemShopScene;
import com.syrator.nabuza.invitation.LetterScene;

import gameserver.GameServer;

import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

/** The shops: gold, letters, jewels (billing), coupons and the gold mall, each reached from the lobby's bars. */
public class ShopTest extends GameTestBase {

	/** The known player (stored now unless a test stored it already) logs in with these balances and reaches the lobby. */
	private GameServer.Player lobby(int jade, int gold, int letters) {
		// Reuses a player the test stored first, so fields set there, such as lastLevel, survive;
		// the three balances are always overwritten.
		GameServer.Player me = server.player(PHONE) != null ? server.player(PHONE) : server.addPlayer(PHONE, "Me", PASSWORD);
		me.jade = jade;
		me.gold = gold;
		me.letters = letters;
		launch();
		tapButton(100, 740);
		waitFor(() -> top() instanceof PhoneAuthScene);
		tapButton(450, 110);
		waitFor(() -> top() instanceof PasswordScene);
		type(field(top(), "passwordField"), PASSWORD);
		tapButton(450, 110);
		// Returns only once the lobby scene is on top and the user id is filled in.
		waitFor(() -> top() instanceof FriendRankScene && GameUtils.saveData.user.id != null);
		return me;
	}

	private boolean sent(String request) {
		// Searches the text of the whole list, so a request's start with part of its query is
		// enough, and a bare path matches any request to it.
		return server.requests.toString().contains(request);
	}

	private String text(String field) {
		// Reads a Text field of the current scene by name, with the type argument for field given
		// explicitly.
		return this.<Text>field(scene(), field).getText().toString();
	}

	@Test
	public void goldShopBuysGoldWithJewels() {
		GameServer.Player me = lobby(60, 100, 5);
		tap(GoldButton.getInstance().sprite);
		waitFor(() -> scene() instanceof CoinShopScene);
		// In the second gold pack, 50 jade buys 11,000 gold, so 60 jade and 100 gold become 10 and
		// 11,100, on the server too, and the new balance shows with a comma.
		tap(this.<IEntity[]>field(scene(), "buttons")[1]);
		waitFor(() -> GameUtils.saveData.user.gold == 11100);
		assertTrue(sent("/spent_jades/buy_gold/?token=" + me.token + "&spend_count=50&buyed_count=11000"));
		assertEquals(10, GameUtils.saveData.user.jade);
		assertEquals(10, me.jade);
		assertEquals(11100, me.gold);
		assertTrue(texts(scene()).contains("11,100"));
	}

	@Test
	public void goldShopExitChecksTheLevelThenReturnsWhereThePlayerCameFrom() {
		// Stored first with last level 3, which login turns into saveData's level.
		server.addPlayer(PHONE, "Me", PASSWORD).lastLevel = 3;
		lobby(20, 1500, 5);
		assertEquals(3, GameUtils.saveData.user.level);
		tap(GoldButton.getInstance().sprite);
		waitFor(() -> scene() instanceof CoinShopScene);
		// Leaving the gold shop returns to where it was opened, the lobby here and the letter shop
		// later.
		tapButton(240, 680);
		waitFor(() -> scene() instanceof FriendRankScene);
		assertEquals(3, GameUtils.saveData.user.level);
		tap(CountdownButton.getInstance().button);
		waitFor(() -> scene() instanceof LetterScene);
		tap(GoldButton.getInstance().sprite);
		waitFor(() -> scene() instanceof CoinShopScene);
		tapButton(240, 680);
		waitFor(() -> scene() instanceof LetterScene);
		tap(GoldButton.getInstance().sprite);
		waitFor(() -> scene() instanceof CoinShopScene);
		// The first pack raises gold from 1,500 to 3,500. Leaving now shows the level-up scene
		// with top level 5, which leaving with 1,500 gold did not.
		tap(this.<IEntity[]>field(scene(), "buttons")[0]);
		waitFor(() -> GameUtils.saveData.user.gold == 3500);
		tapButton(240, 680);
		waitFor(() -> scene() instanceof LevelUpScene);
		assertEquals(5, GameUtils.saveData.user.topLevel);
	}

	@Test
	public void tooFewJewelsShowTheJewelAlertWhoseOkLeadsToTheJewelShop() {
		lobby(8, 100, 5);
		tap(GoldButton.getInstance().sprite);
		waitFor(() -> scene() instanceof CoinShopScene);
		// With 8 jade the first pack is refused with the jewel alert, and the alert's left button
		// only returns to the gold shop.
		tap(this.<IEntity[]>field(scene(), "buttons")[0]);
		waitFor(() -> top() instanceof JewelAlertScene);
		tapButton(24 + 128, 592 + 40);
		waitFor(() -> top() instanceof CoinShopScene);
		tapButton(240, 680);
		waitFor(() -> scene() instanceof FriendRankScene);
		tap(CountdownButton.getInstance().button);
		waitFor(() -> scene() instanceof LetterScene);
		tap(this.<IEntity[]>field(scene(), "letterButtons")[1]);
		waitFor(() -> top() instanceof JewelAlertScene);
		assertFalse(sent("/spent_jades/"));
		assertEquals(8, GameUtils.saveData.user.jade);
		// In the letter shop, the same refusal's right button opens the jewel shop; no spend
		// request was sent, and jade stays 8.
		tapButton(242 + 128, 592 + 40);
		waitFor(() -> scene() instanceof GemShopScene);
	}

	@Test
	public void letterShopBuysLettersWithJewels() {
		GameServer.Player me = lobby(30, 100, 5);
		tap(CountdownButton.getInstance().button);
		waitFor(() -> scene() instanceof LetterScene);
		// The second letter pack costs 10 jade for 12 letters, so 30 jade and 5 letters become 20
		// and 17. The badge shows, and 12 appears in the scene.
		tap(this.<IEntity[]>field(scene(), "letterButtons")[1]);
		waitFor(() -> GameUtils.saveData.letterCount == 17);
		assertTrue(sent("/spent_jades/buy_invitation/?token=" + me.token + "&spend_count=10&buyed_count=12"));
		assertEquals(20, GameUtils.saveData.user.jade);
		assertEquals(20, me.jade);
		assertEquals(17, me.letters);
		assertTrue(CountBadge.getInstance().sprite.isVisible());
		assertTrue(texts(scene()).contains("12"));
	}

	@Test
	public void outOfLettersAlertLeadsToTheLetterShop() {
		lobby(30, 100, 0);
		// With no letters, tapping start in the game scene raises the letter alert, whose right
		// button opens the letter shop.
		tapButton(300, 680);
		waitFor(() -> scene() instanceof GameScene);
		tap(field(scene(), "startButton"));
		waitFor(() -> top() instanceof LetterAlertScene);
		tapButton(242 + 128, 648 + 40);
		waitFor(() -> scene() instanceof LetterScene);
	}

	@Test
	public void jewelShopPackAsksBillingAndAPaidPurchaseIsVerifiedAndCredited() {
		GameServer.Player me = lobby(5, 100, 5);
		tap(JewelButton.getInstance().sprite);
		waitFor(() -> scene() instanceof GemShopScene);
		// The second jewel pack is sku j_80. The sku is saved to prefs before billing, and
		// purchasing stays set until the result comes back.
		tap(this.<IEntity[]>field(scene(), "packButtons")[1]);
		assertEquals("j_80", GameUtils.getPref("MY_SKU"));
		assertTrue(main.purchasing);
		// The buy intent the billing service gave is launched; its purchase screen (the stand-in) answers unpaid.
		ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
		// The buy intent is launched with request code 10001, and the same code is passed back to
		// onActivityResult.
		assertEquals(10001, request.requestCode);
		request.send();
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(BuyActivity.class.getName(), screen.getComponent().getClassName());
		// Builds the purchase screen from the intent the sender started and returns its unpaid
		// result to main, so nothing is credited.
		Activity store = Robolectric.buildActivity(BuyActivity.class, screen).setup().get();
		main.onActivityResult(request.requestCode, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
		run(500);
		assertFalse(main.purchasing);
		assertFalse(sent("/purchasings/item/"));
		assertEquals(5, GameUtils.saveData.user.jade);
		// Tapped again and this time paid.
		tap(this.<IEntity[]>field(scene(), "packButtons")[1]);
		String paid = "{\"productId\":\"j_80\",\"purchaseToken\":\"tok-1\"}";
		// Registers the paid purchase as owned with the billing service before the result is
		// delivered.
		InAppBillingService.addOwnedPurchase("j_80", paid, "sig");
		main.onActivityResult(10001, Activity.RESULT_OK,
				new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", paid).putExtra("INAPP_DATA_SIGNATURE", "sig"));
		// A RESPONSE_CODE of 0 with data and signature counts as paid, giving 5 + 80 = 85 jade
		// after the purchase and notify requests, and MY_SKU is removed.
		waitFor(() -> GameUtils.saveData.user.jade == 85);
		assertTrue(sent("/purchasings/item/?token=" + me.token + "&product_id=80"));
		assertTrue(sent("/seven_tournament_volunteers/notify_ranking/?token=" + me.token + "&get_gold=0&get_jade=80"));
		assertEquals(85, me.jade);
		assertNull(GameUtils.getPref("MY_SKU"));
		assertTrue(texts(scene()).contains("85"));
	}

	@Test
	public void unconsumedPurchaseFoundAtStartIsFinishedTheSameWay() {
		GameServer.Player me = server.addPlayer(PHONE, "Me", PASSWORD);
		me.jade = 5;
		// An owned j_180 is left unconsumed, with MY_SKU and the player's token already in prefs,
		// so launch finishes the purchase without any tap.
		InAppBillingService.addOwnedPurchase("j_180", "{\"productId\":\"j_180\",\"purchaseToken\":\"tok-2\"}", "sig");
		// The device holds the login of the player who paid.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("MY_SKU", "j_180").putString("TOKEN", me.token).commit();
		GameUtils.saveData = new Player(); // as a new process has it (an earlier test's Main.onDestroy cleared it)
		launch();
		// Done means 185 jade on the server (5 + 180), the purchase request sent and main's
		// loading cleared; a further second of frames then runs before the checks.
		waitFor(() -> me.jade == 185 && sent("/purchasings/item/") && !(boolean) field(main, "loading"));
		run(1000);
		assertTrue(sent("/purchasings/item/?token=" + me.token + "&product_id=180"));
		assertEquals(185, me.jade);
		assertNull(GameUtils.getPref("MY_SKU"));
	}

	@Test
	public void couponOfSixteenDigitsIsUsed() {
		GameServer.Player me = lobby(5, 100, 5);
		server.addCoupon("1234567890123456", 30, "Sponsor");
		tap(JewelButton.getInstance().sprite);
		waitFor(() -> scene() instanceof GemShopScene);
		tapButton(24 + 128, 648 + 32);
		waitFor(() -> scene() instanceof CouponScene);
		// 55 is typed and then cleared with key 11, so the code starts empty.
		enter("55");
		tap(this.<IEntity[]>field(scene(), "keypadButtons")[11]); // clear
		enter("12345678901234567"); // a 17th digit is not taken
		// The 16 digits show in four groups of four.
		assertTrue(texts(scene()).containsAll(List.of("1234", "5678", "9012", "3456")));
		tapButton(132 + 128, 622 + 32);
		waitFor(() -> top() instanceof CouponResultScene);
		// Using the coupon adds its 30 jade to 5, giving 35, and the result names the amount and
		// the issuer.
		assertTrue(sent("/coupons/using/?token=" + me.token + "&serial=1234567890123456"));
		assertEquals(35, GameUtils.saveData.user.jade);
		assertTrue(texts(top()).containsAll(List.of("x30 jade added", "Issued by Sponsor")));
	}

	/** Digits 1-9 are keys 0-8, 0 is key 10. */
	private void enter(String digits) {
		IEntity[] keys = field(scene(), "keypadButtons");
		// Maps '1' to '9' to c - '1', so '5' is key 4, and maps '0' to key 10; keys 9 and 11,
		// delete and clear, are never reached through this helper.
		for (char c : digits.toCharArray()) tap(keys[c == '0' ? 10 : c - '1']);
	}

	@Test
	public void couponUploadWaitsForSixteenDigitsAndAnInvalidCouponIsRefused() {
		GameServer.Player me = lobby(5, 100, 5);
		tap(JewelButton.getInstance().sprite);
		waitFor(() -> scene() instanceof GemShopScene);
		tapButton(24 + 128, 648 + 32);
		waitFor(() -> scene() instanceof CouponScene);
		// Fifteen digits are not enough, and the use button sends nothing.
		enter("999999999999999");
		tapButton(132 + 128, 622 + 32);
		run(500);
		assertFalse(sent("/coupons/using/"));
		// A 16th digit is typed and deleted, then 9 makes sixteen nines. The unknown code is sent
		// and refused with a message, and jade stays 5.
		enter("1");
		tap(this.<IEntity[]>field(scene(), "keypadButtons")[9]); // delete
		enter("9");
		assertTrue(texts(scene()).contains("9999"));
		tapButton(132 + 128, 622 + 32);
		waitFor(() -> top() instanceof CouponResultScene);
		assertTrue(sent("/coupons/using/?token=" + me.token + "&serial=9999999999999999"));
		assertTrue(texts(top()).contains("Wrong coupon number."));
		assertEquals(5, GameUtils.saveData.user.jade);
	}

	@Test
	public void goldMallShowsItsItemsAndJoinsOne() {
		long now = System.currentTimeMillis();
		// The item opened a minute ago, closes 30 minutes from now and costs 500 of the player's
		// 1,000 gold.
		GameServer.GoldmallItem item = server.addGoldmallItem("Prize", 500, now - 60000, now + 30 * 60000);
		GameServer.Player me = lobby(5, 1000, 5);
		tap(SpeedButton.getInstance().sprite);
		// Waits for one filled slot. Before joining, the slot shows reward 0 and 0.0%, and its
		// image is 128 wide.
		waitFor(() -> scene() instanceof GoldMallScene && (int) field(scene(), "slotCount") == 1);
		assertTrue(sent("/goldmall_items/get/?token=" + me.token));
		assertEquals("0", text("rewardText0"));
		assertEquals("0.0%", text("percentText0"));
		assertEquals(128f, ((Sprite) this.<Text>field(scene(), "timerText0").getParent()).mWidth, 0f); // the item's image
		String timer = text("timerText0");
		run(3000);
		// After three seconds the countdown has moved and still reads 2x:xx, since the item ends
		// about 30 minutes out.
		assertTrue(timer + " -> " + text("timerText0"), text("timerText0").matches("2\\d:\\d\\d") && !text("timerText0").equals(timer));
		// Joining sends submit with the item id and takes 500 gold. As the only entrant, the
		// player lifts the slot to 1 and 100.0%.
		tapButton(37 + 128, 346 + 32);
		waitFor(() -> top() instanceof AlertView);
		assertTrue(sent("/goldmall_players/submit/?token=" + me.token + "&goldmall_item_id=" + item.id));
		assertEquals(500, GameUtils.saveData.user.gold);
		assertEquals(500, me.gold);
		assertEquals("1", text("rewardText0"));
		assertEquals("100.0%", text("percentText0"));
	}

	@Test
	public void goldMallRefusalsShowTheirMessages() {
		long now = System.currentTimeMillis();
		server.addGoldmallItem("Dear", 5000, now - 60000, now + 3 * 3600000);
		// One item costs more than the player's 1,000 gold, and the other opens an hour from now.
		server.addGoldmallItem("Later", 10, now + 3600000, now + 5 * 3600000);
		// The items' images do not decode (to null, as on Android): their slots show without them.
		server.png = "no image".getBytes();
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		lobby(5, 1000, 5);
		tap(SpeedButton.getInstance().sprite);
		waitFor(() -> scene() instanceof GoldMallScene && (int) field(scene(), "slotCount") == 2);
		// The first slot refuses for gold and the second for timing, each with its own message;
		// the tap at 233,556 closes the first message, and gold stays 1,000.
		tapButton(37 + 128, 346 + 32);
		waitFor(() -> top() instanceof com.syrator.nabuza.dialog.MessageScene);
		assertTrue(texts(top()).contains(app.getString(R.string.not_enough_gold_notjoin)));
		tapButton(133 + 100, 516 + 40);
		waitFor(() -> top() instanceof GoldMallScene);
		tapButton(243 + 128, 346 + 32);
		waitFor(() -> top() instanceof com.syrator.nabuza.dialog.MessageScene);
		assertTrue(texts(top()).contains(app.getString(R.string.timeover_join)));
		assertEquals(1000, GameUtils.saveData.user.gold);
	}
}
