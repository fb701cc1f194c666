/*
 * Shows the tournament ranking as a scrollable list of rows and moves on to the event result
 * screen when confirmed. It is a reused singleton: the constructor loads textures and a bitmap
 * font, then initScene builds five layer entities, attaches the shared currency sprites, images,
 * the confirm button and a SceneScroller. getSceneCount and getScene supply one row per ranking
 * entry by index, and getScene records the player's rank when a row's user id matches the saved
 * user. Scene touches are forwarded to the scroller. The confirm button passes that rank to
 * EventResultScene as its stage and then clears this singleton.
 */
package com.syrator.nabuza;

import com.syrator.nabuza.data.RankEntry;
import com.syrator.nabuza.data.SectionList;
import com.syrator.nabuza.custom.ResultRowSprite;
import com.syrator.nabuza.custom.SceneProvider;
import com.syrator.nabuza.custom.SceneScroller;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.BitmapFont;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;

public final class RankingScene extends Scene implements SceneProvider, IOnSceneTouchListener {

	private static RankingScene instance;
	
	/**
	 * Every row built by getScene is appended here; the list is cleared on reuse.
	 */
	private final ArrayList<ResultRowSprite> rankItems = new ArrayList<ResultRowSprite>();
	
	/**
	 * Set only when getScene builds the saved user's row; it stays 0 otherwise, and 0 is then
	 * passed on as the stage.
	 */
	private int myRank = 0;
	
	private boolean isWinner = false;

	private boolean isFinal = false;
	
	private SectionList rankingData;
	
	private TiledTextureRegion bestBoxRegion;
	
	private ITextureRegion giftBgRegion;
	
	private ITextureRegion confirmRegion;
	
	private TiledTextureRegion meRegion;
	
	private ITextureRegion resultRegion;

	private Sprite jewelSprite;
	
	private Sprite goldSprite;
	
	private BitmapFont fontBitmap;
	
	/**
	 * Sits under layer 1; a new one replaces it each time the scene is reused.
	 */
	SceneScroller rankScroller;
	
	/**
	 * Three by twelve sheet, 36 tiles; getScene picks a tile from each entry's gold.
	 */
	private TiledTextureRegion levelIconRegion;
	
	/**
	 * The parameter rankList holds the ranking data, not the scroller, which is the field
	 * rankScroller.
	 */
	private RankingScene(final SectionList rankList, final boolean isFinal, final boolean isWinner) {
		this.rankingData = rankList;
		this.isWinner = isWinner;
		this.isFinal = isFinal;
		
		// The first two atlases are created after setTextureFolder(true) and the rest after
		// setTextureFolder(false).
		GameUtils.setTextureFolder(true);
		final BitmapTextureAtlas bestBoxTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// One column by four rows: four row backgrounds, chosen by place in getScene.
		this.bestBoxRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bestBoxTextureAtlas, Main.getInstance(), "ranking_box_best.png", 1, 4);
		bestBoxTextureAtlas.load();
		
		final BitmapTextureAtlas giftBgTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.giftBgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(giftBgTextureAtlas, Main.getInstance(), "gift_alert_bg.png");
		giftBgTextureAtlas.load();
		
		GameUtils.setTextureFolder(false);
		final BitmapTextureAtlas confirmTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA) ;
		this.confirmRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(confirmTextureAtlas, Main.getInstance(), "confirmation_btn.png");
		confirmTextureAtlas.load();
		
		final BitmapTextureAtlas meTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Two frames, animated as the marker on the player's own row.
		this.meRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(meTextureAtlas, Main.getInstance(), "t_me.png", 2, 1);
		meTextureAtlas.load();
		
		final BitmapTextureAtlas resultTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.resultRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(resultTextureAtlas, Main.getInstance(), "tournament_result.png");
		resultTextureAtlas.load();
		
		final BitmapTextureAtlas levelIconTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.levelIconRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(levelIconTextureAtlas, Main.getInstance(), "level_icon.png", 3, 12);
		levelIconTextureAtlas.load();
		
		final Rectangle cover = new Rectangle(0,  0, 480, 800, Main.getInstance().engine.mVertexBufferObjectManager);
		cover.i(0.0f);
		cover.setAlpha(0.8f);
		
		// Loaded here because getScene uses this font for every row number.
		FontFactory.setAssetBasePath("font/");
		this.fontBitmap = new BitmapFont(Main.getInstance().engine.mTextureManager, Main.getInstance().getAssets(), "font/font_brown_45.fnt");
		this.fontBitmap.load();
		
		// Runs last because it uses the regions and ranking data set above.
		initScene();
	}
	
	/**
	 * Builds the scene on first call; later calls reuse it with the new data and flags.
	 */
	public static RankingScene getInstance( final SectionList rankList, final boolean isFinal, final boolean isWinner ) {
		if(null == instance) {
			instance = new RankingScene(rankList, isFinal, isWinner);
		} else {
			// Reuse the existing scene with the new ranking and a fresh list.
			final RankingScene current = instance;
			
			current.rankingData = rankList;
			current.isWinner = isWinner;
			current.isFinal = isFinal;
			current.rankItems.clear();
			current.myRank = 0;
			
			// The old scroller is detached later on the update thread, while the new one is
			// attached to layer 1 at once, so both can sit there briefly.
			final SceneScroller oldScroller = current.rankScroller;
			Main.getInstance().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					oldScroller.detachSelf();
				}
			});

			// instance is the same object as current here.
			current.rankScroller = new SceneScroller(instance, 207, 360);
			current.getChildByIndex(1).attachChild(current.rankScroller);

			// Re-attaching moves the shared currency sprite back to this scene and to the end of
			// its child list, after the five layers.
			if(current.jewelSprite.getParent() == null) {
				current.attachChild(current.jewelSprite);
			} else {
				current.jewelSprite.detachSelf();
				current.attachChild(current.jewelSprite);
			}
			
			if(current.goldSprite.getParent() == null) {
				current.attachChild(current.goldSprite);
			} else {
				current.goldSprite.detachSelf();
				current.attachChild(current.goldSprite);
			}
		}
		return instance;
	}
	
	public static void resetInstance() {
		instance = null;
	}
	
	/**
	 * Layer indices matter: getInstance re-attaches the scroller to layer 1 by index.
	 */
	private void initScene() {
		// Layers 0 to 4 used below through getChildByIndex(index).
		for (int i = 0; i < 5; i++) {
			attachChild(new Entity());
		}
		
		// Plain opaque white behind all layers.
		this.mBackground = new Background(1.0f, 1.0f, 1.0f, 1.0f);
		
		jewelSprite = JewelButton.getInstance().sprite; 
		
		// The sprite belongs to the shared JewelButton, so it may already sit in another scene. In
		// that case detachSelf() is called before it is added here.
		if(jewelSprite.getParent() == null) {
			attachChild(jewelSprite);
		} else {
			jewelSprite.detachSelf();
			attachChild(jewelSprite);
		}
		
		// Attached the same way as the jewel sprite.
		goldSprite = GoldButton.getInstance().sprite;
		
		if(goldSprite.getParent() == null) {
			attachChild(goldSprite);
		} else {
			goldSprite.detachSelf();
			attachChild(goldSprite);
		}
		
		// Layer 3 holds the result frame and the confirm button, layer 0 the gift background, and
		// layer 1 the list.
		final Sprite resultBg = new Sprite(0, 0, resultRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		getChildByIndex(3).attachChild(resultBg);
		
		final Sprite giftBg = new Sprite(0, 199, giftBgRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		getChildByIndex(0).attachChild(giftBg);
		
		final Sprite confirmButton = new Sprite(133, 646, confirmRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			// True while the gesture still counts as a press; only a release while true acts.
			boolean pressed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						this.pressed = true;
						setScale(1.1f);
						Main.playFx();
						break;
						
					case TouchEvent.ACTION_MOVE:
						// Strict bounds: a touch exactly on an edge counts as outside and cancels
						// the press.
						if(this.mWidth > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY) {
							setScale(1.1f);
							this.pressed = true;
						} else {
							setScale(1.0f);
							this.pressed = false;
						}
						break;
						
					case TouchEvent.ACTION_UP:
						if(this.pressed) {
							setScale(1.0f);
							new StringBuilder("MY RANK : ").append(myRank);
							// myRank becomes the stage, so a value below 4, including 0 when the
							// player's row was never built, gives the panel layout there.
							Main.getInstance().switchScene(EventResultScene.getInstance(myRank, isFinal, isWinner));
							// With the static field cleared, the next getInstance constructs a new
							// scene instead of taking the reuse path.
							instance = null;
						}
						break;
						
					case TouchEvent.ACTION_OUTSIDE:
						if(this.pressed) {
							this.pressed = false;
							this.setScale(1.0f);
						}
						
						break;
				}
				return true;
			}
		};
		getChildByIndex(3).attachChild(confirmButton);
		
		registerTouchArea(confirmButton);
		
		for(final RankEntry s : rankingData.sections) {
			new StringBuilder("Name : ").append(s.name);
		}
		
		// Passes this scene, which implements SceneProvider, as the row source.
		rankScroller = new SceneScroller(this, 207, 360);
		getChildByIndex(1).attachChild(rankScroller);
		
		// Scene touches go to onSceneTouchEvent, which forwards them to the scroller.
		mOnSceneTouchListener = this;
		
		// Down binding keeps move and up events on the button that got the down, as its press
		// tracking needs.
		mTouchAreaBindingOnActionDownEnabled = true;
		mOnAreaTouchTraversalFrontToBack = true;
		mTouchAreaBindingOnActionMoveEnabled = true;
	}

	@Override
	public Scene getScene(final Scene pParentScene, final int idx) {
		// Shows idx + 1, centred on x 48 by subtracting half the text width: a width of 20 puts it
		// at 38.
		final Text rankText = new Text(48, -3, fontBitmap, ""+(idx + 1), 10, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		rankText.setPosition(48 - (rankText.mWidth / 2), -3);
		// The top three rows show their place on the row image instead.
		if(idx < 3) {
			rankText.setText("");
		}
		
		final AnimatedSprite meSprite = new AnimatedSprite(312, 4, meRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		meSprite.animate(500L);
		meSprite.setVisible(false);
		
		// When the entry belongs to the saved user, its rank becomes myRank and the blinking
		// marker is shown.
		if(rankingData.sections.get(idx).userId == GameUtils.saveData.user.id) {
			myRank = rankingData.sections.get(idx).rank;
			meSprite.setVisible(true);
		}

		final Text rankName = new Text(211, 10, GameUtils.defaultFont, rankingData.sections.get(idx).name, 30, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		rankName.setColor(0.0f, 0.0f, 0.0f);
		rankName.setTag(idx);
		
		final Text rankScore = new Text(211, 34, GameUtils.defaultFont, GameUtils.formatNumber(rankingData.sections.get(idx).score), 30, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		rankScore.setColor(1.0f, 0.0f, 0.0f);
		rankScore.setScale(1.1f);
		
		final AnimatedSprite levelIcon = new AnimatedSprite(101, 9, levelIconRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		// Tile comes from the entry's gold through the same levelForValue used for the player's
		// own level.
		levelIcon.mCurrentTileIndex = GameUtils.levelForValue(rankingData.sections.get(idx).gold);
		final ResultRowSprite rowItem = new ResultRowSprite(bestBoxRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		
		// idx 0, 1 and 2 get tiles 0 to 2, and every later row gets tile 3.
		if(idx < 4) {
			rowItem.mCurrentTileIndex = idx;
		} else {
			rowItem.mCurrentTileIndex = 3;
		}
		
		rowItem.setup(
				rankText,
				levelIcon,
				rankName,
				rankScore,
				meSprite);
		
		rankItems.add(rowItem);
		
		pParentScene.attachChild(rowItem);
		return pParentScene;
	}

	@Override
	public void onSceneSelected(final int pIdx, final int extra) {
		
	}
	
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		// Returns false after forwarding, so the touch is not reported as handled.
		rankScroller.onSceneTouchEvent(pSceneTouchEvent);
		return false;
	}

	@Override
	public int getSceneCount() {
		// One row per ranking entry; an empty list gives zero rows and leaves myRank at 0.
		return rankingData.sections.size();
	}
}
