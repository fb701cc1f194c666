/*
 * Shows the post-event result screen as a reused singleton scene and moves the player on when its
 * button is released. The constructor loads four texture atlases and builds hidden sprites. It
 * then picks a layout by stage: below 4 shows the result panel and bonus popup with two timed star
 * bursts, and 4 and above shows the character and result image with the button usable at once.
 * getInstance either builds the scene or resets the existing one, re-arms its timers and adds the
 * tournament rewards to the saved gold and jade. On release the button recomputes the level from
 * lastGold and switches scene; resetInstance drops the singleton.
 */
package com.syrator.nabuza;

import android.graphics.Point;

import com.syrator.nabuza.custom.ResultPanel;
import com.syrator.nabuza.dialog.EventBonusPopup;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;

import java.util.ArrayList;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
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
 * The constructor is private, so the scene is only reached through getInstance, which keeps one
 * instance in the static field.
 */
public final class EventResultScene extends Scene {

	/**
	 * Null until the first getInstance and again after resetInstance; while set, getInstance takes
	 * the reuse path.
	 */
	private static EventResultScene instance;
	
	/**
	 * Values below 4 choose the panel-and-bonus layout and 4 or more choose the
	 * character-and-result layout, both here and in getInstance.
	 */
	private int stage = 0;
	
	/**
	 * The value passed in is overwritten on button release, before routing reads it, by comparing
	 * the recomputed level with topLevel.
	 */
	private boolean isWinner = false;
	
	/**
	 * When true the release always goes to the ranking alert scene; when false the win flag picks
	 * between the level-up and game scenes.
	 */
	private boolean isFinal = false;
	
	public boolean isSelected = false;
	
	private ITextureRegion bgRegion;
	
	private TiledTextureRegion characterRegion;
	
	private ITextureRegion resultRegion;
	
	private TiledTextureRegion buttonRegion;
	
	/**
	 * Two-frame animation at 250 ms per frame, visible only in the stage 4 and above layout.
	 */
	private AnimatedSprite characterSprite;
	
	/**
	 * Hidden and without a touch area until the 3-second timer or the stage 4 and above path
	 * enables it.
	 */
	AnimatedSprite startButton;
 	
	/**
	 * Taken from the popup returned by EventBonusPopup.show; it carries the first-build 3-second
	 * timer and is the parent passed for every star burst.
	 */
	Sprite bonusPopupSprite;
	
	private IEntity resultPanel;
	
	private Sprite resultSprite;
	
	/**
	 * One emitter shared by both burst waves on every build and reuse.
	 */
	final StarParticleEffect starEffect = new StarParticleEffect();
	
	/**
	 * Each list holds six random points chosen once and kept across reuses. x is 150 to 169
	 * because (int)(Math.random() * 20) floors to 0..19. y is -250 to -201 because
	 * (int)(Math.random() * 50) gives 0..49.
	 */
	final ArrayList<Point> firstBurstPoints = new ArrayList<Point>();
	final ArrayList<Point> secondBurstPoints = new ArrayList<Point>();
	
	private int extraIndex = 0;
	private int extraCount = 0;
	
	private EventResultScene(final int stage, final boolean isFinal, final boolean isWinner) {
		this.stage = stage;
		this.isWinner = isWinner;
		this.isFinal = isFinal;
		
		// The first two atlases are created after setTextureFolder(true) and the last two after
		// setTextureFolder(false), so moving an atlas across these calls changes the setting it is
		// created under.
		GameUtils.setTextureFolder(true);
		final BitmapTextureAtlas bgTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR);
		this.bgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bgTextureAtlas, Main.getInstance(), "event123_bg.jpg");
		bgTextureAtlas.load();
		
		final BitmapTextureAtlas characterTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager,  512, 256, TextureOptions.BILINEAR);
		// Two columns by one row give the two animation frames.
		this.characterRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(characterTextureAtlas, Main.getInstance(), "character_2.png", 2, 1);
		characterTextureAtlas.load();
		
		GameUtils.setTextureFolder(false);
		final BitmapTextureAtlas resultTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 256, TextureOptions.BILINEAR);
		resultRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(resultTextureAtlas, Main.getInstance(), "to_event_7_result_4.png");
		resultTextureAtlas.load();
		
		final BitmapTextureAtlas buttonTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR);
		// Two columns by six rows give 12 tiles; tile 4 is chosen for the button below.
		this.buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonTextureAtlas, Main.getInstance(), "alert_view_btn.png", 2, 6);
		buttonTextureAtlas.load();
		
		final Sprite bgSprite = new Sprite(0, 0, bgRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		this.mBackground = new SpriteBackground(bgSprite);
		
		characterSprite = new AnimatedSprite(144, 303, characterRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		characterSprite.animate(250L);
		attachChild(characterSprite);
		// Attached now but hidden; the stage branch further down decides whether it shows.
		characterSprite.setVisible(false);
		
		startButton = new AnimatedSprite(133, 646, buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			// True while the current gesture still counts as a press; only an ACTION_UP while it
			// is true switches scene.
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
						// The inside test uses strict bounds, so a finger exactly at x 0 or at the
						// full width counts as outside and cancels the press.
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
							GameUtils.musicOn = false;
							GameUtils.sfxOn = false;
							
							// With the touch area removed, later touches no longer reach the
							// button until getInstance or a timer registers it again.
							EventResultScene.this.unregisterTouchArea(startButton);
							setScale(1.0f);
							// The level is recomputed from the displayed gold. Only a level above
							// the stored topLevel counts as a win: level 5 against topLevel 4
							// wins, and level 4 against 4 does not.
							GameUtils.saveData.user.level = GameUtils.levelForValue(GameUtils.saveData.lastGold);
							
							// This drops timers hung on the button, such as the 3-second and
							// 0.5-second ones set by getInstance, so they cannot fire after the
							// scene has been left.
							startButton.clearUpdateHandlers();
							
							if(GameUtils.saveData.user.level > GameUtils.saveData.user.topLevel) {
								EventResultScene.this.isWinner = true;
							} else {
								EventResultScene.this.isWinner = false;
							}
							
							// A final round goes to RankingAlertScene with the win flag. Otherwise
							// a win goes to LevelUpScene, and a loss returns to GameScene and
							// switches to music track 1.
							if (EventResultScene.this.isFinal) {
								Main.getInstance().switchScene(RankingAlertScene.getInstance(EventResultScene.this.isWinner, true));
							} else {
								if(EventResultScene.this.isWinner) {
									Main.getInstance().switchScene(LevelUpScene.getInstance(true));
								} else {
									Main.getInstance().switchScene(GameScene.getInstance());
									Main.getInstance().switchMusic(1);
								}
							}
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
		this.startButton.mCurrentTileIndex = 4;
		attachChild(startButton);
		this.startButton.setVisible(false);
		
		// With binding on ACTION_DOWN, the area that got the down keeps getting the move and up
		// events, which the press tracking above relies on; front-to-back traversal sends touches
		// to the topmost area first.
		this.mTouchAreaBindingOnActionDownEnabled = true;
		
		this.mOnAreaTouchTraversalFrontToBack = true;
		
		this.mTouchAreaBindingOnActionMoveEnabled = true;
		
		// bonusPopupSprite is taken from the popup returned here, so this call must come before the
		// timers that attach to bonusPopupSprite.
		EventBonusPopup bonus = EventBonusPopup.show(this.stage, GameUtils.tournamentResult.jewelReward, GameUtils.tournamentResult.goldReward);
		this.bonusPopupSprite = bonus.textSprite;
		
		// When the popup's sprite already has a parent, it is left where it is and not attached to
		// this scene.
		if(this.bonusPopupSprite.getParent() == null) {
			attachChild(this.bonusPopupSprite);
		}

		// Attached hidden; only the stage below 4 branch makes it visible.
		resultPanel = ResultPanel.getInstance(stage);
		attachChild(resultPanel);
		resultPanel.setVisible(false);
		
		resultSprite = new Sprite(48, 128, resultRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		resultSprite.setVisible(false);
		attachChild(resultSprite);
		
		firstBurstPoints.add(new Point((int)(Math.random() * 20) + 150, (int)(Math.random() * 50) - 250));
		firstBurstPoints.add(new Point((int)(Math.random() * 20) + 150, (int)(Math.random() * 50) - 250));
		firstBurstPoints.add(new Point((int)(Math.random() * 20) + 150, (int)(Math.random() * 50) - 250));
		firstBurstPoints.add(new Point((int)(Math.random() * 20) + 150, (int)(Math.random() * 50) - 250));
		firstBurstPoints.add(new Point((int)(Math.random() * 20) + 150, (int)(Math.random() * 50) - 250));
		firstBurstPoints.add(new Point((int)(Math.random() * 20) + 150, (int)(Math.random() * 50) - 250));
		
		secondBurstPoints.add(new Point((int)(Math.random() * 20) + 150, (int)(Math.random() * 50) - 250));
		secondBurstPoints.add(new Point((int)(Math.random() * 20) + 150, (int)(Math.random() * 50) - 250));
		secondBurstPoints.add(new Point((int)(Math.random() * 20) + 150, (int)(Math.random() * 50) - 250));
		secondBurstPoints.add(new Point((int)(Math.random() * 20) + 150, (int)(Math.random() * 50) - 250));
		secondBurstPoints.add(new Point((int)(Math.random() * 20) + 150, (int)(Math.random() * 50) - 250));
		secondBurstPoints.add(new Point((int)(Math.random() * 20) + 150, (int)(Math.random() * 50) - 250));
		
		// Stage 4 and above hides the bonus popup and shows the character with the result image
		// instead.
		if(stage < 4) {
			resultPanel.setVisible(true);
			bonusPopupSprite.setVisible(true);
			
			EventBonusPopup.show(stage, GameUtils.tournamentResult.jewelReward, GameUtils.tournamentResult.goldReward);
		} else {
			characterSprite.setVisible(true);
			bonusPopupSprite.setVisible(false);	
			resultSprite.setVisible(true);
		}
		
		// The button becomes usable after a short delay.
		bonusPopupSprite.registerUpdateHandler(new TimerHandler(3, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				startButton.setVisible(true);
				EventResultScene.this.registerTouchArea(startButton);
			}
		}));
		
		if (stage < 4) {
			// Two waves of effects: the first after one second, the second half a second later.
			registerUpdateHandler(new TimerHandler(1.0f, new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					Main.getInstance().playBgSound();
					for(int i = 0; i < firstBurstPoints.size(); i++) {
						// Each of the six points is passed with bonusPopupSprite as the parent of
						// its stars.
						starEffect.emitStars(firstBurstPoints.get(i).x, firstBurstPoints.get(i).y, bonusPopupSprite, Main.getInstance());
					}
					
					// The second wave is registered inside the first callback, so it fires 0.5 s
					// after the first, 1.5 s after construction.
					EventResultScene.this.registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
						@Override
						public void onTimePassed(final TimerHandler pTimerHandler) {
							for(int i = 0; i < secondBurstPoints.size(); i++) {
								starEffect.emitStars(secondBurstPoints.get(i).x, secondBurstPoints.get(i).y, bonusPopupSprite, Main.getInstance());
							}
						}
					}));
				}
			}));
		} else {
			// Stage 4 and above has no bursts, so the button is shown and touchable at once
			// instead of after the delay.
			startButton.setVisible(true);
			registerTouchArea(startButton);
		}
		
		// Here saved gold and jade are set to the tournament totals, and lastGold becomes what the
		// button later turns into a level; the reuse path in getInstance adds the rewards instead.
		GameUtils.saveData.user.gold = GameUtils.tournamentResult.gold;
		GameUtils.saveData.lastGold = GameUtils.saveData.user.gold;
		GameUtils.saveData.user.jade = GameUtils.tournamentResult.jewels;
		GameUtils.saveData.lastJade = GameUtils.saveData.user.jade;
		
		// Updates the shared currency displays to the new totals.
		GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);
		JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
	}
	
	/**
	 * Builds the scene on first call; later calls reuse it with the new stage and flags and return
	 * the same object.
	 */
	public static EventResultScene getInstance(final int stage, final boolean isFinal, final boolean isWinner) {
		if(null == instance) {
			instance = new EventResultScene(stage, isFinal, isWinner);
		} else {
			// Reuse the existing scene: reset visibility and re-arm the timers.
			final EventResultScene current = instance;
			
			// Same starting state as a first build: the button is hidden and untouchable until its
			// timer fires.
			current.startButton.setVisible(false);
			current.unregisterTouchArea(current.startButton);
			
			current.stage = stage;
			current.isWinner = isWinner;
			current.isFinal = isFinal;
			
			current.resultSprite.setVisible(false);
			current.resultPanel.setVisible(false);
			current.characterSprite.setVisible(false);
			current.bonusPopupSprite.setVisible(false);
			
			// stage > 3 matches the constructor's stage 4 and above branch.
			if(current.stage > 3) {
				current.characterSprite.setVisible(true);
				current.resultSprite.setVisible(true);
			}
			
			// On reuse the timer hangs on the button, so the release handler's clearUpdateHandlers
			// removes it if it has not fired.
			current.startButton.registerUpdateHandler(new TimerHandler(3, new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					current.startButton.setVisible(true);
					current.registerTouchArea(current.startButton);
				}
			}));
			
			if(current.stage < 4) {
				// The first wave hangs on the popup sprite and the second on the button; the
				// second still starts 0.5 s after the first fires.
				current.bonusPopupSprite.registerUpdateHandler(new TimerHandler(1.0f, new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						Main.getInstance().playBgSound();
						for(int i = 0; i < current.firstBurstPoints.size(); i++) {
							current.starEffect.emitStars(current.firstBurstPoints.get(i).x, current.firstBurstPoints.get(i).y, current.bonusPopupSprite, Main.getInstance());
						}
						
						current.startButton.registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
							@Override
							public void onTimePassed(final TimerHandler pTimerHandler) {
								for(int i = 0; i < current.secondBurstPoints.size(); i++) {
									current.starEffect.emitStars(current.secondBurstPoints.get(i).x, current.secondBurstPoints.get(i).y, current.bonusPopupSprite, Main.getInstance());
								}
							}
						}));
					}
				}));
			} else {
				current.startButton.setVisible(true);
				current.registerTouchArea(current.startButton);
			}
			
			if(current.stage < 4) {
				// The return value is not assigned, so resultPanel keeps the entity it already
				// holds.
				ResultPanel.getInstance(stage);
				current.resultPanel.setVisible(true);
				current.bonusPopupSprite.setVisible(true);

				EventBonusPopup.show(stage, GameUtils.tournamentResult.jewelReward, GameUtils.tournamentResult.goldReward);
			}
			
			// On reuse the rewards are added to the current totals: gold 1000 with goldReward 200
			// gives 1200, which also becomes lastGold for the level check on release.
			GameUtils.saveData.user.gold += GameUtils.tournamentResult.goldReward;
			GameUtils.saveData.lastGold = GameUtils.saveData.user.gold;
			GameUtils.saveData.user.jade += GameUtils.tournamentResult.jewelReward;
			GameUtils.saveData.lastJade = GameUtils.saveData.user.jade;
			
			GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);
			JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
		}
		
		return instance;
	}
	
	/**
	 * After this the next getInstance runs the constructor again, reloading textures and setting
	 * gold and jade to the tournament totals.
	 */
	public static void resetInstance() {
		instance = null;
	}
}
