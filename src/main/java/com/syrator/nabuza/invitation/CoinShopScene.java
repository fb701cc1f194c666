/*
 * A singleton AndEngine scene where the player trades jade for gold in five fixed packs. The
 * constructor loads its textures and lays out the title, the shared jewel and gold counters, five
 * pack buttons and an exit button. Releasing a pack button starts a PurchaseTask with that
 * button's index. The task shows an indicator, calls PurchaseApi off the UI thread, and on an "OK"
 * reply moves jade to gold in GameUtils.saveData; otherwise it shows a jewel alert. The exit
 * button recomputes the level from gold and returns to a scene chosen from the GameUtils open
 * flags.
 */
package com.syrator.nabuza.invitation;

import android.os.AsyncTask;

import com.syrator.nabuza.FriendRankScene;
import com.syrator.nabuza.GameScene;
import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.GiftScene;
import com.syrator.nabuza.GoldMallScene;
import com.syrator.nabuza.JewelAlertScene;
import com.syrator.nabuza.LevelUpScene;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.MessageScene;
import com.syrator.nabuza.api.PurchaseApi;
import com.syrator.nabuza.custom.BackgroundBoard;
import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public final class CoinShopScene extends Scene {
 /**
  * Built lazily by getInstance and dropped by clearInstance, so the next getInstance builds a new
  * scene and loads its textures again.
  */
 private static CoinShopScene sharedInstance = null;

 /**
  * Index i of each button is both its tag, which is handed to PurchaseTask, and its tile in the
  * five-tile strip, so tile order must match the cases in doInBackground and onPostExecute.
  */
 private final AnimatedSprite buttons[] = new AnimatedSprite[5];
 private TiledTextureRegion goldButtonRegion;
 private ITextureRegion titleAlertRegion;
 private ITextureRegion exitButtonRegion;
 private TiledTextureRegion titleTextRegion;

 private CoinShopScene() {
  // The texture folder flag is true for the first two assets and false for the last two.
  GameUtils.setTextureFolder(true);
  BitmapTextureAtlas tempAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
  // The strip is cut into 1 column by 5 rows, one tile for each pack button.
  goldButtonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(tempAtlas, Main.getInstance(), "sale_btn_gold.png", 1, 5);
  tempAtlas.load();
  tempAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR);
  titleAlertRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(tempAtlas, Main.getInstance(), "title_alert.png");
  tempAtlas.load();
  GameUtils.setTextureFolder(false);
  tempAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 64, TextureOptions.BILINEAR);
  exitButtonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(tempAtlas, Main.getInstance(), "help_exit_btn.png");
  tempAtlas.load();
  tempAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
  titleTextRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(tempAtlas, Main.getInstance(), "title_alert_text.png", 1, 14);
  tempAtlas.load();
  setBackground(new SpriteBackground(BackgroundBoard.getInstance().sprite));
  attachChild(new Sprite(2, 106, titleAlertRegion, Main.getInstance().engine.mVertexBufferObjectManager));
  // AndEngine will not attach an entity that still has a parent, so the shared counter sprite is
  // detached from whichever scene last held it before being attached here.
  JewelButton.getInstance().sprite.detachSelf();
  attachChild(JewelButton.getInstance().sprite);
  // Only the jewel counter is registered for touches here; the gold counter is attached for
  // display only.
  registerTouchArea(JewelButton.getInstance().sprite);
  GoldButton.getInstance().sprite.detachSelf();
  attachChild(GoldButton.getInstance().sprite);
  TiledSprite textSprite = new AnimatedSprite(38, 138, titleTextRegion, Main.getInstance().engine.mVertexBufferObjectManager);
  textSprite.mCurrentTileIndex = 6;
  attachChild(textSprite);
  for (int i = 0; i < buttons.length; i++) {
   // Buttons are stacked 78 pixels apart from y = 203, so button 0 sits at 203 and button 4 at
   // 515.
   buttons[i] = new AnimatedSprite(40f, (float) (i * 78 + 203), goldButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
    boolean pressed = false;

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
     // A hidden button returns false so the touch is not consumed and other areas can take it.
     if (!isVisible()) return false;
     switch (pSceneTouchEvent.getAction()) {
      case TouchEvent.ACTION_DOWN:
       pressed = true;
       setScale(1.1f);
       Main.playFx();
       break;
      case TouchEvent.ACTION_MOVE:
       // Pressed stays set only while the touch lies strictly inside 0..mWidth horizontally and 0..getHeight()
       // vertically.
       if (mWidth > pTouchAreaLocalX && 0f < pTouchAreaLocalX && getHeight() > pTouchAreaLocalY && 0f < pTouchAreaLocalY) {
        pressed = true;
        setScale(1.1f);
       } else {
        pressed = false;
        setScale(1.0f);
       }
       break;
      case TouchEvent.ACTION_UP:
       if (pressed) {
        // The tag holds the index 0..4 set below, which doInBackground reads as values[0].
        new PurchaseTask().execute(getTag());
        setScale(1.0f);
       }
       break;
      case TouchEvent.ACTION_OUTSIDE:
       if (pressed) {
        pressed = false;
        setScale(1.0f);
       }
       break;
     }
     // Returning true consumes every action, so nothing behind the button sees it.
     return true;
    }
   };
   buttons[i].setTag(i);
   buttons[i].mCurrentTileIndex = i;
   attachChild(buttons[i]);
   registerTouchArea(buttons[i]);
  }
  // The x given here is replaced by the centered position set after construction.
  Sprite exitButton = new Sprite(240f, 646f, exitButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
   boolean pressed = false;

   @Override
   public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
    switch (pSceneTouchEvent.getAction()) {
     case TouchEvent.ACTION_DOWN:
      pressed = true;
      setScale(1.1f);
      Main.playFx();
      break;
     case TouchEvent.ACTION_MOVE:
      if (mWidth > pTouchAreaLocalX && 0f < pTouchAreaLocalX && getHeight() > pTouchAreaLocalY && 0f < pTouchAreaLocalY) {
       pressed = true;
       setScale(1.1f);
      } else {
       pressed = false;
       setScale(1.0f);
      }
      break;
     case TouchEvent.ACTION_UP:
      if (pressed) {
       setScale(1.0f);
       // Undoes the coinShopOpen set in getInstance, so it stays set only while the shop is open.
       GameUtils.coinShopOpen = false;
       // Raising the level only happens when gold maps above the best level reached; for example,
       // if gold now maps to level 5 and topLevel is 4, both topLevel and level become 5 and the
       // level-up scene opens.
       if (GameUtils.levelForValue(GameUtils.saveData.user.gold) > GameUtils.saveData.user.topLevel) {
        GameUtils.saveData.user.topLevel = GameUtils.levelForValue(GameUtils.saveData.user.gold);
        GameUtils.saveData.user.level = GameUtils.levelForValue(GameUtils.saveData.user.gold);
        Main.getInstance().switchMusic(4);
        Main.getInstance().switchScene(LevelUpScene.getInstance(true));
       } else {
        GameUtils.saveData.user.level = GameUtils.levelForValue(GameUtils.saveData.user.gold);

        // The first open flag found in this order wins; with none set, a last scene of
        // WaitingRoomScene leads back to GameScene and anything else to FriendRankScene.
        if(GameUtils.goldMallOpen){
            Main.getInstance().switchScene(GoldMallScene.show());

        } else if(GameUtils.giftSceneOpen) {
            Main.getInstance().switchScene(GiftScene.getInstance());

        } else if(GameUtils.messageSceneOpen) {
            Main.getInstance().switchScene(MessageScene.getInstance());

        } else if(GameUtils.invitationOpen) {
            Main.getInstance().switchScene(InvitationScene.getInstance());

        } else if(GameUtils.letterSceneOpen) {
            Main.getInstance().switchScene(LetterScene.getInstance());

        } else if(GameUtils.couponSceneOpen) {
            Main.getInstance().switchScene(CouponScene.getInstance());

        } else if(GameUtils.settingsOpen) {
            Main.getInstance().switchScene(SettingsScene.getInstance());

        } else if(GameUtils.lastSceneName.equals("WaitingRoomScene")) {
            Main.getInstance().switchScene(com.syrator.nabuza.GameScene.getInstance());

        } else {
            Main.getInstance().switchScene(FriendRankScene.getInstance());
        }
       }
      }
      break;
     case TouchEvent.ACTION_OUTSIDE:
      if (pressed) {
       pressed = false;
       setScale(1.0f);
      }
      break;
    }
    return true;
   }
  };
  // Centers the button on x = 240; a button 200 pixels wide ends up at x = 140.
  exitButton.setPosition(240f - exitButton.mWidth / 2f, 646);
  attachChild(exitButton);
  registerTouchArea(exitButton);

  // Binding on down and move keeps a touch delivered to the area where it began, so a finger
  // sliding off still reaches that button's ACTION_MOVE branch and can clear pressed.
  // Front-to-back traversal hands touches to the topmost sprite first.
  mTouchAreaBindingOnActionDownEnabled = true;
  mOnAreaTouchTraversalFrontToBack = true;
  mTouchAreaBindingOnActionMoveEnabled = true;
 }

 /**
  * Every call sets coinShopOpen, including the first one that builds the scene.
  */
 public static CoinShopScene getInstance() {
  GameUtils.coinShopOpen = true;
  if (sharedInstance == null) sharedInstance = new CoinShopScene();
  else {
   // On later calls the scene already exists, so only the shared counter sprites are taken back
   // from whatever scene last held them.
   JewelButton.getInstance().sprite.detachSelf();
   sharedInstance.attachChild(JewelButton.getInstance().sprite);
   sharedInstance.registerTouchArea(JewelButton.getInstance().sprite);
   GoldButton.getInstance().sprite.detachSelf();
   sharedInstance.attachChild(GoldButton.getInstance().sprite);
  }
  return sharedInstance;
 }

 public static void clearInstance() {
  sharedInstance = null;
 }

 /**
  * True from onPreExecute until onPostExecute or onCancelled runs.
  */
 private boolean purchasing = false;
 /**
  * A raw AsyncTask: the parameter is the Integer button tag and the result is an Integer pack
  * index or the failure marker.
  */
 final class PurchaseTask extends AsyncTask {
  @Override
  protected void onProgressUpdate(Object[] values) {
  }

  @Override
  protected void onPreExecute() {
   purchasing = true;
   // The indicator sits as a modal child scene while the request runs; onPostExecute closes it
   // with back().
   setChildScene(IndicatorScene.getInstance(), false, false, true);
   super.onPreExecute();
  }

  @Override
  protected Object doInBackground(Object[] values) {
   Integer purchaseId = (Integer)values[0];
   Object value = null;
   String purchaseResponse = null;

   PurchaseApi purchaseApi = new PurchaseApi();
   // Each pack first checks the locally saved jade balance and only then calls buyGold with the
   // jade cost and the gold amount. Too little jade, or an id outside 0..4, leaves
   // purchaseResponse null, which ends as the failure result below.
   switch (purchaseId) {
    case 0:
     if (GameUtils.saveData.user.jade >= 10) purchaseResponse = (String) purchaseApi.buyGold(10, 2000);
     break;
     case 1:
      if (GameUtils.saveData.user.jade >= 50) purchaseResponse = (String) purchaseApi.buyGold(50, 11000);
      break;
     case 2:
      if (GameUtils.saveData.user.jade >= 100) purchaseResponse = (String) purchaseApi.buyGold(100, 24000);
      break;
     case 3:
      if (GameUtils.saveData.user.jade >= 300) purchaseResponse = (String) purchaseApi.buyGold(300, 80000);
      break;
     case 4:
      if (GameUtils.saveData.user.jade >= 500) purchaseResponse = (String) purchaseApi.buyGold(500, 160000);
      break;
   }
   // The reply is compared without regard to case. For example, button 2 with 150 jade calls
   // buyGold(100, 24000), and an "OK" reply returns 2; button 1 with 40 jade makes no call and
   // returns 10.
   if(null!=purchaseResponse && purchaseResponse.equalsIgnoreCase("OK")) {
    value=values[0];
   } else {
    // 10 marks a failed purchase
    value=Integer.valueOf(10);
   }
   return value;
  }

  @Override
  protected void onPostExecute(Object result) {
   // Runs on the UI thread, so scene and counter changes here need no extra posting.
   Integer intResult = (Integer)result;
   IndicatorScene.getInstance().back();

   // Local save data changes only after the server accepted the purchase. For example, case 2 with
   // 150 jade and 5000 gold leaves 50 jade, 29000 gold, and lastGold at 29000.
   switch (intResult) {
    case 0:
     GameUtils.saveData.user.jade -= 10;
     JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
     GameUtils.saveData.user.gold += 2000;
     GameUtils.saveData.lastGold = GameUtils.saveData.user.gold;
     GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);
     break;
     case 1:
      GameUtils.saveData.user.jade -= 50;
      JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
      GameUtils.saveData.user.gold += 11000;
      GameUtils.saveData.lastGold = GameUtils.saveData.user.gold;
      GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);
      break;
     case 2:
      GameUtils.saveData.user.jade -= 100;
      JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
      GameUtils.saveData.user.gold += 24000;
      GameUtils.saveData.lastGold = GameUtils.saveData.user.gold;
      GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);
      break;
     case 3:
      GameUtils.saveData.user.jade -= 300;
      JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
      GameUtils.saveData.user.gold += 80000;
      GameUtils.saveData.lastGold = GameUtils.saveData.user.gold;
      GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);
      break;
     case 4:
      GameUtils.saveData.user.jade -= 500;
      JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
      GameUtils.saveData.user.gold += 160000;
      GameUtils.saveData.lastGold = GameUtils.saveData.user.gold;
      GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);
      break;
     default:
      // Any result outside 0..4, including the failure marker 10, opens the jewel alert as a child
      // scene instead of changing balances.
      setChildScene(JewelAlertScene.obtain(0), false, false, true);
      Main.getInstance().runOnUiThread(new Runnable() {
       public void run() {
       }
      });
      break;
   }
   purchasing = false;
  }

  @Override
  protected void onCancelled() {
   purchasing = false;
  }
 }
}
