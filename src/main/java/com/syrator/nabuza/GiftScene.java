/*
 * Shows a scrolling list of other players who can be sent a gift, and handles sending one. The
 * scene is a singleton: the constructor loads its textures, then initLayout builds the layers,
 * takes the player's own entry out of a copy of GameUtils.records and attaches the shared buttons,
 * OK button and scroller. getSceneCount and getScene, the SceneProvider methods, build one row per
 * remaining receiver for the SceneScroller, which gets every scene touch. Releasing a row's send
 * button opens either a jewel alert or a confirm dialog on the UI thread, depending on the
 * player's jade.
 */
package com.syrator.nabuza;

import com.syrator.nabuza.data.PlayerInfo;
import com.syrator.nabuza.custom.BackgroundBoard;
import com.syrator.nabuza.custom.MenuItemSprite;
import com.syrator.nabuza.custom.SceneScroller;
import com.syrator.nabuza.custom.SceneProvider;
import com.syrator.nabuza.dialog.ConfirmScene;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;

public final class GiftScene extends Scene implements SceneProvider, IOnSceneTouchListener
{
  /**
   * Created lazily by getInstance; clearInstance drops it, so the next getInstance loads the
   * textures and builds the layout again.
   */
  private static GiftScene s_instance;
  
  private SceneScroller scroller;
  /**
   * Every row that getScene builds is appended here; a send button searches this list for the row
   * whose label tag equals its own tag.
   */
  private final ArrayList<MenuItemSprite> giftItems = new ArrayList<MenuItemSprite>();
  
  private PlayerInfo ownRecord = new PlayerInfo();
  /**
   * Rebuilt in initLayout from GameUtils.records without the player's own entry; its size is the
   * row count and its index i is the row number in getScene.
   */
  private ArrayList<PlayerInfo> receivers = new ArrayList<PlayerInfo>();
  
  private ITextureRegion rankingBoxRegion;
  private ITextureRegion jewelRegion;
  private TiledTextureRegion jewelSendRegion;
  private ITextureRegion boardBarRegion;
  private TiledTextureRegion alertButtonRegion;
  private ITextureRegion titleGiftRegion;
  private TiledTextureRegion levelIconRegion;
  
  private GiftScene()
  {
    // The folder flag stays set until the call before alert_view_btn.png, so the first five assets
    // load with it on and the last three with it off; moving an asset across that call changes
    // where it is read from.
    GameUtils.setTextureFolder(true);
    
    BitmapTextureAtlas atlas;
    
    atlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    rankingBoxRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, Main.getInstance(), "ranking_yellow_box.png");
    atlas.load();
    
    atlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    jewelRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, Main.getInstance(), "jewel.png");
    atlas.load();
    
    atlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 128, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    // Split into 2 columns and 1 row, so the send button has two tiles.
    jewelSendRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(atlas, Main.getInstance(), "jewel_send_box.png", 2, 1);
    atlas.load();
    
    atlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, Main.getInstance(), "gift_alert_bg.png");
    atlas.load();
    
    atlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 64, TextureOptions.BILINEAR);
    boardBarRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, Main.getInstance(), "boardbar.png");
    atlas.load();
    
    GameUtils.setTextureFolder(false);
    atlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    // Split into 2 columns and 6 rows, giving 12 tiles; the OK button shows tile 6.
    alertButtonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(atlas, Main.getInstance(), "alert_view_btn.png", 2, 6);
    atlas.load();

    atlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    titleGiftRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, Main.getInstance(), "title_gift.png");
    atlas.load();
    
    atlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    // Split into 3 columns and 12 rows, giving 36 tiles; getScene uses a receiver's level directly
    // as the tile index, so levels must fall in 0 to 35.
    levelIconRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(atlas, Main.getInstance(), "level_icon.png", 3, 12);
    atlas.load();
    
    Rectangle overlayRect = new Rectangle(0, 0, 480, 800, Main.getInstance().engine.mVertexBufferObjectManager);
    overlayRect.i(0);
    overlayRect.setAlpha(0.8f);
    
    initLayout();
  }
  
  /**
   * Sets giftSceneOpen on every call, and the OK button clears it when leaving. On reuse, the shared
   * JewelButton and GoldButton sprites go through the same three steps as in initLayout.
   */
  public static GiftScene getInstance()
  {
    GameUtils.giftSceneOpen = true;
    
    if (s_instance == null)
    {
      s_instance = new GiftScene();
    }
    else
    {
      JewelButton.getInstance().sprite.detachSelf();
      s_instance.attachChild(JewelButton.getInstance().sprite);
      s_instance.registerTouchArea(JewelButton.getInstance().sprite);
      
      GoldButton.getInstance().sprite.detachSelf();
      s_instance.attachChild(GoldButton.getInstance().sprite);
      s_instance.registerTouchArea(GoldButton.getInstance().sprite);
    }
    return s_instance;
  }
  
  public static void clearInstance()
  {
    s_instance = null;
  }
  
  @SuppressWarnings("unchecked")
  private void initLayout()
  {
    // With this scene as its own touch listener, onSceneTouchEvent receives scene touches and
    // hands them to the scroller.
    mOnSceneTouchListener = this;
    
    // The five empty layers are added first so that getChildByIndex(1) and getChildByIndex(3)
    // exist below; children attached after them get higher indices and draw on top.
    for (int i = 0; i < 5; i++)
    {
      Entity layer = new Entity();
      attachChild(layer);
    }

    // Own entry is taken out of the list of gift receivers
    receivers = (ArrayList<PlayerInfo>)GameUtils.records.clone();
    // Counts down so that remove(i) never shifts an entry not yet checked. The clone is shallow,
    // so GameUtils.records keeps its entries while the PlayerInfo objects are shared. If the own
    // number appears twice, both are removed and ownRecord ends as the lower-index one.
    for (int i = receivers.size()-1; i >= 0; i--)
    {
      if (receivers.get(i).phoneNumber.equals(GameUtils.myPhoneNumber))
      {
        ownRecord = receivers.get(i);
        receivers.remove(i);
      }
    }
    
    mBackground = new Background(1, 1, 1, 1);
    
    // The sprite is shared with other scenes, so it must be detached first: AndEngine refuses to
    // attach an entity that still has a parent.
    JewelButton.getInstance().sprite.detachSelf();
    attachChild(JewelButton.getInstance().sprite);
    registerTouchArea(JewelButton.getInstance().sprite);
    
    GoldButton.getInstance().sprite.detachSelf();
    attachChild(GoldButton.getInstance().sprite);
    registerTouchArea(GoldButton.getInstance().sprite);

    Sprite boardSprite = BackgroundBoard.getInstance().sprite;
    mBackground = new SpriteBackground(boardSprite);
    
    Sprite bottomBoard = new Sprite(5, 586, boardBarRegion, Main.getInstance().engine.mVertexBufferObjectManager);
    getChildByIndex(3).attachChild(bottomBoard);
    
    Sprite title = new Sprite(40, 138, titleGiftRegion, Main.getInstance().engine.mVertexBufferObjectManager);
    getChildByIndex(3).attachChild(title);
    
    // A release switches scenes only while pressed is true, so a press that moved off the button
    // is dropped.
    TiledSprite okButton = new AnimatedSprite(133, 646, alertButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager)
    {
      boolean pressed = false;
      
      @Override
      public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
      {
        switch (pSceneTouchEvent.getAction())
        {
        case TouchEvent.ACTION_DOWN:
          pressed = true;
          setScale(1.1f);
          Main.playFx();
          break;
        case TouchEvent.ACTION_UP:
          if (pressed)
          {
            setScale(1.0f);
            GameUtils.giftSceneOpen = false;
            
            // lastSceneName must be non-null, since equals is called on it.
            if (GameUtils.lastSceneName.equals("TestScene"))
            {
              Main.getInstance().switchScene(FriendRankScene.getInstance());
            }
            else
            {
              Main.getInstance().switchScene(GameScene.getInstance());
            }
          }
          break;
        case TouchEvent.ACTION_MOVE:
          // The bounds are in the button's local coordinates; for example, a drag to local x of -3
          // clears pressed, and a later ACTION_UP then does nothing.
          if (mWidth > pTouchAreaLocalX &&
              0 < pTouchAreaLocalX &&
              getHeight() > pTouchAreaLocalY &&
              0 < pTouchAreaLocalY)
          {
            pressed = true;
            setScale(1.1f);
          }
          else
          {
            pressed = false;
            setScale(1.0f);
          }
          break;
        case TouchEvent.ACTION_OUTSIDE:
          if (pressed)
          {
            pressed = false;
            setScale(1.0f);
          }
          break;
        }
        return true;
      }
    };
    okButton.mCurrentTileIndex = 6; 
    getChildByIndex(3).attachChild(okButton);
    registerTouchArea(okButton);
    
    // The scroller sits on layer 1, below layer 3, which holds the bottom bar, title and OK
    // button.
    scroller = new SceneScroller(this, 207, 360);
    this.getChildByIndex(1).attachChild(scroller);
    
    // Binding on down and move keeps sending move and up events to the touched area after the
    // finger leaves it, which the buttons' pressed tracking depends on; front-to-back traversal
    // tries the top-most areas first.
    mTouchAreaBindingOnActionDownEnabled = true;
    mOnAreaTouchTraversalFrontToBack = true;
    mTouchAreaBindingOnActionMoveEnabled = true;
  }

  @Override
  public Scene getScene(Scene parent, int i)
  {
    AnimatedSprite levelIcon;
    Text nameText;
    AnimatedSprite sendButton;
    Text sendText;
    Sprite jewelIcon;
    MenuItemSprite giftItem;
    
    jewelIcon = new Sprite(120, 8, jewelRegion, Main.getInstance().engine.mVertexBufferObjectManager);
    
    nameText = new Text(171, 10, GameUtils.defaultFont, receivers.get(i).nickname, 50, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
    nameText.setColor(0, 0, 0);
    // The tag i ties this label to the send button, which gets the same tag below.
    nameText.setTag(i);
    
    sendText = new Text(171, 34, GameUtils.defaultFont, Main.getInstance().getString(R.string.send_gift_50), 10, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
    sendText.setColor(1, 0, 0);
    sendText.setScale(1.1f);
    
    levelIcon = new AnimatedSprite(21, 9, levelIconRegion, Main.getInstance().engine.mVertexBufferObjectManager);
    // The receiver's level picks the tile of the level icon.
    levelIcon.mCurrentTileIndex = receivers.get(i).level;
    
    sendButton = new AnimatedSprite(326, 3, jewelSendRegion, Main.getInstance().engine.mVertexBufferObjectManager)
    {
      boolean pressed = false;
      @Override
      public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
      {
        switch (pSceneTouchEvent.getAction())
        {
        case TouchEvent.ACTION_DOWN:
          new StringBuilder("Y : ").append(pSceneTouchEvent.getY());
          // Only presses inside the visible list area count
          if ((int)pSceneTouchEvent.getY() >= 221 &&
              (int)pSceneTouchEvent.getY() <= 572)
          {
            pressed = true;
            Main.playFx();
          }
          else
          {
            pressed = false;
          }
          // The row is found by comparing getTag() of this button with getTag() of each row's label. Rows
          // with a null label are skipped.
          for (MenuItemSprite row : giftItems)
          {
            if (row.label != null)
            {
              if (pressed && getTag() == row.label.getTag())
              {
                setScale(1.1f);
                break;
              }
            }
          }
          break;
        case TouchEvent.ACTION_UP:
          // Because of the range check on ACTION_DOWN, releasing a press that started outside the
          // list area never opens a dialog.
          if (pressed)
          {
            for (final MenuItemSprite row : giftItems)
            {
              if (row.label != null)
              {
                if (getTag() == row.label.getTag())
                {
                  // The jade check and the child scene change run later on the Android UI thread,
                  // so jade is read at that time, not at the moment of release.
                  Main.getInstance().runOnUiThread(new Runnable() {

                    @Override
                    public void run()
                    {
                      // With fewer than 50 jade the player gets JewelAlertScene.obtain(2).
                      // Otherwise a ConfirmScene opens with 30, this scene, the receiver's
                      // nickname taken from the row label, and the row's playerId.
                      if (GameUtils.saveData.user.jade < 50)
                      {
                        GiftScene.this.setChildScene(JewelAlertScene.obtain(2), false, false, true);
                      }
                      else
                      {
                        GiftScene.this.setChildScene(ConfirmScene.show(30,
                                            GiftScene.s_instance,
                                            row.label.getText().toString(),
                                            row.playerId), false, false, true);
                      }
                    }
                  });
                  break;
                }
              }
            }
            // The scale is reset only on a pressed release; this button has no ACTION_MOVE or
            // ACTION_OUTSIDE case.
            setScale(1.0f);
          }
          break;
        }
        return true;
      }
    };
    sendButton.setTag(i);
    // The touch area is registered on the scene itself, not on the row, so each getScene call adds
    // one more area.
    registerTouchArea(sendButton);
    
    giftItem = new MenuItemSprite(rankingBoxRegion, Main.getInstance().engine.mVertexBufferObjectManager);
    String tag = GameUtils.records.get(i).phoneNumber+" // "+GameUtils.myPhoneNumber;
    // The row is given receivers.get(i).id, which the confirm dialog later reads back as
    // row.playerId.
    giftItem.setup(levelIcon, nameText, sendText, sendButton, jewelIcon, receivers.get(i).id);

    parent.attachChild(giftItem);
    giftItems.add(giftItem);
    
    return parent;
  }

  @Override
  public int getSceneCount()
  {
    // Counts receivers only, after the own entry is removed; if every record is the player's own,
    // the list has zero rows.
    return receivers.size();
  }

  @Override
  public void onSceneSelected(int sceneIndex, int buttonId)
  {
  }

  @Override
  public boolean onSceneTouchEvent(final Scene pScene, TouchEvent pSceneTouchEvent)
  {
    // Every scene touch goes to the scroller, and returning false reports the event as not
    // consumed by this listener.
    scroller.onSceneTouchEvent(pSceneTouchEvent);
    return false;
  }

}
