/*
 * Builds one shared scene that lists the other players' records as scrollable rows, each with a
 * level icon, a nickname, a boasting message and a button that opens a ConfirmScene for that row.
 * The constructor loads the textures, then initScene attaches five empty Entity layers, the shared
 * jewel and gold sprites, the board background, a title bar and a confirm button that leaves for
 * LevelUpScene or FriendRankScene. A SceneScroller in layer 1 gets this scene as its
 * SceneProvider, so getSceneCount and getScene give it the row count and build each row from the
 * players list. obtain builds the scene once and afterwards only updates fromMenu and re-parents
 * the two shared sprites, and reset drops the instance so the next obtain rebuilds everything.
 */
package com.syrator.nabuza;

import com.syrator.nabuza.custom.BackgroundBoard;
import com.syrator.nabuza.custom.MenuItemSprite;
import com.syrator.nabuza.custom.SceneProvider;
import com.syrator.nabuza.custom.SceneScroller;
import com.syrator.nabuza.data.PlayerInfo;
import com.syrator.nabuza.dialog.ConfirmScene;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;

import java.util.ArrayList;
import java.util.Iterator;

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

/**
 * Serves as the rows' SceneProvider and as its own scene touch listener, so raw touches and row
 * building both run through this class.
 */
final class BoastScene extends Scene implements SceneProvider, IOnSceneTouchListener {
	
	/**
	 * Held between obtain calls; only reset clears it.
	 */
	private static BoastScene instance;
	private SceneScroller boastController;
	private Sprite goldButtonSprite;
	private Sprite jewelButtonSprite;
	/**
	 * Gets one entry per row that getScene builds. The boast buttons search it to find their own
	 * row.
	 */
	private final ArrayList<MenuItemSprite> boastGroups = new ArrayList<MenuItemSprite>();
	/**
	 * Holds GameUtils.records minus the player's own entries, set once in initScene. Row indexes
	 * and getSceneCount both refer to this list.
	 */
	private ArrayList<PlayerInfo> players = new ArrayList<PlayerInfo>();
	/**
	 * The confirm button reads this field on each release, so it decides where that button leads.
	 */
	private boolean fromMenu = false;
	private ITextureRegion rankingBoxRegion;
	private TiledTextureRegion levelIconRegion;
	private ITextureRegion giftBgRegion;
	private ITextureRegion boardBarRegion;
	private TiledTextureRegion alertButtonRegion;
	private ITextureRegion titleRegion;
	private ITextureRegion okBoxRegion;
	
	/**
	 * Only the first call runs the constructor with its texture loading; every later call reuses
	 * the same scene and its rows.
	 */
	public static BoastScene obtain(boolean fromMenu) {
		if (instance == null) {
			instance = new BoastScene(fromMenu);
		}
		else {
			// Set before the sprites are re-attached, so a reused scene's confirm button follows
			// the latest caller's value.
			instance.fromMenu = fromMenu;
			// These sprites belong to the JewelButton and GoldButton singletons, so other scenes
			// can hold them too. Both branches end in attachChild(); detachSelf() runs first only when getParent() is
			// non-null.
			if (instance.jewelButtonSprite.getParent() == null)
				instance.attachChild(instance.jewelButtonSprite);
			else {
				instance.jewelButtonSprite.detachSelf();
				instance.attachChild(instance.jewelButtonSprite);
			}
			if (instance.goldButtonSprite.getParent() == null)
				instance.attachChild(instance.goldButtonSprite);
			else {
				instance.goldButtonSprite.detachSelf();
				instance.attachChild(instance.goldButtonSprite);
			}
		}
		return instance;
	}
	
	/**
	 * Only clears the static reference, so the next obtain runs the constructor again and loads
	 * every texture again.
	 */
	public static void reset() {
		instance = null;
	}
	
	private BoastScene(boolean fromMenu) {
		this.fromMenu = fromMenu;
		
		// The five assets loaded between this true call and the false call below use one
		// GameUtils.setTextureFolder setting, and the last three use the other.
		GameUtils.setTextureFolder(true);
		final BitmapTextureAtlas rankingBoxTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		rankingBoxRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(rankingBoxTextureAtlas, Main.getInstance(), "ranking_yellow_box.png");
		rankingBoxTextureAtlas.load();
		
		final BitmapTextureAtlas jewelTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(jewelTextureAtlas, Main.getInstance(), "jewel.png");
		jewelTextureAtlas.load();
		
		final BitmapTextureAtlas levelIconTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// level_icon.png is cut into 3 columns by 12 rows, 36 tiles. getScene uses a player's
		// level directly as the tile index, so levels 0 to 35 each pick a tile.
		levelIconRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(levelIconTextureAtlas, Main.getInstance(), "level_icon.png",3,12);
		levelIconTextureAtlas.load();
		
		final BitmapTextureAtlas giftBgTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		giftBgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftBgTextureAtlas, Main.getInstance(), "gift_alert_bg.png");
		giftBgTextureAtlas.load();
		
		final BitmapTextureAtlas boardbarTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 64, TextureOptions.BILINEAR);
		boardBarRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(boardbarTextureAtlas, Main.getInstance(), "boardbar.png");
		boardbarTextureAtlas.load();
		GameUtils.setTextureFolder(false);
		
		final BitmapTextureAtlas alertButtonTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// alert_view_btn.png is cut 2 by 6 into 12 tiles; the confirm button shows tile 6.
		alertButtonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(alertButtonTextureAtlas, Main.getInstance(), "alert_view_btn.png",2,6);
		alertButtonTextureAtlas.load();
		
		final BitmapTextureAtlas titleBoastTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		titleRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(titleBoastTextureAtlas, Main.getInstance(), "title_boast.png");
		titleBoastTextureAtlas.load();
		
		final BitmapTextureAtlas okBoxTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		okBoxRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(okBoxTextureAtlas, Main.getInstance(), "ok_box.png");
		okBoxTextureAtlas.load();
		
		//dark filter
		Rectangle dimback = new Rectangle(0, 0, 480, 800, Main.getInstance().engine.mVertexBufferObjectManager);
		dimback.i(0);
		dimback.setAlpha(0.8f);
		
		initScene();
	}
	
	/**
	 * Builds the scene's fixed content. The constructor calls it last, after every region it uses
	 * has been loaded.
	 */
	private void initScene() {
		// Raw scene touches go to onSceneTouchEvent, which hands them to the scroller.
		mOnSceneTouchListener = this;
		
		// These five entities are added before any sprite. The calls getChildByIndex(0), getChildByIndex(1) and getChildByIndex(3) below all
		// use indexes under 5, so this loop has to run first.
		for(int i=0;i<5;i++) {
			attachChild(new Entity());
		}
		
		// ArrayList.clone gives a new list, so removing the own entry below leaves
		// GameUtils.records unchanged.
		players = (ArrayList<PlayerInfo>)GameUtils.records.clone();
		// The loop walks backward so that remove(i) never shifts an entry that is still to be
		// checked, and it drops every matching entry, not only the first. Example: with four
		// records and the own one at index 1, players ends with three entries and row 1 becomes
		// the old index 2.
		for(int i=players.size()-1;i>=0;i--) {
			PlayerInfo pinfo = players.get(i);
			
			// equals is called on the record's field, so each record needs a non-null phoneNumber.
			if (pinfo.phoneNumber.equals(GameUtils.myPhoneNumber))
				players.remove(i);
		}
		
		mBackground = new Background(1,1, 1, 1);
		
		// The sprite is attached after the five layers, so it draws above all of them.
		jewelButtonSprite = JewelButton.getInstance().sprite;
		if (jewelButtonSprite.getParent() == null)
			attachChild(jewelButtonSprite);
		else {
			jewelButtonSprite.detachSelf();
			attachChild(jewelButtonSprite);
		}
		
		goldButtonSprite = GoldButton.getInstance().sprite;
		if (goldButtonSprite.getParent() == null)
			attachChild(goldButtonSprite);
		else {
			goldButtonSprite.detachSelf();
			attachChild(goldButtonSprite);
		}
		
		// The shared BackgroundBoard sprite becomes the background and replaces the plain
		// background set above.
		Sprite boardSprite = BackgroundBoard.getInstance().sprite;
		mBackground = new SpriteBackground(boardSprite);
		
		final Sprite boardBarSprite = new Sprite(5, 586, boardBarRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		// Layer 3 comes after layers 0 and 1 in child order, so the bar, the title and the confirm
		// button draw over the gift background and the scrolled rows.
		getChildByIndex(3).attachChild(boardBarSprite);
		
		final Sprite titleSprite = new Sprite(40, 138, titleRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		getChildByIndex(3).attachChild(titleSprite);
		
		final Sprite giftbgSprite = new Sprite(0, 199, giftBgRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		getChildByIndex(0).attachChild(giftbgSprite);
		
		// confirmButton
		final TiledSprite confirmButton = new AnimatedSprite(133, 646, alertButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					pressed = true;
					setScale(1.1f);
					Main.playFx();
					break;
				case TouchEvent.ACTION_UP:
					if (pressed) {
						setScale(1.0f);
						// fromMenu here is the scene's own field, which obtain may have changed
						// since this button was made.
						if (fromMenu)
							Main.getInstance().switchScene(LevelUpScene.getInstance(true));
						else {
							Main.getInstance().switchScene(FriendRankScene.getInstance());
							// The music switch happens only on the FriendRankScene path, not when
							// going to LevelUpScene.
							Main.getInstance().switchMusic(1);
						}
					}
					break;
				case TouchEvent.ACTION_MOVE:
					// The bounds are strict. A touch exactly on 0, mWidth or getHeight() counts as outside and
					// releases the press.
					if(mWidth > pTouchAreaLocalX && 0 < pTouchAreaLocalX && getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY) {
						pressed = true;
						setScale(1.1f);
					} else {
						pressed = false;
						this.setScale(1.0f);
					}
					break;
				// Disarms the button without any action.
				case TouchEvent.ACTION_OUTSIDE:
					if (pressed) {
						pressed = false;
						setScale(1.0f);
					}
					break;
				}

				// Every action returns true, so the button always reports the event as handled.
				return true;
			}
		};
		confirmButton.mCurrentTileIndex = 6;
		getChildByIndex(3).attachChild(confirmButton);
		registerTouchArea(confirmButton);
		
		// The scroller goes into layer 1, so layer 3 still draws above whatever rows it shows.
		boastController = new SceneScroller(this, 207, 360);
		getChildByIndex(1).attachChild(boastController);
		
		// With binding on down and move, later events go to the area that got the down even after
		// the finger leaves it, which is how the MOVE branches can disarm a button. Front-to-back
		// order gives the topmost area the touch first.
		mTouchAreaBindingOnActionDownEnabled = true;
		mOnAreaTouchTraversalFrontToBack = true;
		mTouchAreaBindingOnActionMoveEnabled = true;
	}
	
	/**
	 * Adds row index to the scene passed in and returns that same scene. index must be below
	 * players.size(), because the nickname, level and player id all come from players.get(index).
	 */
	@Override
	public Scene getScene(final Scene scene, final int index) {
		
		final Text playerName = new Text(131, 10, GameUtils.defaultFont, players.get(index).nickname, 50,  new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		playerName.setColor(0, 0, 0);
		// The row index is the tag. The boast button gets the same tag, and its handler finds its
		// row by matching the two.
		playerName.setTag(index);

		final Text playerMsg = new Text(131, 34, GameUtils.defaultFont, Main.getInstance().getString(R.string.boasting), 10, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		playerMsg.setColor(1, 0, 0);
		playerMsg.setScale(1.1f);
		
		final AnimatedSprite levelIcon = new AnimatedSprite(21, 9, levelIconRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		// The player's level is used directly as the tile index of the 36-tile icon.
		levelIcon.mCurrentTileIndex = players.get(index).level;
		
		final Sprite boastButton = new Sprite(326, 3, okBoxRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.getAction()) {
                case TouchEvent.ACTION_DOWN:
                   {
                	new StringBuilder("Y : ").append(pSceneTouchEvent.getY());
                	// a press only counts inside the visible band of the list
                	if ((int)pSceneTouchEvent.getY() >= 221 &&
                			(int)pSceneTouchEvent.getY() <= 572) {
                		pressed = true;
                		Main.playFx();
                	}
                	else
                		pressed = false;
                	
                	// The row is found by comparing getTag() with == against each row label's getTag(). Only
                	// the first match scales this sprite; rows without a label are skipped.
                	Iterator<MenuItemSprite> iterator = boastGroups.iterator();
                	while (iterator.hasNext()) {
                		MenuItemSprite menuItem = iterator.next();
                		// Tags are ints, so == compares values. Example: the button of row 2 has
                		// tag 2 and matches the first entry whose label tag is also 2.
                		if (menuItem.label != null && getTag() == menuItem.label.getTag()) {
                			setScale(1.1f);
                			break;
                		}
                	}
                   }
               break;
               case TouchEvent.ACTION_MOVE:
               break;
               case TouchEvent.ACTION_UP:
					// pressed is set only by the band check on down, and MOVE does nothing here,
					// so a release anywhere still fires if the press began between y 221 and 572.
					if (pressed) {
						Iterator<MenuItemSprite> iterator = boastGroups.iterator();
	                	while (iterator.hasNext()) {
	                		final MenuItemSprite menuItem = iterator.next();
	                		if (menuItem.label != null && getTag() == menuItem.label.getTag()) {
	                			// The Runnable reads the label text and playerId when it runs, not
	                			// when the finger lifts. menuItem is final so the Runnable keeps
	                			// the matched row.
	                			Main.getInstance().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// instance is the static field. It refers to this scene
										// unless reset has run and a new scene was built since.
										BoastScene.this.setChildScene(ConfirmScene.show(70, instance, menuItem.label.getText().toString(), menuItem.playerId),
												false, false, true);
									}
	                			});
	                			break;
	                		}
	                	}
	                	
	                	setScale(1.0f);
					}
               break;

            }
            return true;
			}
		};
		// The button is registered on this BoastScene, not on the row scene passed in, so its
		// touches arrive through this scene's touch areas.
		boastButton.setTag(index);
		registerTouchArea(boastButton);
		
		final MenuItemSprite boardBox = new MenuItemSprite(rankingBoxRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		
		StringBuilder b = new StringBuilder();
		b.append(GameUtils.records.get(index).phoneNumber).append(" // ").append(GameUtils.myPhoneNumber);
		
		// The player id handed to the confirm dialog comes from players, the same list that
		// getSceneCount measures.
		boardBox.setup(levelIcon, playerName, playerMsg, boastButton, null, players.get(index).id);

		scene.attachChild(boardBox);
		
		// The list only grows. If a row is built again, its button still matches the first entry
		// with its tag.
		boastGroups.add(boardBox);
		
		return scene;
	}

	/**
	 * No action here; each row reacts only through its own boast button.
	 */
	@Override
	public void onSceneSelected(int sceneIndex, int buttonId) {
		
	}

	/**
	 * Every touch that reaches this listener is handed to the scroller, and the false result means
	 * the listener does not claim it.
	 */
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, TouchEvent pSceneTouchEvent) {
		// Pass touch events to the SceneScroller
		boastController.onSceneTouchEvent(pSceneTouchEvent);
		return false;
	}

	/**
	 * This is the size after the player's own records were removed, so the scroller asks for
	 * exactly the indexes that players holds.
	 */
	@Override
	public int getSceneCount() {
		return players.size();
	}
}
