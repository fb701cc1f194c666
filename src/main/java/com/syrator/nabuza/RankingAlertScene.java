/*
 * Builds and runs an alert scene that shows two ranking panels, slides them into place, relabels
 * their ranks and then reveals OK and boast buttons with star bursts. getInstance creates the
 * single instance on demand, which loads every texture and the font and reads the two neighbouring
 * records from GameUtils. Later calls only swap the two mode flags. The animation is a chain of
 * one-shot timers started when the scene is built: the panels move at 1.5 s, the labels, buttons
 * and left stars follow at 2.0 s, and the right stars at 2.5 s. Either button clears the instance
 * before switching scenes, so the next request builds a fresh scene from the current records.
 */
package com.syrator.nabuza;

import android.graphics.Point;

import java.util.ArrayList;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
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

import com.syrator.nabuza.custom.BottomLabelSprite;
import com.syrator.nabuza.custom.LabelSprite;

/**
 * Singleton alert that animates the rank swap between the records at GameUtils.newRank - 1
 * and GameUtils.newRank, then offers the OK and boast buttons. Building it reads both
 * records, so newRank must be at least 1 and less than records.size(), or construction throws
 * IndexOutOfBoundsException.
 */
public final class RankingAlertScene extends Scene {
	/**
	 * Shared instance. While it is null, the next getInstance call builds a new scene, reloading
	 * all textures and rereading GameUtils.records.
	 */
	private static RankingAlertScene instance;
	
	/* background */
	private ITextureRegion titleBackgroundRegion;
	
	/**
	 * Image behind previousPanel, which settles at y 202.
	 */
	private ITextureRegion rankUpRegion;
	/**
	 * Image behind currentPanel, which settles at y 400.
	 */
	private ITextureRegion rankDownRegion;
	
	/**
	 * Fourteen frames in a single column; the scene shows one fixed frame of it.
	 */
	private TiledTextureRegion titleTextRegion;
	private TiledTextureRegion okButtonRegion;
	private ITextureRegion boastButtonRegion;
	
	/**
	 * The icon region has 12 tiles (3 by 4) and is indexed by level / 3. The number region has 36
	 * tiles (3 by 12) and is indexed by the level itself, so level 7 shows icon tile 2 and number
	 * tile 7.
	 */
	private TiledTextureRegion levelIconRegion, levelNumberRegion;

	/**
	 * okButton and boastButton are attached and made touchable only by the 2.0 s timer, so neither
	 * can be pressed while the panels are moving.
	 */
	private AnimatedSprite titleTextSprite, okButton;
	private Sprite boastButton;
	
	/**
	 * Kept in fields so the timer callbacks can move the panels and rewrite their labels after
	 * buildScene returns.
	 */
	private BottomLabelSprite previousPanel;
	private LabelSprite currentPanel;

	/**
	 * One spawner serves both bursts.
	 */
	private final StarParticleEffect effectSpawner;
	/**
	 * Each list gets six points in the constructor. The left points are used at 2.0 s and the
	 * right ones at 2.5 s.
	 */
	private final ArrayList<Point> leftEffectPoints, rightEffectPoints;

	private BitmapFont font;

	/* RankingMode */
	private boolean rankingMode = false;
	/**
	 * Both flags are read only when a button is released, not while building. A later getInstance
	 * call that changes them therefore affects the buttons of the existing scene.
	 */
	private boolean boastEnabled = false;

	/**
	 * Returns the shared scene and builds it on first use. On reuse only the flags change, and the
	 * panels keep the records that were read when the scene was built. Both paths set
	 * GameUtils.rankingAlertShown.
	 */
	public static RankingAlertScene getInstance(boolean rankingMode, boolean boast) {
		if(instance == null) {
			instance = new RankingAlertScene(rankingMode, boast);
			GameUtils.rankingAlertShown = true;
		} else {
			instance.rankingMode = rankingMode;
			instance.boastEnabled = boast;
			GameUtils.rankingAlertShown = true;
		}
		return instance;
	}

	/**
	 * Drops the shared reference without detaching or unloading anything, so the next getInstance
	 * builds anew.
	 */
	public static void reset() {
		instance = null;
	}

	/**
	 * All regions, the font and both point lists must exist before buildScene, which makes sprites
	 * and texts from them.
	 */
	private RankingAlertScene(boolean rankingMode, boolean boast) {
		effectSpawner = new StarParticleEffect();
		leftEffectPoints = new ArrayList<Point>();
		rightEffectPoints = new ArrayList<Point>();
		this.rankingMode = rankingMode;
		boastEnabled = boast;

		// The first five assets load while setTextureFolder is true and the rest after it is set
		// back to false; a new asset has to be added on the correct side of this switch.
		GameUtils.setTextureFolder(true);
		// Each image gets its own atlas sized to hold it. load() hands the atlas to the texture
		// manager before any sprite uses its region.
		BitmapTextureAtlas bitmapTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR);
		titleBackgroundRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlas, Main.getInstance(), "title_full_alert.jpg");
		bitmapTextureAtlas.load();
		
		bitmapTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 256, TextureOptions.BILINEAR);
		rankUpRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlas, Main.getInstance(), "ranking_change_up.png");
		bitmapTextureAtlas.load();

		bitmapTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 256, TextureOptions.BILINEAR);
		rankDownRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlas, Main.getInstance(), "ranking_change_down.png");
		bitmapTextureAtlas.load();
		
		bitmapTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		levelIconRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bitmapTextureAtlas, Main.getInstance(), "level_icon_large.png", 3, 4);
		bitmapTextureAtlas.load();
		
		bitmapTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		levelNumberRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bitmapTextureAtlas, Main.getInstance(), "level_lvno.png", 3, 12);
		bitmapTextureAtlas.load();
		GameUtils.setTextureFolder(false);
		
		bitmapTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 64, TextureOptions.BILINEAR);
		boastButtonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bitmapTextureAtlas, Main.getInstance(), "alert_view_btn_boast.png");
		bitmapTextureAtlas.load();
		
		bitmapTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		okButtonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bitmapTextureAtlas, Main.getInstance(), "alert_view_btn.png", 2, 6);
		bitmapTextureAtlas.load();
		
		bitmapTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		titleTextRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bitmapTextureAtlas, Main.getInstance(), "title_alert_text.png", 1, 14);
		bitmapTextureAtlas.load();
		
		// This font is used only for the two rank labels; names and scores use
		// GameUtils.defaultFont.
		FontFactory.setAssetBasePath("font/");
		font = new BitmapFont(Main.getInstance().engine.mTextureManager, Main.getInstance().getAssets(), "font/font_brown_45.fnt", TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		font.load();
		
		// The later loops emit one burst per point, so the number of points added here sets how
		// many bursts appear on each side.
		leftEffectPoints.add(new Point((int) Math.random() * 80 / 2 + 160,
				(int) Math.random() * 50));
		leftEffectPoints.add(new Point((int) Math.random() * 80 / 2 + 160,
				(int) Math.random() * 50));
		leftEffectPoints.add(new Point((int) Math.random() * 80 / 2 + 160,
				(int) Math.random() * 50));
		leftEffectPoints.add(new Point((int) Math.random() * 80 / 2 + 160,
				(int) Math.random() * 50));
		leftEffectPoints.add(new Point((int) Math.random() * 80 / 2 + 160,
				(int) Math.random() * 50));
		leftEffectPoints.add(new Point((int) Math.random() * 80 / 2 + 160,
				(int) Math.random() * 50));

		rightEffectPoints.add(new Point((int) Math.random() * 80 / 2 + 160,
				(int) Math.random() * 50));
		rightEffectPoints.add(new Point((int) Math.random() * 80 / 2 + 160,
				(int) Math.random() * 50));
		rightEffectPoints.add(new Point((int) Math.random() * 80 / 2 + 160,
				(int) Math.random() * 50));
		rightEffectPoints.add(new Point((int) Math.random() * 80 / 2 + 160,
				(int) Math.random() * 50));
		rightEffectPoints.add(new Point((int) Math.random() * 80 / 2 + 160,
				(int) Math.random() * 50));
		rightEffectPoints.add(new Point((int) Math.random() * 80 / 2 + 160,
				(int) Math.random() * 50));
		buildScene();
	}
	private void buildScene() {
		// Three empty entities take child indices 0 to 2, ahead of the title, the panels and the
		// buttons.
		for (int i = 0; i < 3; i++) {
			attachChild(new Entity());
		}
		
		Sprite background = new Sprite(0, 0, titleBackgroundRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		// The backdrop is set as the scene background rather than attached as a child, so it stays
		// behind all children.
		mBackground = new SpriteBackground(background);
		
		titleTextSprite = new AnimatedSprite(40, 138, titleTextRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		titleTextSprite.mCurrentTileIndex = 3;
		attachChild(titleTextSprite);
		
		// The boast button sits at x 24, y 648 (779 - 131), on the same row as the OK button at x
		// 242.
		boastButton = new Sprite(24, 779 - 131, boastButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;

			@Override
			public final boolean onAreaTouched(final TouchEvent event, final float touchX, final float touchY) {
				// Returns true for every action, so this button consumes the touch.
				switch (event.getAction()) {
					// DOWN arms the press, scales the button to 1.1 and plays the effect sound
					// through Main.playFx.
					case TouchEvent.ACTION_DOWN:
						pressed = true;
						setScale(1.1f);
						Main.playFx();
						break;
						
					// The press stays armed only while touchX is between 0 and mWidth and touchY is
					// between 0 and getHeight(). Dragging out disarms it and dragging back in re-arms it,
					// so UP acts only if the touch ends inside.
					case TouchEvent.ACTION_MOVE:
						if (mWidth > touchX && 0 < touchX) {
							if (getHeight() > touchY && 0 < touchY) {
								setScale(1.1f);
								pressed = true;
							} else {
								pressed = false;
								setScale(1f);
							}
						} else {
							pressed = false;
							setScale(1f);
						}
						break;

					// OUTSIDE only disarms a press that is still armed and restores the normal
					// scale.
					case TouchEvent.ACTION_OUTSIDE:
						if (pressed) {
							pressed = false;
							setScale(1f);
						}
						break;

					// Clears the shared instance before switching so that a later getInstance
					// builds a new scene.
					case TouchEvent.ACTION_UP:
						if (pressed) {
							setScale(1f);
							instance = null;
							// BoastScene.obtain receives rankingMode as it stands at the moment of
							// release.
							Main.getInstance().switchScene(BoastScene.obtain(rankingMode));
						}
						break;
				}
				return true;
			}
		};
		
		okButton = new AnimatedSprite(242, 779 - 131, okButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;

			@Override
			public final boolean onAreaTouched(final TouchEvent event, final float touchX, final float touchY) {
				switch (event.getAction()) {
					case TouchEvent.ACTION_DOWN:
						pressed = true;
						setScale(1.1f);
						Main.playFx();
						break;
						
					// Same armed-press tracking as the boast button's MOVE case.
					case TouchEvent.ACTION_MOVE:
						if (mWidth > touchX && 0 < touchX) {
							if (getHeight() > touchY && 0 < touchY) {
								setScale(1.1f);
								pressed = true;
							} else {
								pressed = false;
								setScale(1f);
							}
						} else {
							pressed = false;
							setScale(1f);
						}
						break;

					case TouchEvent.ACTION_OUTSIDE:
						if (pressed) {
							pressed = false;
							setScale(1f);
						}
						break;

					// As with boast, clears the instance first. In ranking mode this goes to
					// LevelUpScene with boastEnabled; otherwise it goes to FriendRankScene and
					// switches to music 1.
					case TouchEvent.ACTION_UP:
						if (pressed) {
							setScale(1f);
							instance = null;
							if (rankingMode) {
								Main.getInstance().switchScene(LevelUpScene.getInstance(boastEnabled));
							} else {
								Main.getInstance().switchScene(FriendRankScene.getInstance());
								Main.getInstance().switchMusic(1);
							}
						}
						break;
				}
				return true;
			}
		};
		
		okButton.mCurrentTileIndex = 6;
		// With binding on DOWN and MOVE, later MOVE and UP events of a touch go to the area that
		// was hit on DOWN even outside its bounds. That is what lets the MOVE bounds checks disarm
		// a press. Front-to-back traversal tests the topmost area first.
		mTouchAreaBindingOnActionDownEnabled = true;
		mOnAreaTouchTraversalFrontToBack = true;
		mTouchAreaBindingOnActionMoveEnabled = true;
		
		previousPanel = new BottomLabelSprite(rankUpRegion, Main.getInstance().engine.mVertexBufferObjectManager);

		// Starts with the saved last rank. At 2.0 s the text is replaced with the rank of the
		// record at newRank - 1. The 10 caps how many characters this Text can hold, so the
		// later rank string must fit in it.
		Text rankLabel = new Text(358, 100, font, "" + GameUtils.saveData.rank, 10, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		// Centres the label on x 358; for example, a text 40 px wide starts at x 338.
		rankLabel.setPosition(358 - rankLabel.mWidth / 2, 100);
		
		AnimatedSprite previousLevelIcon = new AnimatedSprite(154, -25, levelIconRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		previousLevelIcon.setScale(0.7f);
		// Icon frame for the upper panel, from the level of the record at newRank - 1.
		previousLevelIcon.mCurrentTileIndex = GameUtils.records.get(GameUtils.newRank - 1).level / 3;
		
		
		// The nickname and score texts are also created with a 10-character capacity.
		Text nameText = new Text(96, 71, GameUtils.defaultFont, "" + GameUtils.records.get(GameUtils.newRank - 1).nickname, 10, Main.getInstance().engine.mVertexBufferObjectManager);
		nameText.setPosition(96 - nameText.mWidth / 2, 71);
		nameText.setScale(1.2f);
		nameText.setColor(0f, 0f, 0f);
		Text scoreText;
		scoreText = new Text(96, 100, GameUtils.defaultFont, GameUtils.formatNumber(GameUtils.records.get(GameUtils.newRank - 1).score),10, Main.getInstance().engine.mVertexBufferObjectManager);
		
		scoreText.setColor(1f, 0f, 0f);
		scoreText.setScale(1.2f);
		scoreText.setPosition(96 - scoreText.mWidth / 2, 100);
		
		AnimatedSprite previousLevelNumber = new AnimatedSprite(281, 9, levelNumberRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		previousLevelNumber.setScale(0.7f);
		previousLevelNumber.mCurrentTileIndex = GameUtils.records.get(GameUtils.newRank - 1).level;
		
		// The label field keeps the rank Text so the 2.0 s timer can replace its string.
		previousPanel.label = rankLabel;
		previousPanel.attachChild(previousPanel.label);
		previousPanel.attachChild(previousLevelIcon);
		previousPanel.attachChild(nameText);
		previousPanel.attachChild(scoreText);
		previousPanel.attachChild(previousLevelNumber);
		
		currentPanel = new LabelSprite(rankDownRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		// Starts one below the record's rank: a record with rank 5 shows 4 here until the 2.0 s
		// timer writes 5.
		rankLabel = new Text(42, 20, font, "" + (GameUtils.records.get(GameUtils.newRank).rank - 1), 10, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		rankLabel.setPosition(42 - rankLabel.mWidth / 2, 20);
		
		AnimatedSprite currentLevelIcon = new AnimatedSprite(41, -27, levelIconRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		currentLevelIcon.setScale(0.7f);
		currentLevelIcon.mCurrentTileIndex = GameUtils.records.get(GameUtils.newRank).level / 3;
		
		nameText = new Text(303, 71, GameUtils.defaultFont, "" + GameUtils.records.get(GameUtils.newRank).nickname, 10, Main.getInstance().engine.mVertexBufferObjectManager);
		nameText.setPosition(303 - nameText.mWidth / 2, 71);
		nameText.setScale(1.2f);
		nameText.setColor(0f, 0f, 0f);
		scoreText = new Text(303, 101, GameUtils.defaultFont, GameUtils.formatNumber(GameUtils.records.get(GameUtils.newRank).score), 10, Main.getInstance().engine.mVertexBufferObjectManager);
		scoreText.setColor(1f, 0f, 0f);
		scoreText.setScale(1.2f);
		scoreText.setPosition(303 - scoreText.mWidth / 2, 101);
		AnimatedSprite currentLevelNumber = new AnimatedSprite(168, 7, levelNumberRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		currentLevelNumber.setScale(0.7f);
		currentLevelNumber.mCurrentTileIndex = GameUtils.records.get(GameUtils.newRank).level;

		currentPanel.label = rankLabel;
		currentPanel.attachChild(currentPanel.label);
		currentPanel.attachChild(currentLevelIcon);
		currentPanel.attachChild(nameText);
		currentPanel.attachChild(scoreText);
		currentPanel.attachChild(currentLevelNumber);
		// currentPanel is attached before previousPanel, so previousPanel is drawn over it where
		// the two overlap.
		attachChild(currentPanel);

		attachChild(previousPanel);
		// One-shot timer that fires after 1.5 s of scene updates, plays the background sound and
		// starts the panel moves.
		registerUpdateHandler(new TimerHandler(1.5f, new ITimerCallback() {
			@Override
			public final void onTimePassed(TimerHandler timerHandler) {
				Main.getInstance().playBgSound();
				// Each panel runs three moves totalling 0.4 s. previousPanel moves to 182,
				// overshoots to 212 and settles at 202. currentPanel moves to 420, overshoots to
				// 390 and settles at 400.
				previousPanel.registerEntityModifier(new SequenceEntityModifier(new MoveYModifier(0.2f, previousPanel.getY(), 182), new MoveYModifier(0.1f, 182, 182 + 30), new MoveYModifier(0.1f, 182 + 30, 182 + 20)));
				currentPanel.registerEntityModifier(new SequenceEntityModifier(new MoveYModifier(0.2f, currentPanel.getY(), 420), new MoveYModifier(0.1f, 420, 420 - 30), new MoveYModifier(0.1f, 420 - 30, 420 - 20)));
				
				// Registered at 1.5 s, so it fires at 2.0 s, after both moves have ended at 1.9 s.
				RankingAlertScene.this.registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
					@Override
					public final void onTimePassed(TimerHandler pTimerHandler) {
						// Both labels now show the records' actual ranks.
						previousPanel.label.setText(String.valueOf(GameUtils.records.get(GameUtils.newRank - 1).rank));
						currentPanel.label.setText(String.valueOf(GameUtils.records.get(GameUtils.newRank).rank));
						// The buttons become visible and touchable only at this point.
						RankingAlertScene.this.attachChild(okButton);
						RankingAlertScene.this.registerTouchArea(okButton);
						RankingAlertScene.this.attachChild(boastButton);
						RankingAlertScene.this.registerTouchArea(boastButton);
						for (int i = 0; i < leftEffectPoints.size(); i++) {
							effectSpawner.emitStars(leftEffectPoints.get(i).x, leftEffectPoints.get(i).y, titleTextSprite, Main
									.getInstance());
						}
						
						// The right-hand burst follows 0.5 s later, at 2.5 s after building.
						RankingAlertScene.this.registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
							@Override
							public void onTimePassed(TimerHandler pTimerHandler) {
								for (int i = 0; i < rightEffectPoints.size(); i++) {
									effectSpawner.emitStars(rightEffectPoints.get(i).x, rightEffectPoints.get(i).y, titleTextSprite, Main.getInstance());
								}
							}
						}));
					}
				}));
			}
		}));

	}
}
