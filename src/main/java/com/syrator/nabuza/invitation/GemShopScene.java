/*
 * Builds the jewel shop screen as a single cached AndEngine scene: five pack buttons start an
 * in-app purchase, one button opens the coupon screen and one exit button returns to a previous
 * screen. The constructor loads every texture and builds the sprites once, and getInstance()
 * reuses that instance and re-attaches the jewel and gold sprites, which are shared with other
 * scenes. A pack tap records the chosen product id and a random payload in Main and in
 * preferences, then asks the billing service for a buy intent and launches it. The exit button
 * picks its target from GameUtils scene flags, checked in a fixed order.
 */
package com.syrator.nabuza.invitation;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.syrator.nabuza.FriendRankScene;
import com.syrator.nabuza.GameScene;
import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.GiftScene;
import com.syrator.nabuza.GoldMallScene;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.MessageScene;
import com.syrator.nabuza.billing.BillingClient;
import com.syrator.nabuza.billing.BillingResult;
import com.syrator.nabuza.custom.BackgroundBoard;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Created only through getInstance(), which keeps one instance in the static field until
 * clearInstance() drops it.
 */
public final class GemShopScene extends Scene {

  //  インスタンス
  private static GemShopScene instance = null;

  //  グローバル変数(UI系)
  private final AnimatedSprite[]      packButtons;

  //  グローバル変数(画像系)
  private ITextureRegion              titleAlertRegion;
  private TiledTextureRegion          jadeButtonRegion;
  private ITextureRegion              exitButtonRegion;
  private ITextureRegion              uploadButtonRegion;
  private TiledTextureRegion          alertTextRegion;
  private TiledTextureRegion          alertWhiteTextRegion;

  //  インスタンス生成
  private GemShopScene() {

    //  初期化
    packButtons = new AnimatedSprite[5];

    //  画像読込
    GameUtils.setTextureFolder(true);
    // The two assets loaded while setTextureFolder(true) is in effect come from one asset folder;
    // the call before the exit atlas switches the remaining four to the other.
    BitmapTextureAtlas titleAlertAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR);
    titleAlertRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(titleAlertAtlas, Main.getInstance(), "title_alert.png");
    titleAlertAtlas.load();
    BitmapTextureAtlas jadeAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    // The image is split into one column of five tiles, one per pack, and each button shows the
    // tile matching its loop index.
    jadeButtonRegion= BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(jadeAtlas, Main.getInstance(), "sale_btn_jade.png", 1, 5);
    jadeAtlas.load();
    GameUtils.setTextureFolder(false);
    BitmapTextureAtlas exitAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256,  64, TextureOptions.BILINEAR);
    exitButtonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(exitAtlas, Main.getInstance(), "help_exit_btn.png");
    exitAtlas.load();
    BitmapTextureAtlas uploadAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256,  64, TextureOptions.BILINEAR);
    uploadButtonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(uploadAtlas, Main.getInstance(), "cp_upload_btn.png");
    uploadAtlas.load();
    BitmapTextureAtlas alertTextAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    // The strip holds fourteen tiles, and this scene shows only tile 8 of it (see the warning text
    // below).
    alertTextRegion= BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(alertTextAtlas, Main.getInstance(), "title_alert_text.png", 1, 14);
    alertTextAtlas.load();
    BitmapTextureAtlas alertWhiteAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    alertWhiteTextRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(alertWhiteAtlas, Main.getInstance(), "alert_white_text.png", 1, 2);
    alertWhiteAtlas.load();

    //  背景
    mBackground = new SpriteBackground(BackgroundBoard.getInstance().sprite);
    // The title panel is drawn at (2, 106) on top of the shared board background.
    this.attachChild(new Sprite(2.0f, 106.0f, titleAlertRegion, Main.getInstance().engine.mVertexBufferObjectManager));

    //  宝石表示
    JewelButton.getInstance().sprite.detachSelf();
    // The jewel and gold sprites are single shared objects, so each is detached from whatever
    // scene holds it before being attached here.
    this.attachChild(JewelButton.getInstance().sprite);

    //  コイン表示
    GoldButton.getInstance().sprite.detachSelf();
    this.attachChild(GoldButton.getInstance().sprite);
    // Only the gold sprite is registered for touch, so the jewel display does not react to taps in
    // this scene.
    this.registerTouchArea(GoldButton.getInstance().sprite);

    //  警告文
    AnimatedSprite buyAlertText = new AnimatedSprite(38.0f, 138.0f, alertTextRegion, Main.getInstance().engine.mVertexBufferObjectManager);
    buyAlertText.mCurrentTileIndex = 8;
    this.attachChild(buyAlertText);

    //  購入用ボタン
    for(int i = 0; i < 5; i++) {
      // Buttons are stacked 78 pixels apart starting at y = 203, so button 0 sits at 203 and
      // button 4 at 515.
      packButtons[i] = new AnimatedSprite(40.0f, (float)(i * 78 + 203), jadeButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
        // Arms the button on press; a release counts as a tap only while this is still true.
        boolean isTouched = false;
        @Override
        public final boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
          // Press arms the button, enlarges it and plays a sound; dragging re-arms or disarms it
          // by position; release acts only when armed; a touch outside disarms it.
          switch(event.getAction()) {
          case TouchEvent.ACTION_DOWN:
            //  押した判定取得
            isTouched = true;
            //  タッチ時の演出
            setScale(1.1f);
            Main.playFx();
            break;
          case TouchEvent.ACTION_UP:
            //  ボタン範囲内か&ボタンを押した判定になっているか
            if(isTouched) {
              final Main m = Main.getInstance();
              final int pos = getTag();
              // While m.purchasing is true every further pack tap does nothing, and nothing in
              // this scene sets it back to false.
              if(!m.purchasing) {
                m.purchasing = true;
                // The tag set in the loop below picks the product id; a tap on button 2 stores
                // "j_180".
                switch(pos) {
                  case 0: m.productId = "j_20"; break;
                  case 1: m.productId = "j_80"; break;
                  case 2: m.productId = "j_180"; break;
                  case 3: m.productId = "j_500"; break;
                  case 4: m.productId = "j_1500"; break;
                }
                //  決済鍵取得
                final String payload = GameUtils.randomString();
                GameUtils.putStringPref("PAYLOAD", payload);
                GameUtils.putStringPref("MY_SKU", m.productId);
                //  課金開始
                try {
                  final BillingClient helper = m.billingHelper;
                  final Activity activity = Main.instance;
                  final String sku = m.productId;
                  final BillingClient.PurchaseListener listener = m.purchaseListener;
                  // If any of these three calls throws BillingException, control jumps to the
                  // outer catch and the listener is never called.
                  helper.checkAlive();
                  helper.checkReady("launchPurchaseFlow");
                  helper.beginAsync("launchPurchaseFlow");
                  if("inapp".equals("subs") && !helper.subscriptionsSupported) {
                    final BillingResult result = new BillingResult(-1009, "Subscriptions are not available.");
                    helper.endAsync();
                    if(listener != null) listener.onPurchaseFinished(result, null);
                  } else {
                    try {
                      new StringBuilder("Constructing buy intent for ").append(sku).append(", item type: ").append("inapp");
                      // Requests a buy intent from the Play billing service (API version 3) for
                      // this package, SKU and "inapp" item type, carrying the payload.
                      final Bundle buyIntentBundle = helper.service.getBuyIntent(3, helper.context.getPackageName(), sku, "inapp", payload);
                      final int response = BillingClient.getResponseCode(buyIntentBundle);
                      // A response code of 0 means success; any other code ends the async section
                      // and reports that code to the listener with a null purchase.
                      if(response != 0) {
                        new StringBuilder("Unable to buy item, Error response: ").append(BillingClient.getResponseText(response));
                        helper.endAsync();
                        final BillingResult result = new BillingResult(response, "Unable to buy item");
                        if(listener != null) listener.onPurchaseFinished(result, null);
                      } else {
                        // The bundle's BUY_INTENT entry holds the PendingIntent that opens the
                        // purchase screen.
                        final PendingIntent pendingIntent = (PendingIntent)buyIntentBundle.getParcelable("BUY_INTENT");
                        new StringBuilder("Launching buy intent for ").append(sku).append(". Request code: 10001");
                        // The request code, listener and item type are stored on the helper before
                        // launch; the purchase result later reaches the activity's
                        // onActivityResult with request code 10001.
                        helper.requestCode = 10001;
                        helper.purchaseListener = listener;
                        helper.purchaseItemType = "inapp";
                        // The three zeros are the flags mask, flags values and extra flags
                        // arguments of startIntentSenderForResult.
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 10001, new Intent(),
                          Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                      }
                    } catch(final IntentSender.SendIntentException ex) {
                      // A failed send ends the async section and reports code -1004 with a null
                      // purchase; a RemoteException below reports -1001 the same way.
                      ex.printStackTrace();
                      helper.endAsync();
                      final BillingResult result = new BillingResult(-1004, "Failed to send intent.");
                      if(listener != null) listener.onPurchaseFinished(result, null);
                    } catch(final RemoteException ex) {
                      ex.printStackTrace();
                      helper.endAsync();
                      final BillingResult result = new BillingResult(-1001, "Remote exception while starting purchase flow");
                      if(listener != null) listener.onPurchaseFinished(result, null);
                    }
                  }
                } catch(final BillingClient.BillingException ignore) {}
              }
              // Restores normal size after an armed release, whether or not a purchase was
              // started.
              setScale(1.0f);
            }
            break;
          case TouchEvent.ACTION_MOVE:
            //  ボタン範囲内か判定
            if(mWidth > pTouchAreaLocalX && 0.0f < pTouchAreaLocalX && getHeight() > pTouchAreaLocalY && 0.0f < pTouchAreaLocalY) {
              //  押した判定取得
              isTouched = true;
              //  タッチ時の演出
              setScale(1.1f);
            } else {
              //  押した判定取得
              isTouched = false;
              //  タッチ時の演出
              setScale(1.0f);
            }
            break;
          case TouchEvent.ACTION_OUTSIDE:
            //  押した判定取得
            if(isTouched) {
              //  押した判定取得
              isTouched = false;
              //  タッチ時の演出
              setScale(1.0f);
            }
            break;
          }
          // Returning true consumes every action, so the event is not passed to areas behind this
          // button.
          return true;
        }
      };
      // The tag drives the product lookup above, and the tile index picks the pack image; both
      // equal i.
      packButtons[i].setTag(i);
      packButtons[i].mCurrentTileIndex = i;
      this.attachChild(packButtons[i]);
      this.registerTouchArea(packButtons[i]);
    }

    //  ボタン
    final Sprite couponButton = new Sprite(24.0f, 648.0f, uploadButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
      // This button uses the upload image and opens CouponScene on an
      // armed release.
      boolean isTouched = false;
      @Override
      public final boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        switch(pSceneTouchEvent.getAction()) {
        case TouchEvent.ACTION_DOWN:
          //  押した判定取得
          isTouched = true;
          //  タッチ時の演出
          setScale(1.1f);
          Main.playFx();
          break;
        case TouchEvent.ACTION_UP:
          //  ボタン範囲内か&ボタンを押した判定になっているか
          if(isTouched) {
            //  タッチ時の演出
            setScale(1.0f);
            // An armed release always leaves for the coupon screen, with no other condition.
            Main.getInstance().switchScene(CouponScene.getInstance());
          }
          break;
        case TouchEvent.ACTION_MOVE:
          //  ボタン範囲内か判定
          if(mWidth > pTouchAreaLocalX && 0.0f < pTouchAreaLocalX && getHeight() > pTouchAreaLocalY && 0.0f < pTouchAreaLocalY) {
            //  押した判定取得
            isTouched = true;
            //  タッチ時の演出
            setScale(1.1f);
          } else {
            //  押した判定取得
            isTouched = false;
            //  タッチ時の演出
            setScale(1.0f);
          }
          break;
        case TouchEvent.ACTION_OUTSIDE:
          //  押した判定取得
          if(isTouched) {
            //  押した判定取得
            isTouched = false;
            //  タッチ時の演出
            setScale(1.0f);
          }
          break;
        }
        return true;
      }
    };
    this.attachChild(couponButton);
    this.registerTouchArea(couponButton);

    //  ボタン
    final Sprite exitButton = new Sprite(242.0f, 648.0f, exitButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
      boolean isTouched = false;
      @Override
      public final boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        switch(pSceneTouchEvent.getAction()) {
        case TouchEvent.ACTION_DOWN:
          //  押した判定取得
          isTouched = true;
          //  タッチ時の演出
          setScale(1.1f);
          Main.playFx();
          break;
        case TouchEvent.ACTION_UP:
          //  ボタン範囲内か&ボタンを押した判定になっているか
          if(isTouched) {
            //  タッチ時の演出
            setScale(1.0f);
            // Clears the busy flag that getInstance() sets, before any scene switch.
            GameUtils.networkBusy = false;
            // The first flag that is true wins, so with both goldMallOpen and letterSceneOpen set
            // the exit goes to the gold mall; with no flag set it goes to the game scene if the
            // last scene name is "WaitingRoomScene", otherwise to the friend ranking.
            if(GameUtils.goldMallOpen) {
              Main.getInstance().switchScene(GoldMallScene.show());
            } else if(GameUtils.giftSceneOpen) {
              Main.getInstance().switchScene(GiftScene.getInstance());
            } else if(GameUtils.messageSceneOpen) {
              Main.getInstance().switchScene(MessageScene.getInstance());
            } else if(GameUtils.invitationOpen) {
              Main.getInstance().switchScene(InvitationScene.getInstance());
            } else if(GameUtils.letterSceneOpen) {
              // LetterScene keeps letterSceneOpen true while it is in use, so leaving the shop from
              // there returns to it.
              Main.getInstance().switchScene(LetterScene.getInstance());
            } else if(GameUtils.couponSceneOpen) {
              Main.getInstance().switchScene(CouponScene.getInstance());
            } else if(GameUtils.settingsOpen) {
              Main.getInstance().switchScene(SettingsScene.getInstance());
            } else if(GameUtils.lastSceneName.equals("WaitingRoomScene")) {
              Main.getInstance().switchScene(GameScene.getInstance());
            } else {
              Main.getInstance().switchScene(FriendRankScene.getInstance());
            }
          }
          break;
        case TouchEvent.ACTION_MOVE:
          //  ボタン範囲内か判定
          if(mWidth > pTouchAreaLocalX && 0.0f < pTouchAreaLocalX && getHeight() > pTouchAreaLocalY && 0.0f < pTouchAreaLocalY) {
            //  押した判定取得
            isTouched = true;
            //  タッチ時の演出
            setScale(1.1f);
          } else {
            //  押した判定取得
            isTouched = false;
            //  タッチ時の演出
            setScale(1.0f);
          }
          break;
        case TouchEvent.ACTION_OUTSIDE:
          //  押した判定取得
          if(isTouched) {
            //  押した判定取得
            isTouched = false;
            //  タッチ時の演出
            setScale(1.0f);
          }
          break;
        }
        return true;
      }
    };
    this.attachChild(exitButton);
    this.registerTouchArea(exitButton);

    //  警告文
    AnimatedSprite alertWhiteText = new AnimatedSprite(0.0f, 698.0f, alertWhiteTextRegion, Main.getInstance().engine.mVertexBufferObjectManager);
    alertWhiteText.mCurrentTileIndex = 1;
    this.attachChild(alertWhiteText);

    //  設定
    mTouchAreaBindingOnActionDownEnabled = true;
    // With down-binding on, the area that got ACTION_DOWN receives the later MOVE and UP even
    // outside its bounds, which is why the handlers check bounds themselves; areas are searched
    // front to back, so the topmost sprite is tried first.
    mOnAreaTouchTraversalFrontToBack = true;
    mTouchAreaBindingOnActionMoveEnabled = true;
  }

  //  ゲッタ
  public static GemShopScene getInstance() {
    // Every call sets networkBusy, whether the scene is built or reused.
    GameUtils.networkBusy = true;
    if(instance == null) instance = new GemShopScene();
    else {
      //  インスタンス利用時の再描画
      final GemShopScene me = instance;
      // AndEngine will not attach an entity that still has a parent, so each shared sprite is
      // detached before it is re-attached to the reused scene.
      JewelButton.getInstance().sprite.detachSelf();
      me.attachChild(JewelButton.getInstance().sprite);
      GoldButton.getInstance().sprite.detachSelf();
      me.attachChild(GoldButton.getInstance().sprite);
      me.registerTouchArea(GoldButton.getInstance().sprite);
    }
    return instance;
  }

  //  デストラクタ
  public static void clearInstance() {
    // The next getInstance() builds a new scene and reloads every texture.
    instance = null;
  }
}
