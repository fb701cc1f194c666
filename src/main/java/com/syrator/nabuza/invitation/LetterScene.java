/*
 * Builds the invitation-letter shop as a cached AndEngine scene: five buttons each trade jewels
 * for a number of letters, and a row of icons plus a counter badge shows how many letters the
 * player holds. A tap starts a RewardTask, which runs the purchase call on a background thread
 * behind a modal indicator. On success it deducts jewels, adds letters and refreshes the displays
 * on the UI thread; on failure it shows an alert. getInstance() marks the scene as open and
 * re-syncs the icons, the badge and the shared jewel and gold sprites each time the instance is
 * reused.
 */
package com.syrator.nabuza.invitation;

import android.os.AsyncTask;

import com.syrator.nabuza.FriendRankScene;
import com.syrator.nabuza.GameScene;
import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.JewelAlertScene;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.api.PurchaseApi;
import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.dialog.CountBadge;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Kept as a single instance in the static field until clearInstance() drops it.
 */
public final class LetterScene extends Scene {

  //  インスタンス
  private static LetterScene instance = null;

  //  グローバル変数(ゲーム系)
  private boolean                busy = false;

  //  グローバル変数(ＵＩ系)
  private final AnimatedSprite[] letterButtons    = new AnimatedSprite[5];
  /**
   * Up to five letter icons; the number shown is the letter count capped at five, and the badge
   * shows anything above that.
   */
  private final Sprite[]         letterIcons      = new Sprite[5];
  /**
   * Refers to the badge sprite shared through CountBadge, so it may be attached to another scene
   * when this one is shown.
   */
  private Sprite                 counterSprite;

  //  グローバル変数(画像系)
  private TiledTextureRegion     inviteButtonRegion;
  private ITextureRegion         letterRegion;
  private TiledTextureRegion     letterCountRegion;
  private TiledTextureRegion     letterCountRightRegion;
  private ITextureRegion         letterBgRegion;
  private ITextureRegion         exitButtonRegion;

  //  インスタンス生成
  private LetterScene() {

    //  画像読込
    GameUtils.setTextureFolder(true);
    // The four assets loaded while setTextureFolder(true) holds come from one asset folder; the
    // background and exit image come from the other.
    BitmapTextureAtlas inviteAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    inviteButtonRegion= BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(inviteAtlas, Main.getInstance(), "sale_btn_invitation.png", 1, 5);
    inviteAtlas.load();
    BitmapTextureAtlas letterAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 64, TextureOptions.BILINEAR);
    letterRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(letterAtlas, Main.getInstance(), "letter.png");
    letterAtlas.load();
    BitmapTextureAtlas letterCountAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    // Five frames in one column, cycled by animate() further down.
    letterCountRegion= BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(letterCountAtlas, Main.getInstance(), "letter_c.png", 1, 5);
    letterCountAtlas.load();
    BitmapTextureAtlas letterCountRightAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    letterCountRightRegion= BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(letterCountRightAtlas, Main.getInstance(), "letter_c_r.png", 1, 5);
    letterCountRightAtlas.load();
    GameUtils.setTextureFolder(false);
    BitmapTextureAtlas letterBgAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR);
    letterBgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(letterBgAtlas, Main.getInstance(), "letter_sale_bg.jpg");
    letterBgAtlas.load();
    BitmapTextureAtlas exitAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256,  64, TextureOptions.BILINEAR);
    exitButtonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(exitAtlas, Main.getInstance(), "help_exit_btn.png");
    exitAtlas.load();

    //  背景
    this.attachChild(new Sprite(0.0f, 0.0f, letterBgRegion, Main.getInstance().engine.mVertexBufferObjectManager));

    //  宝石表示
    JewelButton.getInstance().sprite.detachSelf();
    // Unlike the jewel shop, both shared sprites are registered for touch here.
    this.attachChild(JewelButton.getInstance().sprite);
    this.registerTouchArea(JewelButton.getInstance().sprite);

    //  コイン表示
    GoldButton.getInstance().sprite.detachSelf();
    this.attachChild(GoldButton.getInstance().sprite);
    this.registerTouchArea(GoldButton.getInstance().sprite);

    //  購入用ボタン
    for(int i = 0; i < 5; i++) {
      // Buttons are stacked 72 pixels apart starting at y = 234, so button 0 is at 234 and button
      // 4 at 522.
      letterButtons[i] = new AnimatedSprite(40.0f, (float)(i * 72 + 234), inviteButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
        boolean isTouched = false;
        @Override
        public final boolean onAreaTouched(TouchEvent event, float pTouchAreaLocalX, float pTouchAreaLocalY) {
          switch(event.getAction()) {
          case TouchEvent.ACTION_DOWN:
            //  押した判定取得
            isTouched = true;
            //  タッチ時の演出
            setScale(1.1f);
            Main.playFx();
            break;
          // An armed release starts a RewardTask with the button tag as its only parameter, which
          // selects the price tier.
          case TouchEvent.ACTION_UP:
            //  ボタン範囲内か&ボタンを押した判定になっているか
            if(isTouched) {
              //  リワード取得
              new RewardTask().execute(new Integer[]{ getTag() });
              //  タッチ時の演出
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
          return true;
        }
      };
      // The tag selects the price tier in RewardTask; the tile index selects the button image.
      letterButtons[i].setTag(i);
      letterButtons[i].mCurrentTileIndex = i;
      this.attachChild(letterButtons[i]);
      this.registerTouchArea(letterButtons[i]);
    }

    //  ボタン
    final Sprite exitButton = new Sprite(0.0f, 0.0f, exitButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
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
            // The flag is cleared before leaving so the jewel shop's exit chain will not route
            // back here.
            GameUtils.letterSceneOpen = false;
            // lastSceneName must not be null here, or equals throws NullPointerException.
            if(GameUtils.lastSceneName.equals("TestScene")) Main.getInstance().switchScene(FriendRankScene.getInstance());
            else Main.getInstance().switchScene(GameScene.getInstance());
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
    // Centres the button on x = 240, so an image 200 pixels wide lands at x = 140.
    exitButton.setPosition(240.0f - exitButton.mWidth * 0.5f, 646.0f);
    this.attachChild(exitButton);
    this.registerTouchArea(exitButton);

    //  未読所持数
    for(int i = 0; i < 5; i++) {
      // Icons sit 44 pixels apart from x = 127, so the fifth is at 303.
      letterIcons[i] = new Sprite(i * 44 + 127, 91.0f, letterRegion, Main.getInstance().engine.mVertexBufferObjectManager);
      this.attachChild(letterIcons[i]);
    }
    for(int i = 0; i < 5; i++) letterIcons[i].setVisible(false);
    // Shows min(letterCount, 5) icons; with 3 letters icons 0 to 2 appear, and a count of zero or
    // less leaves all hidden.
    for(int i = 0; i < (GameUtils.saveData.letterCount >= 5 ? 5 : GameUtils.saveData.letterCount); i++) letterIcons[i].setVisible(true);

    //  所持数表示
    AnimatedSprite letterCounterL = new AnimatedSprite(77.0f, 80.0f, letterCountRegion, Main.getInstance().engine.mVertexBufferObjectManager);
    // The frame durations are in milliseconds: 110 ms per frame on the left, 120 ms on the right.
    letterCounterL.animate(110l);
    this.attachChild(letterCounterL);
    AnimatedSprite letterCounterR = new AnimatedSprite(342.0f, 80.0f, letterCountRightRegion, Main.getInstance().engine.mVertexBufferObjectManager);
    letterCounterR.animate(120l);
    this.attachChild(letterCounterR);
    counterSprite = CountBadge.getInstance().sprite;
    // The badge is moved into this scene either way and stays visible only when more than five
    // letters are held.
    if(counterSprite.getParent() == null) {
      this.attachChild(counterSprite);
      if(GameUtils.saveData.letterCount <= 5) counterSprite.setVisible(false);
      else counterSprite.setVisible(true);
    } else {
      counterSprite.detachSelf();
      this.attachChild(counterSprite);
      if(GameUtils.saveData.letterCount <= 5) counterSprite.setVisible(false);
      else counterSprite.setVisible(true);
    }

    //  設定
    mTouchAreaBindingOnActionDownEnabled = true;
    mOnAreaTouchTraversalFrontToBack = true;
    mTouchAreaBindingOnActionMoveEnabled = true;
  }

  //  ゲッタ
  public static LetterScene getInstance() {
    // Set on every call so other scenes' exit logic knows this screen is open.
    GameUtils.letterSceneOpen = true;
    if(instance == null) instance = new LetterScene();
    else {
      //  インスタンス利用時の再描画
      final LetterScene me = instance;
      // The reused scene recomputes the icons and badge from the current letter count, because the
      // count may have changed while it was hidden.
      for(int i = 0; i < 5; i++) me.letterIcons[i].setVisible(false);
      for(int i = 0; i < (GameUtils.saveData.letterCount >= 5 ? 5 : GameUtils.saveData.letterCount); i++) me.letterIcons[i].setVisible(true);
      if(me.counterSprite.getParent() == null) {
        me.attachChild(me.counterSprite);
        if(GameUtils.saveData.letterCount <= 5) me.counterSprite.setVisible(false);
        else me.counterSprite.setVisible(true);
      } else {
        me.counterSprite.detachSelf();
        me.attachChild(me.counterSprite);
        if(GameUtils.saveData.letterCount <= 5) me.counterSprite.setVisible(false);
        else me.counterSprite.setVisible(true);
      }
      JewelButton.getInstance().sprite.detachSelf();
      me.attachChild(JewelButton.getInstance().sprite);
      // Unregistering before registering keeps a single touch registration for each shared sprite
      // across repeated reuse.
      me.unregisterTouchArea(JewelButton.getInstance().sprite);
      me.registerTouchArea(JewelButton.getInstance().sprite);
      GoldButton.getInstance().sprite.detachSelf();
      me.attachChild(GoldButton.getInstance().sprite);
      me.unregisterTouchArea(GoldButton.getInstance().sprite);
      me.registerTouchArea(GoldButton.getInstance().sprite);
    }
    return instance;
  }

  //  デストラクタ
  public static void clearInstance() {
    // The next getInstance() builds a new scene and reloads every texture.
    instance = null;
  }

  //  リワード取得
  final class RewardTask extends AsyncTask {
    /**
     * Sets busy and shows the indicator as a child scene with modal touch on, so this scene's
     * buttons take no taps while the request runs.
     */
    @Override
    protected final void onPreExecute() {
      //  処理中状態
      busy = true;
      //  インジケータ表示
      setChildScene(IndicatorScene.getInstance(), false, false, true);
      super.onPreExecute();
    }
    @Override
    protected final Object doInBackground(Object[] params) {
      //  ネットワーク処理
      String result = null;
      new PurchaseApi();
      final Integer[] pos = (Integer[])params;
      // Each tier first checks the jewel balance and then calls buyInvitation with its jewel cost
      // and letter count: 5 for 5, 10 for 12, 20 for 25, 40 for 55 and 100 for 150. With 30
      // jewels, tier 2 passes the check and calls buyInvitation(20, 25).
      switch(pos[0]) {
        case 0:
          if(GameUtils.saveData.user.jade >= 5) {
            result = (String)PurchaseApi.buyInvitation(5, 5);
          } else {
            return ((Integer)10).intValue();
          }
        break;
        case 1:
          if(GameUtils.saveData.user.jade >= 10) {
            result = (String)PurchaseApi.buyInvitation(10, 12);
          } else {
            return ((Integer)10).intValue();
          }
        break;
        case 2:
          if(GameUtils.saveData.user.jade >= 20) {
            result = (String)PurchaseApi.buyInvitation(20, 25);
          } else {
            return ((Integer)10).intValue();
          }
        break;
        case 3:
          if(GameUtils.saveData.user.jade >= 40) {
            result = (String)PurchaseApi.buyInvitation(40, 55);
          } else {
            return ((Integer)10).intValue();
          }
        break;
        case 4:
          if(GameUtils.saveData.user.jade >= 100) {
            result = (String)PurchaseApi.buyInvitation(100, 150);
          } else {
            return ((Integer)10).intValue();
          }
        break;
      }
      // Only a reply of "OK", in any letter case, returns the tier index; a null or other reply
      // returns 10, which onPostExecute treats as a failure.
      if(result != null && result.equalsIgnoreCase("OK")) {
        return pos[0];
      } else return ((Integer)10).intValue();
    }
    @Override
    protected final void onProgressUpdate(Object[] values) {
    }
    @Override
    protected final void onPostExecute(Object result) {
      //  結果を反映
      final int pos = ((Integer)result).intValue();
      //  インジケータ停止
      IndicatorScene.getInstance().back();
      // Each case applies the same cost and letter count as the matching tier in doInBackground,
      // updates the jewel display and closes this scene through back().
      switch(pos) {
        case 0:
          //  決済情報の反映
          GameUtils.saveData.user.jade -= 5;
          JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
          GameUtils.saveData.letterCount += 5;
          // The badge counts only letters beyond the five shown as icons, so with 12 letters it
          // reads 7.
          CountBadge.getInstance().setAmount(GameUtils.saveData.letterCount - 5);
          //  ダイアログクローズ
          back();
          break;
        case 1:
          //  決済情報の反映
          GameUtils.saveData.user.jade -= 10;
          JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
          GameUtils.saveData.letterCount += 12;
          CountBadge.getInstance().setAmount(GameUtils.saveData.letterCount - 5);
          //  ダイアログクローズ
          back();
          break;
        case 2:
          //  決済情報の反映
          GameUtils.saveData.user.jade -= 20;
          JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
          GameUtils.saveData.letterCount += 25;
          CountBadge.getInstance().setAmount(GameUtils.saveData.letterCount - 5);
          //  ダイアログクローズ
          back();
          break;
        case 3:
          //  決済情報の反映
          GameUtils.saveData.user.jade -= 40;
          JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
          GameUtils.saveData.letterCount += 55;
          CountBadge.getInstance().setAmount(GameUtils.saveData.letterCount - 5);
          //  ダイアログクローズ
          back();
          break;
        case 4:
          //  決済情報の反映
          GameUtils.saveData.user.jade -= 100;
          JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
          GameUtils.saveData.letterCount += 150;
          CountBadge.getInstance().setAmount(GameUtils.saveData.letterCount - 5);
          //  ダイアログクローズ
          back();
          break;
        // Any value outside 0 to 4, such as the 10 returned for low jewels or a failed call, shows
        // alert 1 as a modal child scene and changes no balances.
        default:
          //  エラーダイアログ表示
          setChildScene(JewelAlertScene.obtain(1), false, false, true);
          Main.getInstance().runOnUiThread(new Runnable() {
            @Override
            public final void run() {}
          });
          break;
      }
      //  未読所持状態を更新
      for(int i = 0; i < 5; i++) letterIcons[i].setVisible(false);
      // Re-syncs the icons after either outcome, using the same cap of five.
      for(int i = 0; i < (GameUtils.saveData.letterCount >= 5 ? 5 : GameUtils.saveData.letterCount); i++) letterIcons[i].setVisible(true);
      //  所持数を表示
      if(GameUtils.saveData.letterCount > 5) {
        // The badge is shown only above five letters; at five or fewer its visibility is left as
        // it was.
        CountBadge.getInstance().setAmount(GameUtils.saveData.letterCount - 5);
        counterSprite.setVisible(true);
      }
      //  解除
      busy = false;
    }
    /**
     * A cancelled task only clears busy; it does not call back() on the indicator.
     */
    @Override
    protected final void onCancelled() {
      //  解除
      busy = false;
    }
  }
}
