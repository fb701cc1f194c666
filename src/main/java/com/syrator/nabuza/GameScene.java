/*
 * Runs the room before a round, where the player puts up to three bought items into slots and then
 * spends a letter to start. One instance is kept in a static field. getInstance builds it on the
 * first call and on later calls resets slots, balances, letter icons and touch areas, and
 * re-parents the HUD sprites it shares with other scenes. Tapping a choice sprite moves it into
 * the first free slot and subtracts its cost; tapping a slot or a placed choice refunds it through
 * the slot handlers or refundSlot, and slotList follows every change. The start button spends a
 * letter, runs a flying-letter animation, then starts SaveTask, which reports the spend and on
 * success switches to GameScene2 with slotList.
 */
package com.syrator.nabuza;

import android.os.AsyncTask;

import com.syrator.nabuza.api.GameSyncApi;
import com.syrator.nabuza.dialog.BadgeMenuButton;
import com.syrator.nabuza.dialog.CountBadge;
import com.syrator.nabuza.dialog.CountdownButton;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;
import com.syrator.nabuza.dialog.LevelScene;
import com.syrator.nabuza.dialog.MainMenuButton;
import com.syrator.nabuza.dialog.MessageScene;
import com.syrator.nabuza.dialog.MidMenuButton;
import com.syrator.nabuza.dialog.NavButton;
import com.syrator.nabuza.dialog.ReviewAlertScene;
import com.syrator.nabuza.dialog.ShopMenuButton;
import com.syrator.nabuza.dialog.SpeedButton;
import com.syrator.nabuza.custom.BackgroundBoard;
import com.syrator.nabuza.invitation.LetterScene;

import java.io.IOException;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.modifier.CubicBezierCurveMoveModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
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
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;

/**
 * A Scene whose input is handled by anonymous sprite subclasses created in the constructor; their
 * onAreaTouched methods read and change this scene's fields directly, so the slots, choices,
 * infoSprite and slotList form one shared state.
 */
public class GameScene extends Scene {


	/**
	 * Twelve tiles in a 3 by 4 grid for the choice buttons. A choice shows tiles 6–11, equal to
	 * its tag, while free, and tiles 0–5, its tag − 6, while it sits in a slot.
	 */
	private TiledTextureRegion choiceRegion;
	/**
	 * Nine tiles in a 3 by 3 grid for the slots. A slot shows tile 0 when empty and tag − 5, from
	 * 1 to 6, while it holds a choice.
	 */
	private TiledTextureRegion itemBoxRegion;
	/**
	 * Six frames in one column, cycled by the start button's idle animation.
	 */
	private TiledTextureRegion startRegion;

	/**
	 * Seven tiles in one column. infoSprite shows tile 0, or tag − 5 for the choice placed last.
	 */
	private TiledTextureRegion itemInfoRegion;

	private ITextureRegion itemBoardRegion;
	private ITextureRegion letterBarRegion;
	ITextureRegion letterRegion;
	/**
	 * Twelve tiles in a 4 by 3 grid; the start animation steps through tiles 0–9 only.
	 */
	private TiledTextureRegion letterBigRegion;

	/**
	 * Five-frame strips for the two clock sprites beside the letter bar, one normal and one
	 * reversed.
	 */
	private TiledTextureRegion letterCRegion;
	private TiledTextureRegion letterCReverseRegion;

	private ITextureRegion exitButtonRegion;

	private Sprite jewelSprite;
	private AnimatedSprite goldMallSprite;
	private Sprite goldSprite;
	private Sprite countdownSprite;
	/**
	 * Package-visible so other code in the package can read it. It is shown only while more than
	 * five letters are stored.
	 */
	Sprite countBadgeSprite;

	/**
	 * Static so that getInstance and release can reach it without an instance. Each run of the
	 * constructor replaces it with a new sprite.
	 */
	static AnimatedSprite bigLetterSprite;

	private AnimatedSprite startButton;

	private Sprite exitButton;

	/**
	 * One icon per stored letter, up to five. Icon i sits at x = 127 + 44·i, which is 127 for the
	 * first and 303 for the last, at y = 91. Only the first min(letterCount, 5) icons are visible.
	 */
	final Sprite[] letterSprites = new Sprite[5];

	/**
	 * The choice handlers fill the slots in the order slot1, slot2, slot3. A slot's placedChoice
	 * points at the choice sprite it holds, or is null when the slot is empty.
	 */
	AnimatedButtonSprite slot1;

	AnimatedButtonSprite slot2;
	AnimatedButtonSprite slot3;

	/**
	 * The six choice buttons, tagged 6 to 11. Their tag is the id passed to refundSlot, and tag −
	 * 6 is the id kept in slotList.
	 */
	private AnimatedButtonSprite choice6;
	private AnimatedButtonSprite choice7;
	private AnimatedButtonSprite choice8;
	private AnimatedButtonSprite choice9;
	private AnimatedButtonSprite choice10;
	private AnimatedButtonSprite choice11;

	/**
	 * Shows information for the choice placed last. Any refund resets it to tile 0.
	 */
	private AnimatedSprite infoSprite;

	/**
	 * Two clips played when a round starts. Index 0 plays as the letter starts flying and index 1
	 * plays one second later. An entry stays null if its asset fails to load.
	 */
	final Sound[] sounds = new Sound[2];

	/**
	 * Holds tag − 6, from 0 to 5, for each choice now in a slot. An id is added on placement and
	 * removed on refund. After a successful save the list is handed to GameScene2.
	 */
	private final ItemIdList slotList;

	private AnimatedSprite infoMenuSprite;
	private AnimatedSprite giftMenuSprite;

	private AnimatedSprite settingsMenuSprite;
	private AnimatedSprite inviteMenuSprite;
	private AnimatedSprite letterMenuSprite;

	/**
	 * Null until the first getInstance call, and again after release.
	 */
	static GameScene instance;

	/**
	 * Set when the start animation ends and again after a successful save. While it is set,
	 * getInstance charges each slotted choice once more before refunding it, and then clears the
	 * flag.
	 */
	boolean purchasePending = false;
	/**
	 * Set by a start press and cleared by getInstance. While it is true, the start button rejects
	 * down, up and move events.
	 */
	boolean busy;

	/**
	 * True from SaveTask.onPreExecute until the task finishes or is cancelled.
	 */
	private boolean saving = false;

	/**
	 * Loads every texture and both sounds, then builds the layer entities and all sprites in draw
	 * order. The shared HUD and menu sprites come from their singletons and are moved into this
	 * scene. Every atlas and sprite uses the managers of Main.getInstance().engine, so the engine
	 * must already exist.
	 */
	public GameScene() {

		slotList = new ItemIdList();

		busy = false;

		new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 256, TextureOptions.BILINEAR);

		// The atlases created before the matching setTextureFolder(false) call are loaded while
		// this flag is true. Moving an asset load across that call changes the setting it is
		// loaded under.
		GameUtils.setTextureFolder(true);

		BitmapTextureAtlas exitButtonAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 64, TextureOptions.BILINEAR);
		exitButtonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(exitButtonAtlas, Main.getInstance(), "exit_btn.png");
		exitButtonAtlas.load();

		BitmapTextureAtlas itemBoardAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 128, TextureOptions.BILINEAR);
		itemBoardRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(itemBoardAtlas, Main.getInstance(), "itemboard.png");
		itemBoardAtlas.load();
		
		BitmapTextureAtlas letterBarAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 128, TextureOptions.BILINEAR);
		letterBarRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(letterBarAtlas, Main.getInstance(), "letterbar.png");
		letterBarAtlas.load();

		final BitmapTextureAtlas letterAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 64, TextureOptions.BILINEAR);
		letterRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(letterAtlas, Main.getInstance(), "letter.png");
		letterAtlas.load();

		final BitmapTextureAtlas itemBoxAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// A 3 by 3 grid, so the slots have nine tiles to index into. The code uses only tiles 0 to
		// 6.
		itemBoxRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(itemBoxAtlas, Main.getInstance(), "item_box_btn.png", 3, 3);
		itemBoxAtlas.load();

		final BitmapTextureAtlas letterBigAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		letterBigRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(letterBigAtlas, Main.getInstance(), "letter_big.png", 4, 3);
		letterBigAtlas.load();

		final BitmapTextureAtlas choiceAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		choiceRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(choiceAtlas, Main.getInstance(), "item_choice_btn.png", 3, 4);
		choiceAtlas.load();

		final BitmapTextureAtlas letterCAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		letterCRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(letterCAtlas, Main.getInstance(), "letter_c.png", 1, 5);
		letterCAtlas.load();

		final BitmapTextureAtlas letterCReverseAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		letterCReverseRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(letterCReverseAtlas, Main.getInstance(), "letter_c_r.png", 1,
				5);
		letterCReverseAtlas.load();

		GameUtils.setTextureFolder(false);

		final BitmapTextureAtlas textureAtlas20 = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		itemInfoRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(textureAtlas20, Main.getInstance(), "item_info.png", 1, 7);
		textureAtlas20.load();

		final BitmapTextureAtlas textureAtlas17 = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		startRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(textureAtlas17, Main.getInstance(), "start_btn.png", 1, 6);
		textureAtlas17.load();

		SoundFactory.setAssetBasePath("sound/");

		// Both loads share one try block. If the first load throws, the second is never attempted
		// and both entries stay null. If only the second throws, sounds[0] is still usable.
		try {

			sounds[0] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "IV001.ogg");

			sounds[1] = SoundFactory.createSoundFromAsset(Main.getInstance().engine.getSoundManager(), Main.getInstance(), "IV002.ogg");

		} catch (final IOException e) {
			Debug.c();
		}

		// The background reuses the sprite of the shared BackgroundBoard singleton.
		setBackground(new SpriteBackground(BackgroundBoard.getInstance().sprite));

		// These five empty entities are attached first, so they keep child indices 0–4 for the
		// life of the scene. getChildByIndex(3) is the board layer and getChildByIndex(4) is the
		// item layer. Anything attached to the scene directly later is drawn above both layers.
		for (int i = 0; i < 5; i++) {

			attachChild(new Entity());
		}

		// The item board and the letter bar go on layer 3, below the slots and choices on layer 4.
		final Sprite itemBoard = new Sprite(41, 263, itemBoardRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		getChildByIndex(3).attachChild(itemBoard);
		
		final Sprite letterBar = new Sprite(74, 78, letterBarRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		getChildByIndex(3).attachChild(letterBar);

		// A shared singleton sprite may still belong to another scene, and an AndEngine entity can
		// have only one parent. It is therefore detached before being attached here. Both branches
		// end by attaching and registering it, and the same pattern repeats for every shared
		// sprite below and in getInstance.
		jewelSprite = JewelButton.getInstance().sprite;

		if (jewelSprite.getParent() == null) {

			attachChild(jewelSprite);

			registerTouchArea(jewelSprite);

		} else {

			jewelSprite.detachSelf();
			attachChild(jewelSprite);
			registerTouchArea(jewelSprite);
		}

		goldMallSprite = SpeedButton.getInstance().sprite;

		if (goldMallSprite.getParent() == null) {

			attachChild(goldMallSprite);

			registerTouchArea(goldMallSprite);

		} else {

			goldMallSprite.detachSelf();
			attachChild(goldMallSprite);
			registerTouchArea(goldMallSprite);
		}

		goldSprite = GoldButton.getInstance().sprite;

		if (goldSprite.getParent() == null) {

			attachChild(goldSprite);

			registerTouchArea(goldSprite);

		} else {

			goldSprite.detachSelf();
			attachChild(goldSprite);
			registerTouchArea(goldSprite);

		}

		countdownSprite = CountdownButton.getInstance().button;

		if (countdownSprite.getParent() == null) {

			attachChild(countdownSprite);
			registerTouchArea(countdownSprite);

		} else {

			countdownSprite.detachSelf();
			attachChild(countdownSprite);
			registerTouchArea(countdownSprite);

		}

		// The badge is attached but never registered as a touch area. It is visible only when more
		// than five letters are stored: a letterCount of 5 hides it and 6 shows it. Its amount is
		// set by the start button and by refreshSlots, not here.
		countBadgeSprite = CountBadge.getInstance().sprite;

		if (countBadgeSprite.getParent() == null) {

			attachChild(countBadgeSprite);

			if (GameUtils.saveData.letterCount <= 5) {

				countBadgeSprite.setVisible(false);

			} else {
				countBadgeSprite.setVisible(true);

			}

		} else {
			countBadgeSprite.detachSelf();
			attachChild(countBadgeSprite);

			if (GameUtils.saveData.letterCount <= 5) {

				countBadgeSprite.setVisible(false);

			} else {

				countBadgeSprite.setVisible(true);
			}
		}

		// setPosition overwrites the position given to the constructor and centres the sprite on
		// (240, 400).
		bigLetterSprite = new AnimatedSprite(71, 178, letterBigRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		bigLetterSprite.mCurrentTileIndex = 0;
		bigLetterSprite.setPosition((240 - bigLetterSprite.mWidth / 2), (400 - bigLetterSprite.getHeight() / 2));

		// Starts a round. The pressed flag records whether the finger is still over the button, so
		// only a release inside it starts anything.
		startButton = new AnimatedSprite(96, 641, startRegion, Main.getInstance().engine.mVertexBufferObjectManager) {

			boolean pressed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:

					// Each phase rejects input while busy is set, so a second tap during the start
					// sequence does nothing.
					if (busy) {

						return false;
					}

					pressed = true;

					setScale(1.1f);

					Main.playFx();

					return true;

				case TouchEvent.ACTION_UP:

					if (busy) {

						return false;
					}

					if (pressed) {

						// busy is set at once. Each early exit below clears it again so the button
						// can be used on the next tap.
						busy = true;
						
						// Placing a choice subtracts its cost without checking the balance, so
						// gold or jade can be negative here. In that case a message scene opens on
						// the update thread and the press ends, returning false.
						if (GameUtils.saveData.user.gold < 0) {

							Main.getInstance().runOnUpdateThread(new Runnable() {
								public void run() {
									GameScene.this.setChildScene(MessageScene.show("", Main.getInstance().getString(com.syrator.nabuza.R.string.not_start_gold)), false, false, true);

								}
							});

							
							busy = false;
							return false;
						} else if (GameUtils.saveData.user.jade < 0) {
							
							Main.getInstance().runOnUpdateThread(new Runnable() {
								public void run() {
									GameScene.this.setChildScene(MessageScene.show("", Main.getInstance().getString(com.syrator.nabuza.R.string.not_start_jade)), false, false, true);

								}
							});
							
							
							busy = false;
							return false;
						}

						// With no letters left, the letter alert opens instead. This case ends
						// with break and so returns true at the bottom of the method, whereas the
						// gold and jade cases return false.
						if (GameUtils.saveData.letterCount <= 0) {

							GameScene.this.setChildScene(LetterAlertScene.getInstance(), false, false, true);
							busy = false;
							setScale(1.0f);
							break;
						}

						// One letter is spent. Below five stored letters the letter timer is
						// started; at five or more the badge shows the count above five. For
						// example, 8 letters become 7 and the badge shows 2.
						GameUtils.saveData.letterCount--;

						if (GameUtils.saveData.letterCount < 5) {

							Main.getInstance().startLetterTimer();

						} else {

							CountBadge.getInstance().setAmount(GameUtils.saveData.letterCount - 5);
						}

						busy = true;

						// Every touch area is removed for the rest of the sequence, including the
						// HUD and menu buttons. Only getInstance registers them again.
						instance.clearTouchAreas();

						setScale(1.0f);

						// Icons from index 4 down to the new count are hidden. For example, when 3
						// letters become 2, icons 4, 3 and 2 are hidden and icons 0 and 1 remain.
						// When 6 become 5, the loop runs zero times and only the badge is hidden.
						if (GameUtils.saveData.letterCount <= 5) {

							if (countBadgeSprite.getParent() != null) {

								countBadgeSprite.setVisible(false);

							}

							for (int i = 4; i >= GameUtils.saveData.letterCount; i--) {

								letterSprites[i].setVisible(false);
							}
						}

						// The flying letter starts at icon min(letterCount, 4). With 2 letters
						// left that is icon 2, the one just hidden. With five or more left it is
						// the last icon, which stays visible.
						final Sprite flyingLetterSprite = new Sprite(
																letterSprites[GameUtils.saveData.letterCount >= 4 ? 4
																												: GameUtils.saveData.letterCount].getX(),
																letterSprites[GameUtils.saveData.letterCount >= 4 ? 4
																												: GameUtils.saveData.letterCount].getY(),
																letterRegion, Main.getInstance().engine.mVertexBufferObjectManager);

						// The flying letter goes on layer 4. Over 1 s it scales from 1 to 4 while
						// a cubic Bézier path carries it from the icon through (240, y + 50) and
						// (300, y + 300) to a point centred on (240, 461).
						instance.getChildByIndex(4).attachChild(flyingLetterSprite);

						// the used letter flies into the middle of the screen
						flyingLetterSprite.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierStarted(final Object pItem) {

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {

									}
								});

								// Both voice clips play only when the SET_FX preference is on; the
								// second follows one second after the first.
								if (GameUtils.getBoolPref("SET_FX")) {
									sounds[0].play();

									// The timer is hung on startButton because flyingLetterSprite is
									// removed when its animation finishes.
									startButton.registerUpdateHandler(new TimerHandler(1.0f, new ITimerCallback() {
										@Override
										public void onTimePassed(final TimerHandler pTimerHandler) {

											sounds[1].play();

										}
									}));

								}

							}

							@Override
							public void onModifierFinished(final IModifier pModifier, final Object pItem) {

								// When the 1 s flight ends, the big letter becomes visible and the
								// small flying letter is removed, both on the UI thread.
								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {

										bigLetterSprite.mCurrentTileIndex = 0;
										bigLetterSprite.setVisible(true);
										flyingLetterSprite.detachSelf();

									}
								});

							}
						}, new ParallelEntityModifier(new ScaleModifier(1.0f, 1.0f, 4.0f), new CubicBezierCurveMoveModifier(1.0f, flyingLetterSprite.getX(),
								flyingLetterSprite.getY(), 240.0f, flyingLetterSprite.getY() + 50.0f, 300.0f, flyingLetterSprite.getY() + 300.0f, (240 - flyingLetterSprite.mWidth / 2),
								(461 - flyingLetterSprite.getHeight() / 2)))));

						// once the letter animation is over, the game start is sent to the server
						bigLetterSprite.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {

							@Override
							public void onModifierStarted(final Object pItem) {

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {

									}
								});

							}

							@Override
							public void onModifierFinished(final IModifier pModifier, final Object pItem) {

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {

										// Tile 9 is the last frame of the animation. The save is
										// started inside runOnUiThread because AsyncTask must be
										// created and executed on the UI thread.
										bigLetterSprite.mCurrentTileIndex = 9;
										// The flag is set before the save runs. Nothing in this
										// class clears it when the save fails, so the charge
										// branch in getInstance runs on the next call in either
										// case.
										purchasePending = true;
										new SaveTask().execute(new Boolean[] { true });

									}
								});

							}
						}, new DelayModifier(3.8f)));

						// Plays frames 0–9 for 1500 ms, 150 ms on each of frames 1–8, and 500 ms
						// on frame 9, 3200 ms in all. Frame 0 lasts longer than the 1 s flight, so
						// the letter first appears on frame 0. The 3.8 s delay registered above
						// ends 600 ms after the animation ends.
						bigLetterSprite.animate(new long[] { 1500, 150, 150, 150, 150, 150, 150, 150, 150, 500 }, new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, 0);

					}

					return true;

				case TouchEvent.ACTION_MOVE:

					if (busy) {

						return false;
					}

					// The press stays armed only while the finger is strictly inside the sprite's
					// local bounds. Moving out disarms it and resets the scale; moving back in
					// arms it again.
					if (this.mWidth > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY) {

						pressed = true;
						setScale(1.1f);

					} else {

						pressed = false;
						setScale(1.0f);
					}

					return true;

				// A cancelled gesture resets the size but leaves pressed unchanged.
				case TouchEvent.ACTION_CANCEL:

					setScale(1.0f);

					return true;

				case TouchEvent.ACTION_OUTSIDE:

					if (pressed) {

						pressed = false;

						setScale(1.0f);

					}

					return true;
				}

				return true;
			}
		};

		// The idle loop shows frame 0 for 1 s, then frames 1–5 for 120 ms each.
		startButton.mCurrentTileIndex = 0;

		startButton.animate(new long[] { 1000, 120, 120, 120, 120, 120 }, new int[] { 0, 1, 2, 3, 4, 5 });

		getChildByIndex(3).attachChild(startButton);

		registerTouchArea(startButton);

		// Leaves the room through clearSlots, which refunds every slotted choice before switching
		// scenes. Unlike the start button it does not check busy; during a start it cannot be
		// reached because all touch areas have been cleared.
		exitButton = new Sprite(431, 87, exitButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {

			boolean pressed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					setScale(1.1f);

					Main.playFx();

					return true;

				case TouchEvent.ACTION_UP:

					// The release only acts if the finger went down or moved back inside the
					// button.
					if (pressed) {

						setScale(1.0f);

						clearSlots();

					}

					return true;

				case TouchEvent.ACTION_MOVE:

					if (this.mWidth > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY) {

						pressed = true;
						setScale(1.1f);

					} else {

						pressed = false;
						setScale(1.0f);
					}

					return true;

				case TouchEvent.ACTION_CANCEL:

					return true;

				case TouchEvent.ACTION_OUTSIDE:

					if (pressed) {

						pressed = false;

						setScale(1.0f);

					}

					return true;
				}

				return true;
			}
		};

		attachChild(exitButton);

		registerTouchArea(exitButton);

		// Tapping a filled slot returns its choice. The cost is refunded in gold when it is above
		// 10 and in jade otherwise, the choice's tile goes back to its tag, its id leaves slotList
		// and the slot's pulse stops. For example, choice9 (cost 2) in slot1 gives back 2 jade,
		// choice9 shows tile 9 again, and 3 is removed from slotList. Tapping an empty slot only
		// resets its tile to 0.
		slot1 = new AnimatedButtonSprite(41, 161, itemBoxRegion, Main.getInstance().engine.mVertexBufferObjectManager) {

			boolean pressed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					Main.playFx();

					return true;

				case TouchEvent.ACTION_UP:

					if (pressed) {

						if (placedChoice != null) {

							mCurrentTileIndex = 0;
							if (placedChoice.cost > 10) {

								GameUtils.saveData.user.gold = GameUtils.saveData.user.gold + placedChoice.cost;
								GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

							} else {

								GameUtils.saveData.user.jade = GameUtils.saveData.user.jade + placedChoice.cost;
								JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
							}

							placedChoice.mCurrentTileIndex = placedChoice.getTag();

							slotList.removeItem(placedChoice.getTag() - 6);

							placedChoice = null;

							infoSprite.mCurrentTileIndex = 0;

							// Stops the looping pulse added when the choice was placed. setScale
							// then restores the size the loop left mid-pulse.
							clearEntityModifiers();

							this.setScale(1.0f);
						}

						for (final Integer index : slotList.items) {

							index.intValue();
						}

						mCurrentTileIndex = 0;
					}

					break;

				case TouchEvent.ACTION_MOVE:

					if (this.mWidth > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY) {

						pressed = true;

					} else {

						pressed = false;

					}

					break;

				case TouchEvent.ACTION_CANCEL:

					break;

				case TouchEvent.ACTION_OUTSIDE:

					if (pressed) {

						pressed = false;
					}

					break;
				}

				return true;
			}
		};

		slot1.mCurrentTileIndex = 0;

		AnimatedButtonSprite.reset();

		// The slots live on layer 4, above the item board on layer 3.
		getChildByIndex(4).attachChild(slot1);

		registerTouchArea(slot1);

		// The middle slot uses the same handler as slot1, acting on its own placedChoice.
		slot2 = new AnimatedButtonSprite(176, 161, itemBoxRegion, Main.getInstance().engine.mVertexBufferObjectManager) {

			boolean pressed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					Main.playFx();

					return true;

				case TouchEvent.ACTION_UP:

					if (pressed) {

						if (placedChoice != null) {

							mCurrentTileIndex = 0;
							if (placedChoice.cost > 10) {

								GameUtils.saveData.user.gold = GameUtils.saveData.user.gold + placedChoice.cost;
								GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

							} else {
								
								GameUtils.saveData.user.jade = GameUtils.saveData.user.jade + placedChoice.cost;
								JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
							}

							placedChoice.mCurrentTileIndex = placedChoice.getTag();

							slotList.removeItem(placedChoice.getTag() - 6);

							placedChoice = null;

							infoSprite.mCurrentTileIndex = 0;

							clearEntityModifiers();

							this.setScale(1.0f);

						}

						for (final Integer index : slotList.items) {

							index.intValue();
						}

						mCurrentTileIndex = 0;

					}

					break;

				case TouchEvent.ACTION_MOVE:

					if (this.mWidth > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY) {

						pressed = true;

					} else {

						pressed = false;

					}

					break;

				case TouchEvent.ACTION_CANCEL:

					break;

				case TouchEvent.ACTION_OUTSIDE:

					if (pressed) {

						pressed = false;
					}

					break;
				}

				return true;
			}
		};

		slot2.mCurrentTileIndex = 0;

		AnimatedButtonSprite.reset();

		getChildByIndex(4).attachChild(slot2);

		registerTouchArea(slot2);

		// The right slot uses the same handler as slot1.
		slot3 = new AnimatedButtonSprite(310, 161, itemBoxRegion, Main.getInstance().engine.mVertexBufferObjectManager) {

			boolean pressed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					Main.playFx();

					return true;

				case TouchEvent.ACTION_UP:

					if (pressed) {

						if (placedChoice != null) {

							mCurrentTileIndex = 0;
							if (placedChoice.cost > 10) {

								GameUtils.saveData.user.gold = GameUtils.saveData.user.gold + placedChoice.cost;
								GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

							} else {
								
								GameUtils.saveData.user.jade = GameUtils.saveData.user.jade + placedChoice.cost;
								JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
							}

							placedChoice.mCurrentTileIndex = placedChoice.getTag();

							slotList.removeItem(placedChoice.getTag() - 6);

							placedChoice = null;

							infoSprite.mCurrentTileIndex = 0;

							clearEntityModifiers();

							this.setScale(1.0f);

						}

						for (final Integer index : slotList.items) {

							index.intValue();
						}

						mCurrentTileIndex = 0;

					}

					break;

				case TouchEvent.ACTION_MOVE:

					if (this.mWidth > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY) {

						pressed = true;

					} else {

						pressed = false;

					}

					break;

				case TouchEvent.ACTION_CANCEL:

					break;

				case TouchEvent.ACTION_OUTSIDE:

					if (pressed) {

						pressed = false;
					}

					break;
				}

				return true;
			}
		};

		slot3.mCurrentTileIndex = 0;

		AnimatedButtonSprite.reset();

		getChildByIndex(4).attachChild(slot3);

		registerTouchArea(slot3);

		// A free choice goes into the first empty slot, in the order slot1, slot2, slot3, and is
		// paid for at once. A placed choice is taken back through refundSlot. When all three slots
		// are full, tapping a free choice changes nothing.
		choice6 = new AnimatedButtonSprite(39, 405, choiceRegion, Main.getInstance().engine.mVertexBufferObjectManager) {

			boolean pressed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					Main.playFx();

					// A tile above 13 rejects the press: pressed is cleared and the event is not
					// consumed.
					if (mCurrentTileIndex > 13) {

						pressed = false;
						return false;
					}

					break;

				case TouchEvent.ACTION_UP:

					if (pressed) {

						// mCurrentTileIndex holds the choice's id (6–11) while the item is free and id − 6 (0–5)
						// once it is placed. 6 or more therefore means the item is not in a slot
						// yet.
						if (mCurrentTileIndex >= 6) {

							if (slot1.placedChoice == null) {

								// Example for choice6 (tag 6): slot1 shows tile 1, the choice
								// shows tile 0, slotList gains 0 and infoSprite shows tile 1.
								slot1.mCurrentTileIndex = getTag() - 5;

								slot1.placedChoice = this;
								mCurrentTileIndex = getTag() - 6;

								slotList.addItem(getTag() - 6);

								infoSprite.mCurrentTileIndex = getTag() - 5;

								// The pulse scales 1.0 → 1.2 → 1.0 over 0.4 s and repeats without
								// end. refundSlot and the slot handlers remove it.
								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {

										slot1.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
												new ScaleModifier(0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								// A cost above 10 is charged in gold and any other cost in jade.
								// The balance is not checked, so it can drop below zero, and the
								// start button then refuses to start.
								if (cost > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - cost;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - cost;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
								}

							} else if (slot2.placedChoice == null) {

								slot2.mCurrentTileIndex = getTag() - 5;

								slot2.placedChoice = this;
								mCurrentTileIndex = getTag() - 6;

								slotList.addItem(getTag() - 6);

								infoSprite.mCurrentTileIndex = getTag() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot2.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (cost > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - cost;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - cost;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
								}

							} else if (slot3.placedChoice == null) {

								slot3.mCurrentTileIndex = getTag() - 5;

								slot3.placedChoice = this;
								mCurrentTileIndex = getTag() - 6;

								slotList.addItem(getTag() - 6);

								infoSprite.mCurrentTileIndex = getTag() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot3.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (cost > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - cost;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - cost;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
								}

							}

							for (final Integer index : slotList.items) {

								index.intValue();
							}

						} else {

							// The number passed matches the one given to setTag() for this choice, so
							// refundSlot finds it in whichever slot holds it.
							refundSlot(6);
						}

					}

					break;

				case TouchEvent.ACTION_MOVE:

					// Unlike the start and slot handlers, moving back inside does not arm pressed
					// again, so a press that drifted out must start over.
					if (!(this.mWidth > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY)) {

						pressed = false;

					}

					break;

				case TouchEvent.ACTION_CANCEL:

					break;

				case TouchEvent.ACTION_OUTSIDE:

					if (pressed) {

						pressed = false;
					}

					break;
				}

				return true;
			}
		};

		// The free tile equals the tag. A cost of 1 is not above 10, so it is taken in jade.
		choice6.mCurrentTileIndex = 6;
		choice6.setTag(6);
		choice6.cost = 1;

		getChildByIndex(4).attachChild(choice6);

		registerTouchArea(choice6);

		// Same placement and refund logic as choice6, for tag 7.
		choice7 = new AnimatedButtonSprite(174, 405, choiceRegion, Main.getInstance().engine.mVertexBufferObjectManager) {

			boolean pressed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					Main.playFx();

					if (mCurrentTileIndex > 13) {

						pressed = false;
						return false;
					}

					break;

				case TouchEvent.ACTION_UP:

					if (pressed) {

						if (mCurrentTileIndex >= 6) {

							if (slot1.placedChoice == null) {

								slot1.mCurrentTileIndex = getTag() - 5;

								slot1.placedChoice = this;
								mCurrentTileIndex = getTag() - 6;

								slotList.addItem(getTag() - 6);

								infoSprite.mCurrentTileIndex = getTag() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot1.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (cost > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - cost;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - cost;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);

								}

							} else if (slot2.placedChoice == null) {

								slot2.mCurrentTileIndex = getTag() - 5;

								slot2.placedChoice = this;
								mCurrentTileIndex = getTag() - 6;

								slotList.addItem(getTag() - 6);

								infoSprite.mCurrentTileIndex = getTag() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot2.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (cost > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - cost;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - cost;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
								}

							} else if (slot3.placedChoice == null) {

								slot3.mCurrentTileIndex = getTag() - 5;

								slot3.placedChoice = this;

								mCurrentTileIndex = getTag() - 6;

								slotList.addItem(getTag() - 6);

								infoSprite.mCurrentTileIndex = getTag() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot3.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (cost > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - cost;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - cost;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
								}
							}

							for (final Integer index : slotList.items) {

								index.intValue();
							}

						} else {

							refundSlot(7);

						}
					}

					break;

				case TouchEvent.ACTION_MOVE:

					if (!(this.mWidth > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY)) {

						pressed = false;

					}

					break;

				case TouchEvent.ACTION_CANCEL:

					break;

				case TouchEvent.ACTION_OUTSIDE:

					if (pressed) {

						pressed = false;
					}

					break;
				}

				return true;
			}
		};

		choice7.mCurrentTileIndex = 7;
		choice7.setTag(7);
		choice7.cost = 1;

		getChildByIndex(4).attachChild(choice7);

		registerTouchArea(choice7);

		// Same logic as choice6, for tag 8.
		choice8 = new AnimatedButtonSprite(308, 405, choiceRegion, Main.getInstance().engine.mVertexBufferObjectManager) {

			boolean pressed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					Main.playFx();

					if (mCurrentTileIndex > 13) {

						pressed = false;
						return false;
					}

					break;

				case TouchEvent.ACTION_UP:

					if (pressed) {

						if (mCurrentTileIndex >= 6) {

							if (slot1.placedChoice == null) {

								slot1.mCurrentTileIndex = getTag() - 5;

								slot1.placedChoice = this;
								mCurrentTileIndex = getTag() - 6;

								slotList.addItem(getTag() - 6);

								infoSprite.mCurrentTileIndex = getTag() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot1.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (cost > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - cost;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - cost;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);

								}

							} else if (slot2.placedChoice == null) {

								slot2.mCurrentTileIndex = getTag() - 5;

								slot2.placedChoice = this;
								mCurrentTileIndex = getTag() - 6;

								slotList.addItem(getTag() - 6);

								infoSprite.mCurrentTileIndex = getTag() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot2.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (cost > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - cost;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - cost;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
								}

							} else if (slot3.placedChoice == null) {

								slot3.mCurrentTileIndex = getTag() - 5;

								slot3.placedChoice = this;
								mCurrentTileIndex = getTag() - 6;

								slotList.addItem(getTag() - 6);

								infoSprite.mCurrentTileIndex = getTag() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot3.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (cost > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - cost;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - cost;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
								}

							}

							for (final Integer index : slotList.items) {

								index.intValue();
							}

						} else {

							refundSlot(8);

						}
					}

					break;

				case TouchEvent.ACTION_MOVE:

					if (!(this.mWidth > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY)) {

						pressed = false;

					}

					break;

				case TouchEvent.ACTION_CANCEL:

					break;

				case TouchEvent.ACTION_OUTSIDE:

					if (pressed) {

						pressed = false;
					}

					break;
				}

				return true;
			}
		};

		choice8.mCurrentTileIndex = 8;
		choice8.setTag(8);
		choice8.cost = 1;

		getChildByIndex(4).attachChild(choice8);

		registerTouchArea(choice8);

		// Same logic as choice6, for tag 9.
		choice9 = new AnimatedButtonSprite(39, 509, choiceRegion, Main.getInstance().engine.mVertexBufferObjectManager) {

			boolean pressed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					Main.playFx();

					if (mCurrentTileIndex > 13) {

						pressed = false;
						return false;
					}

					break;

				case TouchEvent.ACTION_UP:

					if (pressed) {

						if (mCurrentTileIndex >= 6) {

							if (slot1.placedChoice == null) {

								slot1.mCurrentTileIndex = getTag() - 5;

								slot1.placedChoice = this;
								mCurrentTileIndex = getTag() - 6;

								slotList.addItem(getTag() - 6);

								infoSprite.mCurrentTileIndex = getTag() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot1.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (cost > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - cost;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - cost;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
								}

							} else if (slot2.placedChoice == null) {

								slot2.mCurrentTileIndex = getTag() - 5;

								slot2.placedChoice = this;
								mCurrentTileIndex = getTag() - 6;

								slotList.addItem(getTag() - 6);

								infoSprite.mCurrentTileIndex = getTag() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot2.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (cost > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - cost;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - cost;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);

								}

							} else if (slot3.placedChoice == null) {

								slot3.mCurrentTileIndex = getTag() - 5;

								slot3.placedChoice = this;
								mCurrentTileIndex = getTag() - 6;

								slotList.addItem(getTag() - 6);

								infoSprite.mCurrentTileIndex = getTag() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot3.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (cost > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - cost;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - cost;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
								}
							}

							for (final Integer index : slotList.items) {

								index.intValue();
							}

						} else {

							refundSlot(9);

						}
					}

					break;

				case TouchEvent.ACTION_MOVE:

					if (!(this.mWidth > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY)) {

						pressed = false;

					}

					break;

				case TouchEvent.ACTION_CANCEL:

					break;

				case TouchEvent.ACTION_OUTSIDE:

					if (pressed) {

						pressed = false;
					}

					break;
				}

				return true;
			}
		};

		choice9.mCurrentTileIndex = 9;

		// choice9 is hidden when levelForValue of the gold balance is above 3. Its touch area is
		// registered either way.
		if (GameUtils.levelForValue(GameUtils.saveData.user.gold) > 3) {

			choice9.setVisible(false);
		}

		choice9.setTag(9);

		// choice9, choice10 and choice11 cost 2, which is still charged in jade.
		choice9.cost = 2;

		getChildByIndex(4).attachChild(choice9);

		registerTouchArea(choice9);

		// Same logic as choice6, for tag 10.
		choice10 = new AnimatedButtonSprite(174, 509, choiceRegion, Main.getInstance().engine.mVertexBufferObjectManager) {

			boolean pressed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					Main.playFx();

					if (mCurrentTileIndex > 13) {

						pressed = false;
						return false;
					}

					break;

				case TouchEvent.ACTION_UP:

					if (pressed) {

						if (mCurrentTileIndex >= 6) {

							if (slot1.placedChoice == null) {

								slot1.mCurrentTileIndex = getTag() - 5;

								slot1.placedChoice = this;
								mCurrentTileIndex = getTag() - 6;

								slotList.addItem(getTag() - 6);

								infoSprite.mCurrentTileIndex = getTag() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot1.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (cost > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - cost;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - cost;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);

								}

							} else if (slot2.placedChoice == null) {

								slot2.mCurrentTileIndex = getTag() - 5;

								slot2.placedChoice = this;
								mCurrentTileIndex = getTag() - 6;

								slotList.addItem(getTag() - 6);

								infoSprite.mCurrentTileIndex = getTag() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot2.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (cost > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - cost;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - cost;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);

								}

							} else if (slot3.placedChoice == null) {

								slot3.mCurrentTileIndex = getTag() - 5;

								slot3.placedChoice = this;
								mCurrentTileIndex = getTag() - 6;

								slotList.addItem(getTag() - 6);

								infoSprite.mCurrentTileIndex = getTag() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot3.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (cost > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - cost;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - cost;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
								}

							}

							for (final Integer index : slotList.items) {

								index.intValue();
							}

						} else {

							refundSlot(10);

						}
					}

					break;

				case TouchEvent.ACTION_MOVE:

					if (!(this.mWidth > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY)) {

						pressed = false;

					}

					break;

				case TouchEvent.ACTION_CANCEL:

					break;

				case TouchEvent.ACTION_OUTSIDE:

					if (pressed) {

						pressed = false;
					}

					break;
				}

				return true;
			}
		};

		choice10.mCurrentTileIndex = 10;
		choice10.setTag(10);
		choice10.cost = 2;

		getChildByIndex(4).attachChild(choice10);

		registerTouchArea(choice10);

		// Same logic as choice6, for tag 11.
		choice11 = new AnimatedButtonSprite(308, 509, choiceRegion, Main.getInstance().engine.mVertexBufferObjectManager) {

			boolean pressed = false;

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					Main.playFx();

					if (mCurrentTileIndex > 13) {

						pressed = false;
						return false;
					}

					break;

				case TouchEvent.ACTION_UP:

					if (pressed) {

						if (mCurrentTileIndex >= 6) {

							if (slot1.placedChoice == null) {

								slot1.mCurrentTileIndex = getTag() - 5;

								slot1.placedChoice = this;
								mCurrentTileIndex = getTag() - 6;

								slotList.addItem(getTag() - 6);

								infoSprite.mCurrentTileIndex = getTag() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot1.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (cost > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - cost;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - cost;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);

								}

							} else if (slot2.placedChoice == null) {

								slot2.mCurrentTileIndex = getTag() - 5;

								slot2.placedChoice = this;
								mCurrentTileIndex = getTag() - 6;

								slotList.addItem(getTag() - 6);

								infoSprite.mCurrentTileIndex = getTag() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot2.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (cost > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - cost;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - cost;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);

								}

							} else if (slot3.placedChoice == null) {

								slot3.mCurrentTileIndex = getTag() - 5;

								slot3.placedChoice = this;
								mCurrentTileIndex = getTag() - 6;

								slotList.addItem(getTag() - 6);

								infoSprite.mCurrentTileIndex = getTag() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot3.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (cost > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - cost;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - cost;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);

								}

							}

							for (final Integer index : slotList.items) {

								index.intValue();
							}

						} else {

							refundSlot(11);

						}
					}

					break;

				case TouchEvent.ACTION_MOVE:

					if (!(this.mWidth > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY)) {

						pressed = false;

					}

					break;

				case TouchEvent.ACTION_CANCEL:

					break;

				case TouchEvent.ACTION_OUTSIDE:

					if (pressed) {

						pressed = false;
					}

					break;
				}

				return true;
			}
		};

		choice11.mCurrentTileIndex = 11;

		choice11.setTag(11);

		choice11.cost = 2;

		getChildByIndex(4).attachChild(choice11);

		registerTouchArea(choice11);

		// Shows tile 0 until a choice is placed. It then shows tag − 5, from 1 to 6, for the
		// choice placed last, and any refund resets it to 0 even when other slots remain filled.
		infoSprite = new AnimatedSprite(59, 280, itemInfoRegion, Main.getInstance().engine.mVertexBufferObjectManager);

		infoSprite.mCurrentTileIndex = 0;

		getChildByIndex(4).attachChild(infoSprite);

		// The big letter is attached to the scene directly, above both layers, and stays hidden
		// until a start.
		attachChild(bigLetterSprite);

		bigLetterSprite.setVisible(false);

		for (int i = 0; i < 5; i++) {

			// For example, icon 0 sits at x = 127 and icon 4 at x = 303; all icons sit at y = 91.
			letterSprites[i] = new Sprite(18 + (i * 44) + 109, 91, letterRegion, Main.getInstance().engine.mVertexBufferObjectManager);

			attachChild(letterSprites[i]);

		}

		for (int i = 0; i < 5; i++) {

			letterSprites[i].setVisible(false);

		}

		// Shows min(letterCount, 5) icons. With 3 letters, icons 0–2 are shown; with 9, all five
		// are shown and the badge counts the rest.
		for (int i = 0; i < (GameUtils.saveData.letterCount >= 5 ? 5 : GameUtils.saveData.letterCount); i++) {

			letterSprites[i].setVisible(true);

		}

		infoMenuSprite = NavButton.getInstance().sprite;

		if (infoMenuSprite.getParent() == null) {

			attachChild(infoMenuSprite);

			registerTouchArea(infoMenuSprite);

		} else {

			infoMenuSprite.detachSelf();
			attachChild(infoMenuSprite);
			registerTouchArea(infoMenuSprite);

		}

		giftMenuSprite = MainMenuButton.getInstance().sprite;

		if (giftMenuSprite.getParent() == null) {

			attachChild(giftMenuSprite);
			registerTouchArea(giftMenuSprite);

		} else {

			giftMenuSprite.detachSelf();
			attachChild(giftMenuSprite);
			registerTouchArea(giftMenuSprite);

		}

		settingsMenuSprite = MidMenuButton.getInstance().sprite;

		if (settingsMenuSprite.getParent() == null) {

			attachChild(settingsMenuSprite);

			registerTouchArea(settingsMenuSprite);

		} else {

			settingsMenuSprite.detachSelf();
			attachChild(settingsMenuSprite);
			registerTouchArea(settingsMenuSprite);

		}

		inviteMenuSprite = ShopMenuButton.getInstance().sprite;

		if (inviteMenuSprite.getParent() == null) {

			attachChild(inviteMenuSprite);

			registerTouchArea(inviteMenuSprite);

		} else {

			inviteMenuSprite.detachSelf();
			attachChild(inviteMenuSprite);
			registerTouchArea(inviteMenuSprite);

		}

		// The letter menu button is built with the current inbox size.
		letterMenuSprite = BadgeMenuButton.getInstance(GameUtils.saveData.inbox.items.size()).sprite;

		if (letterMenuSprite.getParent() == null) {

			attachChild(letterMenuSprite);

			registerTouchArea(letterMenuSprite);

		} else {

			letterMenuSprite.detachSelf();
			attachChild(letterMenuSprite);
			registerTouchArea(letterMenuSprite);

		}

		// Binding on down and on move keeps a gesture's later events going to the area that
		// received it. The traversal flag sets the order in which overlapping touch areas are
		// offered a touch.
		this.mTouchAreaBindingOnActionDownEnabled = true;
		this.mOnAreaTouchTraversalFrontToBack = true;
		this.mTouchAreaBindingOnActionMoveEnabled = true;

		// Two five-frame clock animations, one on each side of the letter bar, running at 110 ms
		// and 120 ms per frame.
		final AnimatedSprite clockSprite = new AnimatedSprite(77, 80, letterCRegion, Main.getInstance().engine.mVertexBufferObjectManager);

		clockSprite.animate(110L);

		getChildByIndex(4).attachChild(clockSprite);

		final AnimatedSprite clockReverseSprite = new AnimatedSprite(342, 80, letterCReverseRegion, Main.getInstance().engine.mVertexBufferObjectManager);

		clockReverseSprite.animate(120L);

		getChildByIndex(4).attachChild(clockReverseSprite);

		// Read outside this class. getInstance sets the scene name again on each later call.
		GameUtils.lastSceneName = "WaitingRoomScene";
		GameUtils.loadingScreen = true;

	}

	/**
	 * Returns the single scene and builds it on the first call. Each later call prepares it for a
	 * new visit: it settles a pending purchase, refunds every slot, restores the choice tiles, the
	 * letter icons, busy and the touch areas a start cleared, and moves the shared sprites back
	 * under this scene.
	 */
	public static GameScene getInstance() {

		if (instance == null) {

			instance = new GameScene();

		} else {

			final GameScene scene = instance;

			GameUtils.setTextureFolder(false);

			bigLetterSprite.setVisible(false);
			bigLetterSprite.mCurrentTileIndex = 0;

			// With purchasePending set, the charge and refunds below cancel out and jade ends
			// equal to this snapshot. Without it, the refunds raise jade above the snapshot by the
			// jade cost of the slotted choices.
			GameUtils.saveData.lastJade = GameUtils.saveData.user.jade;

			if (scene.purchasePending) {

				if (scene.slot1.placedChoice != null) {

					if (scene.slot1.placedChoice.cost > 10) {

						GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - scene.slot1.placedChoice.cost;
						GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

					} else {

						GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - scene.slot1.placedChoice.cost;
						JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
					}

					// Tag − 5 is only a passing value; refundSlot below sets the tile back to the
					// tag.
					scene.slot1.placedChoice.mCurrentTileIndex = scene.slot1.placedChoice.getTag() - 5;
				}

				if (scene.slot2.placedChoice != null) {

					if (scene.slot2.placedChoice.cost > 10) {

						GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - scene.slot2.placedChoice.cost;
						GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

					} else {

						GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - scene.slot2.placedChoice.cost;
						JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
					}

					scene.slot2.placedChoice.mCurrentTileIndex = scene.slot2.placedChoice.getTag() - 5;

				}

				if (scene.slot3.placedChoice != null) {

					if (scene.slot3.placedChoice.cost > 10) {

						GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - scene.slot3.placedChoice.cost;
						GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

					} else {

						GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - scene.slot3.placedChoice.cost;
						JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);

					}

					scene.slot3.placedChoice.mCurrentTileIndex = scene.slot3.placedChoice.getTag() - 5;
				}

				scene.purchasePending = false;

			}

			// Order matters. The charge above runs before these refunds, so with purchasePending
			// set a slotted item costs once in total (placed −cost, charged −cost, refunded
			// +cost). Without purchasePending the refund returns the full cost.
			scene.refundSlot(6);
			scene.refundSlot(7);
			scene.refundSlot(8);
			scene.refundSlot(9);
			scene.refundSlot(10);
			scene.refundSlot(11);

			// A choice keeps its tile only while it shows its placed index, tag − 6. Any other
			// tile becomes the free index, equal to the tag.
			if (scene.choice6.mCurrentTileIndex != 0) {

				scene.choice6.mCurrentTileIndex = 6;
			}

			if (scene.choice7.mCurrentTileIndex != 1) {

				scene.choice7.mCurrentTileIndex = 7;
			}
			if (scene.choice8.mCurrentTileIndex != 2) {

				scene.choice8.mCurrentTileIndex = 8;
			}

			if (scene.choice9.mCurrentTileIndex != 3) {

				scene.choice9.mCurrentTileIndex = 9;
			}

			if (scene.choice10.mCurrentTileIndex != 4) {

				scene.choice10.mCurrentTileIndex = 10;
			}
			if (scene.choice11.mCurrentTileIndex != 5) {

				scene.choice11.mCurrentTileIndex = 11;
			}

			GameUtils.lastSceneName = "WaitingRoomScene";

			// busy was left set by the last start; clearing it here is what lets the start button
			// work again.
			scene.busy = false;

			// The icons are put back at full scale in their row, then the first min(letterCount,
			// 5) of them are shown again.
			for (int i = 0; i < 5; i++) {

				scene.letterSprites[i].setScale(1.0f);
				scene.letterSprites[i].setPosition(18 + (i * 44) + 109, 91);
				scene.letterSprites[i].setVisible(false);

			}

			for (int i = 0; i < (GameUtils.saveData.letterCount >= 5 ? 5 : GameUtils.saveData.letterCount); i++) {

				scene.letterSprites[i].setVisible(true);

			}

			// The start button shows tile 1 when levelUpShown is set and tile 0 otherwise.
			if (GameUtils.levelUpShown) {

				scene.startButton.mCurrentTileIndex = 1;

			} else {

				scene.startButton.mCurrentTileIndex = 0;
			}

			// A start cleared every touch area, so each button this scene owns is registered again
			// here.
			scene.registerTouchArea(scene.exitButton);

			scene.registerTouchArea(scene.startButton);

			scene.registerTouchArea(scene.slot1);

			scene.registerTouchArea(scene.slot2);

			scene.registerTouchArea(scene.slot3);

			scene.registerTouchArea(scene.choice6);
			scene.registerTouchArea(scene.choice7);
			scene.registerTouchArea(scene.choice8);
			scene.registerTouchArea(scene.choice9);
			scene.registerTouchArea(scene.choice10);
			scene.registerTouchArea(scene.choice11);

			// The shared HUD and menu sprites may have been moved to another scene in the
			// meantime, so each one is detached and attached back here as in the constructor.
			if (scene.countdownSprite.getParent() == null) {

				scene.attachChild(scene.countdownSprite);

				scene.registerTouchArea(scene.countdownSprite);

			} else {

				scene.countdownSprite.detachSelf();
				scene.attachChild(scene.countdownSprite);
				scene.registerTouchArea(scene.countdownSprite);

			}

			if (scene.goldMallSprite.getParent() == null) {

				scene.attachChild(scene.goldMallSprite);

				scene.registerTouchArea(scene.goldMallSprite);

			} else {

				scene.goldMallSprite.detachSelf();
				scene.attachChild(scene.goldMallSprite);
				scene.registerTouchArea(scene.goldMallSprite);
			}

			if (scene.jewelSprite.getParent() == null) {

				scene.attachChild(scene.jewelSprite);

				scene.registerTouchArea(scene.jewelSprite);

			} else {

				scene.jewelSprite.detachSelf();
				scene.attachChild(scene.jewelSprite);
				scene.registerTouchArea(scene.jewelSprite);

			}

			if (scene.goldSprite.getParent() == null) {

				scene.attachChild(scene.goldSprite);

				scene.registerTouchArea(scene.goldSprite);

			} else {

				scene.goldSprite.detachSelf();
				scene.attachChild(scene.goldSprite);
				scene.registerTouchArea(scene.goldSprite);

			}

			// As in the constructor, the badge is visible only above five letters and is not
			// registered for touch.
			if (scene.countBadgeSprite.getParent() == null) {

				scene.attachChild(scene.countBadgeSprite);

				if (GameUtils.saveData.letterCount <= 5) {

					scene.countBadgeSprite.setVisible(false);

				} else {
					scene.countBadgeSprite.setVisible(true);

				}

			} else {
				scene.countBadgeSprite.detachSelf();
				scene.attachChild(scene.countBadgeSprite);

				if (GameUtils.saveData.letterCount <= 5) {

					scene.countBadgeSprite.setVisible(false);

				} else {

					scene.countBadgeSprite.setVisible(true);
				}
			}

			if (scene.infoMenuSprite.getParent() == null) {

				scene.attachChild(scene.infoMenuSprite);

				scene.registerTouchArea(scene.infoMenuSprite);

			} else {

				scene.infoMenuSprite.detachSelf();
				scene.attachChild(scene.infoMenuSprite);
				scene.registerTouchArea(scene.infoMenuSprite);

			}

			if (scene.giftMenuSprite.getParent() == null) {

				scene.attachChild(scene.giftMenuSprite);
				scene.registerTouchArea(scene.giftMenuSprite);

			} else {

				scene.giftMenuSprite.detachSelf();
				scene.attachChild(scene.giftMenuSprite);
				scene.registerTouchArea(scene.giftMenuSprite);

			}

			if (scene.settingsMenuSprite.getParent() == null) {

				scene.attachChild(scene.settingsMenuSprite);

				scene.registerTouchArea(scene.settingsMenuSprite);

			} else {

				scene.settingsMenuSprite.detachSelf();
				scene.attachChild(scene.settingsMenuSprite);
				scene.registerTouchArea(scene.settingsMenuSprite);

			}

			if (scene.inviteMenuSprite.getParent() == null) {

				scene.attachChild(scene.inviteMenuSprite);

				scene.registerTouchArea(scene.inviteMenuSprite);

			} else {

				scene.inviteMenuSprite.detachSelf();
				scene.attachChild(scene.inviteMenuSprite);
				scene.registerTouchArea(scene.inviteMenuSprite);

			}

			if (scene.letterMenuSprite.getParent() == null) {

				scene.attachChild(scene.letterMenuSprite);

				scene.registerTouchArea(scene.letterMenuSprite);

			} else {

				scene.letterMenuSprite.detachSelf();
				scene.attachChild(scene.letterMenuSprite);
				scene.registerTouchArea(scene.letterMenuSprite);

			}

			// Drops any modifier the last start left on the big letter; each start registers a new
			// one.
			bigLetterSprite.clearEntityModifiers();

		}

		return instance;
	}

	// Takes the item with the given id out of its slot and refunds its cost.
	private void refundSlot(final int itemId) {

		// Each slot is checked on its own and none returns early, so every slot holding this tag
		// is emptied. An id held by no slot changes nothing. For example, refundSlot(9) with
		// choice9 (cost 2) in slot2 adds 2 jade, sets choice9's tile to 9, removes 3 from slotList
		// and clears slot2.
		if (null != slot1.placedChoice) {

			if (slot1.placedChoice.getTag() == itemId) {

				// As on placement, a cost above 10 goes back to gold and any other cost to jade,
				// so each refund undoes its charge exactly.
				if (slot1.placedChoice.cost > 10) {

					GameUtils.saveData.user.gold = GameUtils.saveData.user.gold + slot1.placedChoice.cost;
					GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

				} else {

					GameUtils.saveData.user.jade = GameUtils.saveData.user.jade + slot1.placedChoice.cost;
					JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
				}

				slot1.mCurrentTileIndex = 0;

				slot1.placedChoice.mCurrentTileIndex = slot1.placedChoice.getTag();

				slotList.removeItem(slot1.placedChoice.getTag() - 6);

				slot1.placedChoice = null;

				// infoSprite is reset even when other slots are still filled.
				infoSprite.mCurrentTileIndex = 0;
				slot1.clearEntityModifiers();
				slot1.setScale(1.0f);

			}
		}

		if (null != slot2.placedChoice) {

			if (slot2.placedChoice.getTag() == itemId) {

				if (slot2.placedChoice.cost > 10) {

					GameUtils.saveData.user.gold = GameUtils.saveData.user.gold + slot2.placedChoice.cost;
					GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

				} else {

					GameUtils.saveData.user.jade = GameUtils.saveData.user.jade + slot2.placedChoice.cost;
					JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
				}

				slot2.mCurrentTileIndex = 0;

				slot2.placedChoice.mCurrentTileIndex = slot2.placedChoice.getTag();

				slotList.removeItem(slot2.placedChoice.getTag() - 6);

				slot2.placedChoice = null;

				infoSprite.mCurrentTileIndex = 0;
				slot2.clearEntityModifiers();
				slot2.setScale(1.0f);

			}
		}

		if (null != slot3.placedChoice) {

			if (slot3.placedChoice.getTag() == itemId) {

				if (slot3.placedChoice.cost > 10) {

					GameUtils.saveData.user.gold = GameUtils.saveData.user.gold + slot3.placedChoice.cost;
					GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

				} else {

					GameUtils.saveData.user.jade = GameUtils.saveData.user.jade + slot3.placedChoice.cost;
					JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
				}

				slot3.mCurrentTileIndex = 0;

				slot3.placedChoice.mCurrentTileIndex = slot3.placedChoice.getTag();

				slotList.removeItem(slot3.placedChoice.getTag() - 6);

				slot3.placedChoice = null;

				infoSprite.mCurrentTileIndex = 0;
				slot3.clearEntityModifiers();
				slot3.setScale(1.0f);

			}
		}
	}

	/**
	 * Clears the big letter's modifiers and drops the singleton. The next getInstance call runs
	 * the constructor again, reloading every texture and sound.
	 */
	public static void release() {

		if (instance != null) {
			bigLetterSprite.clearEntityModifiers();

		}

		instance = null;
	}

	/**
	 * Switches the engine to LetterScene and leaves this scene's state untouched.
	 */
	public static void showLoadingScene() {

		Main.getInstance().switchScene(LetterScene.getInstance());

	}

	/**
	 * Refunds every slotted choice, tags 6 to 11, then switches to FriendRankScene. The exit
	 * button calls it.
	 */
	public final void clearSlots() {

		refundSlot(6);
		refundSlot(7);
		refundSlot(8);
		refundSlot(9);
		refundSlot(10);
		refundSlot(11);

		Main.getInstance().switchScene(FriendRankScene.getInstance());

	}

	/**
	 * Puts the letter icons back in place and shows min(energy, 5) of them. The badge is updated
	 * only when energy is above 5, and countBadgeSprite is left as it is otherwise.
	 */
	public final void refreshSlots() {

		for (int i = 0; i < 5; i++) {

			letterSprites[i].setScale(1.0f);
			letterSprites[i].setPosition(18 + (i * 44) + 109, 91);
			letterSprites[i].setVisible(false);

		}

		// For example, with 7 letters all five icons show and the badge shows 2; with 3 letters
		// icons 0–2 show.
		for (int i = 0; i < (GameUtils.saveData.letterCount >= 5 ? 5 : GameUtils.saveData.letterCount); i++) {

			letterSprites[i].setVisible(true);

		}

		if (GameUtils.saveData.letterCount > 5) {

			CountBadge.getInstance().setAmount((GameUtils.saveData.letterCount - 5));

			countBadgeSprite.setVisible(true);

		}

	}

	/**
	 * Reports the start to the server off the UI thread. onPreExecute shows the level scene,
	 * doInBackground sends the spend, and onPostExecute either moves on to GameScene2 or raises an
	 * alert. It is a raw AsyncTask, so the result arrives as an Object and is cast to String.
	 */
	final class SaveTask extends AsyncTask {
		@Override
		protected void onPreExecute() {

			saving = true;

			// The level scene is opened as a child of the singleton; both branches of
			// onPostExecute close it with back().
			instance.setChildScene(LevelScene.getInstance(GameUtils.saveData.user.level), false, false, true);

			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(final Object[] params) {

			String s = null;

			new GameSyncApi();

			// If either balance is negative nothing is sent and the result is FAIL, which
			// onPostExecute takes as a failure.
			if ((GameUtils.saveData.user.gold >= 0) && (GameUtils.saveData.user.jade >= 0)) {

				// Sends the spend since the last successful save, the snapshot minus the current
				// balance. For example, lastJade 10 with jade 7 gives 3, sent as 4 when musicOn is
				// set and as 3 otherwise.
				final int goldValue = GameUtils.saveData.lastGold - GameUtils.saveData.user.gold;

				final int jewelValue = GameUtils.saveData.lastJade - GameUtils.saveData.user.jade;

				s = (String) GameSyncApi.startGame(goldValue, jewelValue + (GameUtils.musicOn ? 1 : 0));

				try {
					// Keeps the background thread for one more second, so onPostExecute runs at
					// least 1 s after the call returns. An interrupt is printed and then ignored.
					Thread.sleep(1000);
				} catch (final InterruptedException e2) {
					e2.printStackTrace();
				}

			} else {

				s = "FAIL";
			}

			return s;
		}

		@Override
		protected void onCancelled() {

			// AsyncTask calls this instead of onPostExecute after a cancel, so only saving is
			// reset here.
			saving = false;
		}

		@Override
		protected void onPostExecute(final Object result) {

			final String message = (String) result;

			// Only OK, in any letter case, counts as success; null or any other text takes the
			// failure path.
			if ((null != message) && message.equalsIgnoreCase("OK")) {

				FriendRankScene.postEmpty();

				// New snapshots mean the next save sends only what is spent after this point.
				GameUtils.saveData.lastGold = GameUtils.saveData.user.gold;
				GameUtils.saveData.lastJade = GameUtils.saveData.user.jade;

				purchasePending = true;

				// The level is recomputed from lastGold, which now equals the current gold.
				GameUtils.saveData.user.level = GameUtils.levelForValue(GameUtils.saveData.lastGold);

				// slotList goes to GameScene2 as it is, and GameScene2 is shown before the level
				// scene closes.
				Main.getInstance().switchScene(GameScene2.getInstance(slotList));

				LevelScene.getInstance(GameUtils.saveData.user.level).back();

			} else {

				// On failure serverFailed is set and the alert opens on whichever scene
				// the engine shows now, which may not be this one.
				LevelScene.getInstance(GameUtils.saveData.user.level).back();

				// purchasePending, set before the task ran, stays true here, and busy and the
				// cleared touch areas stay as the start left them until getInstance runs.
				GameUtils.serverFailed = true;

				Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);

			}

			// Cleared on both paths, after the scene switch or the alert.
			saving = false;
		}

		@Override
		protected void onProgressUpdate(final Object[] values) {

		}
	}

}
