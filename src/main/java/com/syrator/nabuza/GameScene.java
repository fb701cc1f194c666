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
 * Waiting-room scene, kept as a single shared instance. It lets the player put up to three of six
 * items into slots, then spends one energy letter to start a game, which is synced by SaveTask.
 * Item costs are taken from the user's gold or jade as soon as an item is placed.
 */
public class GameScene extends Scene {


	private TiledTextureRegion choiceRegion;
	private TiledTextureRegion itemBoxRegion;
	private TiledTextureRegion startRegion;

	private TiledTextureRegion itemInfoRegion;

	private ITextureRegion itemBoardRegion;
	private ITextureRegion letterBarRegion;
	ITextureRegion letterRegion;
	private TiledTextureRegion letterBigRegion;

	private TiledTextureRegion letterCRegion;
	private TiledTextureRegion letterCReverseRegion;

	private ITextureRegion exitButtonRegion;

	private Sprite goldSprite;
	private AnimatedSprite jadeSprite;
	private Sprite backSprite;
	private Sprite shopSprite;
	Sprite lockSprite;

	static AnimatedSprite bigLetterSprite;

	private AnimatedSprite startButton;

	private Sprite exitButton;

	final Sprite[] letterSprites = new Sprite[5];

	AnimatedButtonSprite slot1;

	AnimatedButtonSprite slot2;
	AnimatedButtonSprite slot3;

	private AnimatedButtonSprite choice6;
	private AnimatedButtonSprite choice7;
	private AnimatedButtonSprite choice8;
	private AnimatedButtonSprite choice9;
	private AnimatedButtonSprite choice10;
	private AnimatedButtonSprite choice11;

	private AnimatedSprite infoSprite;

	final Sound[] sounds = new Sound[2];

	private final ItemIdList slotList;

	private AnimatedSprite boardSprite1;
	private AnimatedSprite boardSprite2;

	private AnimatedSprite boardSprite3;
	private AnimatedSprite boardSprite4;
	private AnimatedSprite boardSprite5;

	static GameScene instance;

	boolean purchasePending = false;
	boolean busy;

	private boolean saving = false;

	/**
	 * Loads this scene's textures and sounds, then builds the layers and every button.
	 * Construction order matters: the five layers must exist before anything is attached by index,
	 * and the slots must exist before the choice handlers can run.
	 */
	public GameScene() {

		slotList = new ItemIdList();

		busy = false;

		new BitmapTextureAtlas(Main.getInstance().engine.j, 256, 256, TextureOptions.b);

		// The atlases loaded between setTextureFolder(true) and setTextureFolder(false) read from
		// the folder selected by true. item_info and start_btn are loaded after the switch back.
		GameUtils.setTextureFolder(true);

		BitmapTextureAtlas exitButtonAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 64, 64, TextureOptions.b);
		exitButtonRegion = BitmapTextureAtlasTextureRegionFactory.a(exitButtonAtlas, Main.getInstance(), "exit_btn.png");
		exitButtonAtlas.f();

		BitmapTextureAtlas itemBoardAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 128, TextureOptions.b);
		itemBoardRegion = BitmapTextureAtlasTextureRegionFactory.a(itemBoardAtlas, Main.getInstance(), "itemboard.png");
		itemBoardAtlas.f();
		
		BitmapTextureAtlas letterBarAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 128, TextureOptions.b);
		letterBarRegion = BitmapTextureAtlasTextureRegionFactory.a(letterBarAtlas, Main.getInstance(), "letterbar.png");
		letterBarAtlas.f();

		final BitmapTextureAtlas textureAtlas15 = new BitmapTextureAtlas(Main.getInstance().engine.j, 64, 64, TextureOptions.b);
		letterRegion = BitmapTextureAtlasTextureRegionFactory.a(textureAtlas15, Main.getInstance(), "letter.png");
		textureAtlas15.f();

		final BitmapTextureAtlas textureAtlas14 = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 256,
				TextureOptions.f);
		itemBoxRegion = BitmapTextureAtlasTextureRegionFactory.a(textureAtlas14, Main.getInstance(), "item_box_btn.png", 3, 3);
		textureAtlas14.f();

		final BitmapTextureAtlas textureAtlas16 = new BitmapTextureAtlas(Main.getInstance().engine.j, 1024, 1024,
				TextureOptions.f);
		// The 4×3 grid gives 12 tiles, and the start animation uses frames 0 to 9.
		letterBigRegion = BitmapTextureAtlasTextureRegionFactory.a(textureAtlas16, Main.getInstance(), "letter_big.png", 4, 3);
		textureAtlas16.f();

		final BitmapTextureAtlas textureAtlas18 = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 512,
				TextureOptions.f);
		choiceRegion = BitmapTextureAtlasTextureRegionFactory.a(textureAtlas18, Main.getInstance(), "item_choice_btn.png", 3, 4);
		textureAtlas18.f();

		final BitmapTextureAtlas textureAtlas22 = new BitmapTextureAtlas(Main.getInstance().engine.j, 64, 512,
				TextureOptions.f);
		letterCRegion = BitmapTextureAtlasTextureRegionFactory.a(textureAtlas22, Main.getInstance(), "letter_c.png", 1, 5);
		textureAtlas22.f();

		final BitmapTextureAtlas textureAtlas23 = new BitmapTextureAtlas(Main.getInstance().engine.j, 64, 512,
				TextureOptions.f);
		letterCReverseRegion = BitmapTextureAtlasTextureRegionFactory.a(textureAtlas23, Main.getInstance(), "letter_c_r.png", 1,
				5);
		textureAtlas23.f();

		GameUtils.setTextureFolder(false);

		final BitmapTextureAtlas textureAtlas20 = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 1024,
				TextureOptions.f);
		itemInfoRegion = BitmapTextureAtlasTextureRegionFactory.a(textureAtlas20, Main.getInstance(), "item_info.png", 1, 7);
		textureAtlas20.f();

		final BitmapTextureAtlas textureAtlas17 = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 512,
				TextureOptions.f);
		startRegion = BitmapTextureAtlasTextureRegionFactory.a(textureAtlas17, Main.getInstance(), "start_btn.png", 1, 6);
		textureAtlas17.f();

		// The base path applies to every createSoundFromAsset call after it.
		SoundFactory.a("sound/");

		try {

			sounds[0] = SoundFactory.a(Main.getInstance().engine.f(), Main.getInstance(), "IV001.ogg");

			sounds[1] = SoundFactory.a(Main.getInstance().engine.f(), Main.getInstance(), "IV002.ogg");

		} catch (final IOException e) {
			// On failure the entries of sounds that were not filled stay null.
			Debug.c();
		}

		setBackground(new SpriteBackground(BackgroundBoard.getInstance().sprite));

		// Five empty layers are attached first so that getChildByIndex(3) and (4) exist. Layer 3
		// holds the board and start button, and layer 4 draws above it with the slots, choices and
		// flying letter. Sprites attached straight to the scene later draw above both layers.
		for (int i = 0; i < 5; i++) {

			b(new Entity());
		}

		final Sprite itemBoard = new Sprite(41, 263, itemBoardRegion, Main.getInstance().engine.i);
		d(3).b(itemBoard);
		
		final Sprite letterBar = new Sprite(74, 78, letterBarRegion, Main.getInstance().engine.i);
		d(3).b(letterBar);

		goldSprite = JewelButton.getInstance().sprite;

		if (goldSprite.n() == null) {

			b(goldSprite);

			a(goldSprite);

		} else {

			goldSprite.t();
			b(goldSprite);
			a(goldSprite);
		}

		jadeSprite = SpeedButton.getInstance().sprite;

		if (jadeSprite.n() == null) {

			b(jadeSprite);

			a(jadeSprite);

		} else {

			jadeSprite.t();
			b(jadeSprite);
			a(jadeSprite);
		}

		backSprite = GoldButton.getInstance().sprite;

		if (backSprite.n() == null) {

			b(backSprite);

			a(backSprite);

		} else {

			backSprite.t();
			b(backSprite);
			a(backSprite);

		}

		shopSprite = CountdownButton.getInstance().button;

		if (shopSprite.n() == null) {

			b(shopSprite);
			a(shopSprite);

		} else {

			shopSprite.t();
			b(shopSprite);
			a(shopSprite);

		}

		// The badge is not a touch area. It is shown only when energy is above 5, because up to 5
		// letters are drawn as icons.
		lockSprite = CountBadge.getInstance().sprite;

		if (lockSprite.n() == null) {

			b(lockSprite);

			if (GameUtils.saveData.letterCount <= 5) {

				lockSprite.b(false);

			} else {
				lockSprite.b(true);

			}

		} else {
			lockSprite.t();
			b(lockSprite);

			if (GameUtils.saveData.letterCount <= 5) {

				lockSprite.b(false);

			} else {

				lockSprite.b(true);
			}
		}

		bigLetterSprite = new AnimatedSprite(71, 178, letterBigRegion, Main.getInstance().engine.i);
		bigLetterSprite.X = 0;
		// Centres the big letter on (240, 400) whatever its tile size.
		bigLetterSprite.a((240 - bigLetterSprite.L / 2), (400 - bigLetterSprite.e() / 2));

		// Start button. Spends one energy letter, plays the letter animation and then starts
		// SaveTask. busy blocks every touch from the tap until getInstance runs again.
		startButton = new AnimatedSprite(96, 641, startRegion, Main.getInstance().engine.i) {

			boolean pressed = false;

			@Override
			public boolean a(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.d()) {
				case TouchEvent.ACTION_DOWN:

					// While busy, every action returns false, so repeated taps during the
					// animation or sync are ignored.
					if (busy) {

						return false;
					}

					pressed = true;

					e(1.1f);

					Main.playFx();

					return true;

				case TouchEvent.ACTION_UP:

					if (busy) {

						return false;
					}

					if (pressed) {

						busy = true;
						
						// Gold and jade can go negative because item costs are taken at placement.
						// Starting is refused before any energy is used, and busy is released.
						if (GameUtils.saveData.user.gold < 0) {

							Main.getInstance().a(new Runnable() {
								public void run() {
									GameScene.this.a(MessageScene.show("", Main.getInstance().getString(com.syrator.nabuza.R.string.not_start_gold)), false, false, true);

								}
							});

							
							busy = false;
							return false;
						} else if (GameUtils.saveData.user.jade < 0) {
							
							Main.getInstance().a(new Runnable() {
								public void run() {
									GameScene.this.a(MessageScene.show("", Main.getInstance().getString(com.syrator.nabuza.R.string.not_start_jade)), false, false, true);

								}
							});
							
							
							busy = false;
							return false;
						}

						// With no energy left, the letter alert is shown instead and nothing is
						// spent.
						if (GameUtils.saveData.letterCount <= 0) {

							GameScene.this.a(LetterAlertScene.getInstance(), false, false, true);
							busy = false;
							e(1.0f);
							break;
						}

						// Energy is taken before the animation and the sync, so it is already
						// spent even if the sync later fails.
						GameUtils.saveData.letterCount--;

						// Below 5 the refill tick runs. At 5 or more the surplus over the five
						// icons shows on the count badge.
						if (GameUtils.saveData.letterCount < 5) {

							Main.getInstance().startTick();

						} else {

							CountBadge.getInstance().setAmount(GameUtils.saveData.letterCount - 5);
						}

						busy = true;

						instance.F();

						e(1.0f);

						if (GameUtils.saveData.letterCount <= 5) {

							if (lockSprite.n() != null) {

								lockSprite.b(false);

							}

							// Hides every icon from index 4 down to the new energy value. For
							// example, energy 3→2 hides icons 4, 3 and 2.
							for (int i = 4; i >= GameUtils.saveData.letterCount; i--) {

								letterSprites[i].b(false);
							}
						}

						// The flying letter starts at the icon just used, clamped to index 4. For
						// example, new energy 2 starts it from icon 2, and new energy 7 starts it
						// from icon 4.
						final Sprite tempSprite = new Sprite(
																letterSprites[GameUtils.saveData.letterCount >= 4 ? 4
																												: GameUtils.saveData.letterCount].c_(),
																letterSprites[GameUtils.saveData.letterCount >= 4 ? 4
																												: GameUtils.saveData.letterCount].d_(),
																letterRegion, Main.getInstance().engine.i);

						instance.d(4).b(tempSprite);

						// the used letter flies into the middle of the screen
						tempSprite.a(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {

							@Override
							public void a(final Object pItem) {

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {

									}
								});

								// Sound plays only when the SET_FX preference is on. The second
								// clip follows one second after the first.
								if (GameUtils.getBoolPref("SET_FX")) {
									sounds[0].d();

									// The timer is hung on startButton because tempSprite is
									// removed when its animation finishes.
									startButton.a(new TimerHandler(1.0f, new ITimerCallback() {
										@Override
										public void a(final TimerHandler pTimerHandler) {

											sounds[1].d();

										}
									}));

								}

							}

							// Runs when the one-second scale ×4 and curve move end. It hands over
							// to the big letter and drops the temporary sprite.
							@Override
							public void a(final IModifier pModifier, final Object pItem) {

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {

										bigLetterSprite.X = 0;
										bigLetterSprite.b(true);
										tempSprite.t();

									}
								});

							}
						}, new ParallelEntityModifier(new ScaleModifier(1.0f, 1.0f, 4.0f), new CubicBezierCurveMoveModifier(1.0f, tempSprite.c_(),
								tempSprite.d_(), 240.0f, tempSprite.d_() + 50.0f, 300.0f, tempSprite.d_() + 300.0f, (240 - tempSprite.L / 2),
								(461 - tempSprite.e() / 2)))));

						// once the letter animation is over, the game start is sent to the server
						bigLetterSprite.a(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener() {

							@Override
							public void a(final Object pItem) {

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {

									}
								});

							}

							@Override
							public void a(final IModifier pModifier, final Object pItem) {

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {

										// Runs 3.8 s after the tap. The big-letter frames (1500 +
										// 8×150 + 500 = 3200 ms) finish about 0.6 s before the
										// save starts.
										bigLetterSprite.X = 9;
										purchasePending = true;
										new SaveTask().execute(new Boolean[] { true });

									}
								});

							}
						}, new DelayModifier(3.8f)));

						bigLetterSprite.animate(new long[] { 1500, 150, 150, 150, 150, 150, 150, 150, 150, 500 }, new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, 0);

					}

					return true;

				case TouchEvent.ACTION_MOVE:

					if (busy) {

						return false;
					}

					// Edges count as outside because the bounds are strict. Dragging back inside
					// re-arms the press.
					if (this.L > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.e() > pTouchAreaLocalY && 0 < pTouchAreaLocalY) {

						pressed = true;
						e(1.1f);

					} else {

						pressed = false;
						e(1.0f);
					}

					return true;

				case TouchEvent.ACTION_CANCEL:

					// Cancel only restores the scale. pressed keeps its value.
					e(1.0f);

					return true;

				case TouchEvent.ACTION_OUTSIDE:

					if (pressed) {

						pressed = false;

						e(1.0f);

					}

					return true;
				}

				return true;
			}
		};

		startButton.X = 0;

		// The idle animation loops every 1600 ms (1000 + 5×120).
		startButton.b(new long[] { 1000, 120, 120, 120, 120, 120 }, new int[] { 0, 1, 2, 3, 4, 5 });

		d(3).b(startButton);

		a(startButton);

		exitButton = new Sprite(431, 87, exitButtonRegion, Main.getInstance().engine.i) {

			boolean pressed = false;

			@Override
			public boolean a(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.d()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					e(1.1f);

					Main.playFx();

					return true;

				case TouchEvent.ACTION_UP:

					if (pressed) {

						e(1.0f);

						// Releasing the exit button refunds every placed item before leaving the
						// scene.
						clearSlots();

					}

					return true;

				case TouchEvent.ACTION_MOVE:

					if (this.L > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.e() > pTouchAreaLocalY && 0 < pTouchAreaLocalY) {

						pressed = true;
						e(1.1f);

					} else {

						pressed = false;
						e(1.0f);
					}

					return true;

				case TouchEvent.ACTION_CANCEL:

					return true;

				case TouchEvent.ACTION_OUTSIDE:

					if (pressed) {

						pressed = false;

						e(1.0f);

					}

					return true;
				}

				return true;
			}
		};

		b(exitButton);

		a(exitButton);

		// Item slot. Releasing it while it holds an item returns that item to its choice and gives
		// back its cost.
		slot1 = new AnimatedButtonSprite(41, 161, itemBoxRegion, Main.getInstance().engine.i) {

			boolean pressed = false;

			@Override
			public boolean a(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.d()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					Main.playFx();

					return true;

				case TouchEvent.ACTION_UP:

					if (pressed) {

						if (nextButton != null) {

							X = 0;
							if (nextButton.state > 10) {

								// Costs above 10 are gold and costs of 10 or less are jade. The
								// refund must use the same rule as the charge.
								GameUtils.saveData.user.gold = GameUtils.saveData.user.gold + nextButton.state;
								GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

							} else {

								GameUtils.saveData.user.jade = GameUtils.saveData.user.jade + nextButton.state;
								JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
							}

							nextButton.X = nextButton.o();

							// slotList stores ids shifted down by 6, so choices 6–11 appear as
							// 0–5.
							slotList.removeItem(nextButton.o() - 6);

							nextButton = null;

							infoSprite.X = 0;

							w();

							this.e(1.0f);
						}

						for (final Integer index : slotList.items) {

							index.intValue();
						}

						X = 0;
					}

					break;

				case TouchEvent.ACTION_MOVE:

					// Unlike the choice buttons, a slot re-arms when the finger moves back inside.
					if (this.L > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.e() > pTouchAreaLocalY && 0 < pTouchAreaLocalY) {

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

		slot1.X = 0;

		AnimatedButtonSprite.reset();

		d(4).b(slot1);

		a(slot1);

		slot2 = new AnimatedButtonSprite(176, 161, itemBoxRegion, Main.getInstance().engine.i) {

			boolean pressed = false;

			@Override
			public boolean a(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.d()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					Main.playFx();

					return true;

				case TouchEvent.ACTION_UP:

					if (pressed) {

						if (nextButton != null) {

							X = 0;
							if (nextButton.state > 10) {

								GameUtils.saveData.user.gold = GameUtils.saveData.user.gold + nextButton.state;
								GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

							} else {
								
								GameUtils.saveData.user.jade = GameUtils.saveData.user.jade + nextButton.state;
								JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
							}

							nextButton.X = nextButton.o();

							slotList.removeItem(nextButton.o() - 6);

							nextButton = null;

							infoSprite.X = 0;

							w();

							this.e(1.0f);

						}

						for (final Integer index : slotList.items) {

							index.intValue();
						}

						X = 0;

					}

					break;

				case TouchEvent.ACTION_MOVE:

					if (this.L > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.e() > pTouchAreaLocalY && 0 < pTouchAreaLocalY) {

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

		slot2.X = 0;

		AnimatedButtonSprite.reset();

		d(4).b(slot2);

		a(slot2);

		slot3 = new AnimatedButtonSprite(310, 161, itemBoxRegion, Main.getInstance().engine.i) {

			boolean pressed = false;

			@Override
			public boolean a(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.d()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					Main.playFx();

					return true;

				case TouchEvent.ACTION_UP:

					if (pressed) {

						if (nextButton != null) {

							X = 0;
							if (nextButton.state > 10) {

								GameUtils.saveData.user.gold = GameUtils.saveData.user.gold + nextButton.state;
								GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

							} else {
								
								GameUtils.saveData.user.jade = GameUtils.saveData.user.jade + nextButton.state;
								JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
							}

							nextButton.X = nextButton.o();

							slotList.removeItem(nextButton.o() - 6);

							nextButton = null;

							infoSprite.X = 0;

							w();

							this.e(1.0f);

						}

						for (final Integer index : slotList.items) {

							index.intValue();
						}

						X = 0;

					}

					break;

				case TouchEvent.ACTION_MOVE:

					if (this.L > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.e() > pTouchAreaLocalY && 0 < pTouchAreaLocalY) {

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

		slot3.X = 0;

		AnimatedButtonSprite.reset();

		d(4).b(slot3);

		a(slot3);

		// Item choice. A release places the item into the first empty slot and charges its cost at
		// once. Releasing a choice that is already placed takes it back out with a refund.
		choice6 = new AnimatedButtonSprite(39, 405, choiceRegion, Main.getInstance().engine.i) {

			boolean pressed = false;

			@Override
			public boolean a(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.d()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					Main.playFx();

					// Values above 13 refuse the touch outright. The six choices only ever get
					// values 0 to 11 in this class.
					if (X > 13) {

						pressed = false;
						return false;
					}

					break;

				case TouchEvent.ACTION_UP:

					if (pressed) {

						// X holds the choice's id (6–11) while the item is free and id − 6 (0–5)
						// once it is placed. 6 or more therefore means the item is not in a slot
						// yet.
						if (X >= 6) {

							// Slots fill in order 1, 2, 3. With all three full, the release does
							// nothing and nothing is charged.
							if (slot1.nextButton == null) {

								slot1.X = o() - 5;

								slot1.nextButton = this;
								X = o() - 6;

								slotList.addItem(o() - 6);

								infoSprite.X = o() - 5;

								// The filled slot pulses forever, going 1.0→1.2→1.0 every 0.4 s.
								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {

										slot1.a(new LoopEntityModifier(new SequenceEntityModifier(
												new ScaleModifier(0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								// The charge is taken on the spot and may push the balance below
								// zero, which the start button then refuses.
								if (state > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - state;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - state;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
								}

							} else if (slot2.nextButton == null) {

								slot2.X = o() - 5;

								slot2.nextButton = this;
								X = o() - 6;

								slotList.addItem(o() - 6);

								infoSprite.X = o() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot2.a(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (state > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - state;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - state;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
								}

							} else if (slot3.nextButton == null) {

								slot3.X = o() - 5;

								slot3.nextButton = this;
								X = o() - 6;

								slotList.addItem(o() - 6);

								infoSprite.X = o() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot3.a(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (state > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - state;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - state;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
								}

							}

							for (final Integer index : slotList.items) {

								index.intValue();
							}

						} else {

							// The number passed matches the one given to b() for this choice, so
							// refundSlot finds it in whichever slot holds it.
							refundSlot(6);
						}

					}

					break;

				case TouchEvent.ACTION_MOVE:

					// Leaving the button cancels the tap for good. Moving back in does not re-arm
					// it.
					if (!(this.L > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.e() > pTouchAreaLocalY && 0 < pTouchAreaLocalY)) {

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

		// The first three choices cost 1 each and the last three cost 2. Both are 10 or less, so
		// all six are paid in jade.
		choice6.X = 6;
		choice6.b(6);
		choice6.state = 1;

		d(4).b(choice6);

		a(choice6);

		choice7 = new AnimatedButtonSprite(174, 405, choiceRegion, Main.getInstance().engine.i) {

			boolean pressed = false;

			@Override
			public boolean a(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.d()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					Main.playFx();

					if (X > 13) {

						pressed = false;
						return false;
					}

					break;

				case TouchEvent.ACTION_UP:

					if (pressed) {

						if (X >= 6) {

							if (slot1.nextButton == null) {

								slot1.X = o() - 5;

								slot1.nextButton = this;
								X = o() - 6;

								slotList.addItem(o() - 6);

								infoSprite.X = o() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot1.a(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (state > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - state;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - state;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);

								}

							} else if (slot2.nextButton == null) {

								slot2.X = o() - 5;

								slot2.nextButton = this;
								X = o() - 6;

								slotList.addItem(o() - 6);

								infoSprite.X = o() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot2.a(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (state > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - state;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - state;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
								}

							} else if (slot3.nextButton == null) {

								slot3.X = o() - 5;

								slot3.nextButton = this;

								X = o() - 6;

								slotList.addItem(o() - 6);

								infoSprite.X = o() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot3.a(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (state > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - state;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - state;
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

					if (!(this.L > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.e() > pTouchAreaLocalY && 0 < pTouchAreaLocalY)) {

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

		choice7.X = 7;
		choice7.b(7);
		choice7.state = 1;

		d(4).b(choice7);

		a(choice7);

		choice8 = new AnimatedButtonSprite(308, 405, choiceRegion, Main.getInstance().engine.i) {

			boolean pressed = false;

			@Override
			public boolean a(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.d()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					Main.playFx();

					if (X > 13) {

						pressed = false;
						return false;
					}

					break;

				case TouchEvent.ACTION_UP:

					if (pressed) {

						if (X >= 6) {

							if (slot1.nextButton == null) {

								slot1.X = o() - 5;

								slot1.nextButton = this;
								X = o() - 6;

								slotList.addItem(o() - 6);

								infoSprite.X = o() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot1.a(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (state > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - state;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - state;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);

								}

							} else if (slot2.nextButton == null) {

								slot2.X = o() - 5;

								slot2.nextButton = this;
								X = o() - 6;

								slotList.addItem(o() - 6);

								infoSprite.X = o() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot2.a(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (state > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - state;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - state;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
								}

							} else if (slot3.nextButton == null) {

								slot3.X = o() - 5;

								slot3.nextButton = this;
								X = o() - 6;

								slotList.addItem(o() - 6);

								infoSprite.X = o() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot3.a(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (state > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - state;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - state;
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

					if (!(this.L > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.e() > pTouchAreaLocalY && 0 < pTouchAreaLocalY)) {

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

		choice8.X = 8;
		choice8.b(8);
		choice8.state = 1;

		d(4).b(choice8);

		a(choice8);

		choice9 = new AnimatedButtonSprite(39, 509, choiceRegion, Main.getInstance().engine.i) {

			boolean pressed = false;

			@Override
			public boolean a(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.d()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					Main.playFx();

					if (X > 13) {

						pressed = false;
						return false;
					}

					break;

				case TouchEvent.ACTION_UP:

					if (pressed) {

						if (X >= 6) {

							if (slot1.nextButton == null) {

								slot1.X = o() - 5;

								slot1.nextButton = this;
								X = o() - 6;

								slotList.addItem(o() - 6);

								infoSprite.X = o() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot1.a(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (state > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - state;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - state;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
								}

							} else if (slot2.nextButton == null) {

								slot2.X = o() - 5;

								slot2.nextButton = this;
								X = o() - 6;

								slotList.addItem(o() - 6);

								infoSprite.X = o() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot2.a(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (state > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - state;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - state;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);

								}

							} else if (slot3.nextButton == null) {

								slot3.X = o() - 5;

								slot3.nextButton = this;
								X = o() - 6;

								slotList.addItem(o() - 6);

								infoSprite.X = o() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot3.a(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (state > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - state;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - state;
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

					if (!(this.L > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.e() > pTouchAreaLocalY && 0 < pTouchAreaLocalY)) {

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

		choice9.X = 9;

		// choice9 is hidden above level 3 as derived from current gold, but stays registered for
		// touch.
		if (GameUtils.levelForValue(GameUtils.saveData.user.gold) > 3) {

			choice9.b(false);
		}

		choice9.b(9);

		choice9.state = 2;

		d(4).b(choice9);

		a(choice9);

		choice10 = new AnimatedButtonSprite(174, 509, choiceRegion, Main.getInstance().engine.i) {

			boolean pressed = false;

			@Override
			public boolean a(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.d()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					Main.playFx();

					if (X > 13) {

						pressed = false;
						return false;
					}

					break;

				case TouchEvent.ACTION_UP:

					if (pressed) {

						if (X >= 6) {

							if (slot1.nextButton == null) {

								slot1.X = o() - 5;

								slot1.nextButton = this;
								X = o() - 6;

								slotList.addItem(o() - 6);

								infoSprite.X = o() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot1.a(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (state > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - state;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - state;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);

								}

							} else if (slot2.nextButton == null) {

								slot2.X = o() - 5;

								slot2.nextButton = this;
								X = o() - 6;

								slotList.addItem(o() - 6);

								infoSprite.X = o() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot2.a(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (state > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - state;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - state;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);

								}

							} else if (slot3.nextButton == null) {

								slot3.X = o() - 5;

								slot3.nextButton = this;
								X = o() - 6;

								slotList.addItem(o() - 6);

								infoSprite.X = o() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot3.a(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (state > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - state;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - state;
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

					if (!(this.L > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.e() > pTouchAreaLocalY && 0 < pTouchAreaLocalY)) {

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

		choice10.X = 10;
		choice10.b(10);
		choice10.state = 2;

		d(4).b(choice10);

		a(choice10);

		choice11 = new AnimatedButtonSprite(308, 509, choiceRegion, Main.getInstance().engine.i) {

			boolean pressed = false;

			@Override
			public boolean a(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {

				switch (pSceneTouchEvent.d()) {
				case TouchEvent.ACTION_DOWN:

					pressed = true;

					Main.playFx();

					if (X > 13) {

						pressed = false;
						return false;
					}

					break;

				case TouchEvent.ACTION_UP:

					if (pressed) {

						if (X >= 6) {

							if (slot1.nextButton == null) {

								slot1.X = o() - 5;

								slot1.nextButton = this;
								X = o() - 6;

								slotList.addItem(o() - 6);

								infoSprite.X = o() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot1.a(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (state > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - state;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - state;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);

								}

							} else if (slot2.nextButton == null) {

								slot2.X = o() - 5;

								slot2.nextButton = this;
								X = o() - 6;

								slotList.addItem(o() - 6);

								infoSprite.X = o() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot2.a(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (state > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - state;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - state;
									JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);

								}

							} else if (slot3.nextButton == null) {

								slot3.X = o() - 5;

								slot3.nextButton = this;
								X = o() - 6;

								slotList.addItem(o() - 6);

								infoSprite.X = o() - 5;

								Main.getInstance().runOnUiThread(new Runnable() {
									public void run() {
										slot3.a(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(
												0.2f, 1.0f, 1.2f), new ScaleModifier(0.2f, 1.2f, 1.0f))));

									}
								});

								if (state > 10) {

									GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - state;
									GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

								} else {

									GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - state;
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

					if (!(this.L > pTouchAreaLocalX && 0 < pTouchAreaLocalX && this.e() > pTouchAreaLocalY && 0 < pTouchAreaLocalY)) {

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

		choice11.X = 11;

		choice11.b(11);

		choice11.state = 2;

		d(4).b(choice11);

		a(choice11);

		// Built after the choices. Their handlers reach infoSprite only on a touch, so it exists
		// by then.
		infoSprite = new AnimatedSprite(59, 280, itemInfoRegion, Main.getInstance().engine.i);

		infoSprite.X = 0;

		d(4).b(infoSprite);

		// Attached straight to the scene so the big letter draws above both layers. It stays
		// hidden until the flying letter lands.
		b(bigLetterSprite);

		bigLetterSprite.b(false);

		for (int i = 0; i < 5; i++) {

			// Icons sit 44 px apart from x 127 to x 303 at y 91. getInstance and refreshSlots
			// repeat the same formula.
			letterSprites[i] = new Sprite(18 + (i * 44) + 109, 91, letterRegion, Main.getInstance().engine.i);

			b(letterSprites[i]);

		}

		for (int i = 0; i < 5; i++) {

			letterSprites[i].b(false);

		}

		// Shows min(energy, 5) icons. For example, energy 7 shows all five and the badge shows 2,
		// while energy 0 shows none.
		for (int i = 0; i < (GameUtils.saveData.letterCount >= 5 ? 5 : GameUtils.saveData.letterCount); i++) {

			letterSprites[i].b(true);

		}

		boardSprite1 = NavButton.getInstance().sprite;

		if (boardSprite1.n() == null) {

			b(boardSprite1);

			a(boardSprite1);

		} else {

			boardSprite1.t();
			b(boardSprite1);
			a(boardSprite1);

		}

		boardSprite2 = MainMenuButton.getInstance().sprite;

		if (boardSprite2.n() == null) {

			b(boardSprite2);
			a(boardSprite2);

		} else {

			boardSprite2.t();
			b(boardSprite2);
			a(boardSprite2);

		}

		boardSprite3 = MidMenuButton.getInstance().sprite;

		if (boardSprite3.n() == null) {

			b(boardSprite3);

			a(boardSprite3);

		} else {

			boardSprite3.t();
			b(boardSprite3);
			a(boardSprite3);

		}

		boardSprite4 = ShopMenuButton.getInstance().sprite;

		if (boardSprite4.n() == null) {

			b(boardSprite4);

			a(boardSprite4);

		} else {

			boardSprite4.t();
			b(boardSprite4);
			a(boardSprite4);

		}

		// The badge menu sprite is created with the current badge count.
		boardSprite5 = BadgeMenuButton.getInstance(GameUtils.saveData.inbox.items.size()).sprite;

		if (boardSprite5.n() == null) {

			b(boardSprite5);

			a(boardSprite5);

		} else {

			boardSprite5.t();
			b(boardSprite5);
			a(boardSprite5);

		}

		this.P = true;
		this.O = true;
		this.Q = true;

		// The two side animations run at 110 and 120 ms per frame.
		final AnimatedSprite clockSprite = new AnimatedSprite(77, 80, letterCRegion, Main.getInstance().engine.i);

		clockSprite.a(110L);

		d(4).b(clockSprite);

		final AnimatedSprite clockReverseSprite = new AnimatedSprite(342, 80, letterCReverseRegion, Main.getInstance().engine.i);

		clockReverseSprite.a(120L);

		d(4).b(clockReverseSprite);

		GameUtils.statusMessage = "WaitingRoomScene";
		GameUtils.loadingScreen = true;

	}

	/**
	 * Builds the scene on first use. Later calls reset the existing scene for another visit: they
	 * settle pending item charges, return items to their choices, redraw the letters and reattach
	 * the shared menu sprites.
	 */
	public static GameScene getInstance() {

		if (instance == null) {

			instance = new GameScene();

		} else {

			final GameScene scene = instance;

			GameUtils.setTextureFolder(false);

			bigLetterSprite.b(false);
			bigLetterSprite.X = 0;

			// Resets the jade baseline on every revisit, so the next sync reports only jade spent
			// from here on.
			GameUtils.saveData.lastJade = GameUtils.saveData.user.jade;

			// purchasePending is set as soon as the save starts, before the server answers. This
			// block therefore runs after a failed sync as well as after a successful one.
			if (scene.purchasePending) {

				if (scene.slot1.nextButton != null) {

					if (scene.slot1.nextButton.state > 10) {

						GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - scene.slot1.nextButton.state;
						GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

					} else {

						GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - scene.slot1.nextButton.state;
						JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
					}

					scene.slot1.nextButton.X = scene.slot1.nextButton.o() - 5;
				}

				if (scene.slot2.nextButton != null) {

					if (scene.slot2.nextButton.state > 10) {

						GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - scene.slot2.nextButton.state;
						GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

					} else {

						GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - scene.slot2.nextButton.state;
						JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
					}

					scene.slot2.nextButton.X = scene.slot2.nextButton.o() - 5;

				}

				if (scene.slot3.nextButton != null) {

					if (scene.slot3.nextButton.state > 10) {

						GameUtils.saveData.user.gold = GameUtils.saveData.user.gold - scene.slot3.nextButton.state;
						GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

					} else {

						GameUtils.saveData.user.jade = GameUtils.saveData.user.jade - scene.slot3.nextButton.state;
						JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);

					}

					scene.slot3.nextButton.X = scene.slot3.nextButton.o() - 5;
				}

				scene.purchasePending = false;

			}

			// Order matters. The charge above runs before these refunds, so with purchasePending
			// set a slotted item costs once in total (placed −state, charged −state, refunded
			// +state). Without purchasePending the refund returns the full cost.
			scene.refundSlot(6);
			scene.refundSlot(7);
			scene.refundSlot(8);
			scene.refundSlot(9);
			scene.refundSlot(10);
			scene.refundSlot(11);

			// Each choice is reset to its own id unless it still holds that choice's placed value
			// (id − 6, for example 3 for choice9).
			if (scene.choice6.X != 0) {

				scene.choice6.X = 6;
			}

			if (scene.choice7.X != 1) {

				scene.choice7.X = 7;
			}
			if (scene.choice8.X != 2) {

				scene.choice8.X = 8;
			}

			if (scene.choice9.X != 3) {

				scene.choice9.X = 9;
			}

			if (scene.choice10.X != 4) {

				scene.choice10.X = 10;
			}
			if (scene.choice11.X != 5) {

				scene.choice11.X = 11;
			}

			GameUtils.statusMessage = "WaitingRoomScene";

			// Re-enables the start button, which stays locked from the tap until this point.
			scene.busy = false;

			// The fly-out animation may have moved or scaled the letter icons, so they are put
			// back before being shown again.
			for (int i = 0; i < 5; i++) {

				scene.letterSprites[i].e(1.0f);
				scene.letterSprites[i].a(18 + (i * 44) + 109, 91);
				scene.letterSprites[i].b(false);

			}

			for (int i = 0; i < (GameUtils.saveData.letterCount >= 5 ? 5 : GameUtils.saveData.letterCount); i++) {

				scene.letterSprites[i].b(true);

			}

			if (GameUtils.levelUpShown) {

				scene.startButton.X = 1;

			} else {

				scene.startButton.X = 0;
			}

			// Touch areas are registered again on every revisit, along with the shared sprites
			// below.
			scene.a(scene.exitButton);

			scene.a(scene.startButton);

			scene.a(scene.slot1);

			scene.a(scene.slot2);

			scene.a(scene.slot3);

			scene.a(scene.choice6);
			scene.a(scene.choice7);
			scene.a(scene.choice8);
			scene.a(scene.choice9);
			scene.a(scene.choice10);
			scene.a(scene.choice11);

			if (scene.shopSprite.n() == null) {

				scene.b(scene.shopSprite);

				scene.a(scene.shopSprite);

			} else {

				scene.shopSprite.t();
				scene.b(scene.shopSprite);
				scene.a(scene.shopSprite);

			}

			if (scene.jadeSprite.n() == null) {

				scene.b(scene.jadeSprite);

				scene.a(scene.jadeSprite);

			} else {

				scene.jadeSprite.t();
				scene.b(scene.jadeSprite);
				scene.a(scene.jadeSprite);
			}

			if (scene.goldSprite.n() == null) {

				scene.b(scene.goldSprite);

				scene.a(scene.goldSprite);

			} else {

				scene.goldSprite.t();
				scene.b(scene.goldSprite);
				scene.a(scene.goldSprite);

			}

			if (scene.backSprite.n() == null) {

				scene.b(scene.backSprite);

				scene.a(scene.backSprite);

			} else {

				scene.backSprite.t();
				scene.b(scene.backSprite);
				scene.a(scene.backSprite);

			}

			if (scene.lockSprite.n() == null) {

				scene.b(scene.lockSprite);

				if (GameUtils.saveData.letterCount <= 5) {

					scene.lockSprite.b(false);

				} else {
					scene.lockSprite.b(true);

				}

			} else {
				scene.lockSprite.t();
				scene.b(scene.lockSprite);

				if (GameUtils.saveData.letterCount <= 5) {

					scene.lockSprite.b(false);

				} else {

					scene.lockSprite.b(true);
				}
			}

			if (scene.boardSprite1.n() == null) {

				scene.b(scene.boardSprite1);

				scene.a(scene.boardSprite1);

			} else {

				scene.boardSprite1.t();
				scene.b(scene.boardSprite1);
				scene.a(scene.boardSprite1);

			}

			if (scene.boardSprite2.n() == null) {

				scene.b(scene.boardSprite2);
				scene.a(scene.boardSprite2);

			} else {

				scene.boardSprite2.t();
				scene.b(scene.boardSprite2);
				scene.a(scene.boardSprite2);

			}

			if (scene.boardSprite3.n() == null) {

				scene.b(scene.boardSprite3);

				scene.a(scene.boardSprite3);

			} else {

				scene.boardSprite3.t();
				scene.b(scene.boardSprite3);
				scene.a(scene.boardSprite3);

			}

			if (scene.boardSprite4.n() == null) {

				scene.b(scene.boardSprite4);

				scene.a(scene.boardSprite4);

			} else {

				scene.boardSprite4.t();
				scene.b(scene.boardSprite4);
				scene.a(scene.boardSprite4);

			}

			if (scene.boardSprite5.n() == null) {

				scene.b(scene.boardSprite5);

				scene.a(scene.boardSprite5);

			} else {

				scene.boardSprite5.t();
				scene.b(scene.boardSprite5);
				scene.a(scene.boardSprite5);

			}

			bigLetterSprite.w();

		}

		return instance;
	}

	// Takes the item with the given id out of its slot and refunds its cost.
	private void refundSlot(final int ID) {

		// All three slots are checked because the item can sit in any of them. A slot whose item
		// has a different id is left alone, and if no slot holds the id nothing changes.
		if (null != slot1.nextButton) {

			if (slot1.nextButton.o() == ID) {

				if (slot1.nextButton.state > 10) {

					GameUtils.saveData.user.gold = GameUtils.saveData.user.gold + slot1.nextButton.state;
					GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

				} else {

					GameUtils.saveData.user.jade = GameUtils.saveData.user.jade + slot1.nextButton.state;
					JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
				}

				slot1.X = 0;

				slot1.nextButton.X = slot1.nextButton.o();

				// Uses the same shift by 6 as addItem so the right entry leaves slotList.
				slotList.removeItem(slot1.nextButton.o() - 6);

				slot1.nextButton = null;

				infoSprite.X = 0;
				slot1.w();
				slot1.e(1.0f);

			}
		}

		if (null != slot2.nextButton) {

			if (slot2.nextButton.o() == ID) {

				if (slot2.nextButton.state > 10) {

					GameUtils.saveData.user.gold = GameUtils.saveData.user.gold + slot2.nextButton.state;
					GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

				} else {

					GameUtils.saveData.user.jade = GameUtils.saveData.user.jade + slot2.nextButton.state;
					JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
				}

				slot2.X = 0;

				slot2.nextButton.X = slot2.nextButton.o();

				slotList.removeItem(slot2.nextButton.o() - 6);

				slot2.nextButton = null;

				infoSprite.X = 0;
				slot2.w();
				slot2.e(1.0f);

			}
		}

		if (null != slot3.nextButton) {

			if (slot3.nextButton.o() == ID) {

				if (slot3.nextButton.state > 10) {

					GameUtils.saveData.user.gold = GameUtils.saveData.user.gold + slot3.nextButton.state;
					GoldButton.getInstance().setAmount(GameUtils.saveData.user.gold);

				} else {

					GameUtils.saveData.user.jade = GameUtils.saveData.user.jade + slot3.nextButton.state;
					JewelButton.getInstance().setAmount(GameUtils.saveData.user.jade);
				}

				slot3.X = 0;

				slot3.nextButton.X = slot3.nextButton.o();

				slotList.removeItem(slot3.nextButton.o() - 6);

				slot3.nextButton = null;

				infoSprite.X = 0;
				slot3.w();
				slot3.e(1.0f);

			}
		}
	}

	/**
	 * Drops the shared scene. The next getInstance builds a fresh one and loads its textures
	 * again.
	 */
	public static void release() {

		if (instance != null) {
			bigLetterSprite.w();

		}

		instance = null;
	}

	public static void showLoadingScene() {

		Main.getInstance().switchScene(LetterScene.getInstance());

	}

	/**
	 * Returns every placed item and its cost before switching to FriendRankScene.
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
	 * only when energy is above 5, and lockSprite is left as it is otherwise.
	 */
	public final void refreshSlots() {

		for (int i = 0; i < 5; i++) {

			letterSprites[i].e(1.0f);
			letterSprites[i].a(18 + (i * 44) + 109, 91);
			letterSprites[i].b(false);

		}

		for (int i = 0; i < (GameUtils.saveData.letterCount >= 5 ? 5 : GameUtils.saveData.letterCount); i++) {

			letterSprites[i].b(true);

		}

		if (GameUtils.saveData.letterCount > 5) {

			CountBadge.getInstance().setAmount((GameUtils.saveData.letterCount - 5));

			lockSprite.b(true);

		}

	}

	/**
	 * Sends the game start to GameSyncApi off the UI thread. It shows LevelScene while the call
	 * runs and moves on to GameScene2 only on an "OK" reply.
	 */
	final class SaveTask extends AsyncTask {
		@Override
		protected void onPreExecute() {

			saving = true;

			// The overlay is attached to the shared instance, so instance must already be set when
			// the task runs.
			instance.a(LevelScene.getInstance(GameUtils.saveData.user.level), false, false, true);

			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(final Object[] params) {

			String s = null;

			new GameSyncApi();

			// Negative gold or jade skips the server call, and the "FAIL" result then takes the
			// error branch in onPostExecute.
			if ((GameUtils.saveData.user.gold >= 0) && (GameUtils.saveData.user.jade >= 0)) {

				// Sends the amount spent since the last confirmed sync, not the balance. For
				// example, lastGold 500 and gold 450 sends 50.
				final int goldValue = GameUtils.saveData.lastGold - GameUtils.saveData.user.gold;

				final int jewelValue = GameUtils.saveData.lastJade - GameUtils.saveData.user.jade;

				// One is added to the jade figure when musicOn is set. For example, 3 jade spent
				// with music on sends 4.
				s = (String) GameSyncApi.startGame(goldValue, jewelValue + (GameUtils.musicOn ? 1 : 0));

				try {
					// Holds the worker for one second after the call, so the LevelScene overlay
					// stays up at least that long.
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

			saving = false;
		}

		@Override
		protected void onPostExecute(final Object result) {

			final String message = (String) result;

			// A null result or anything other than "OK" (case ignored) counts as failure.
			if ((null != message) && message.equalsIgnoreCase("OK")) {

				FriendRankScene.postEmpty();

				// Moves the baseline only after the server accepts, so a failed sync leaves the
				// spent amount to be sent next time.
				GameUtils.saveData.lastGold = GameUtils.saveData.user.gold;
				GameUtils.saveData.lastJade = GameUtils.saveData.user.jade;

				purchasePending = true;

				// The level is recomputed from the synced gold, not from the live balance.
				GameUtils.saveData.user.level = GameUtils.levelForValue(GameUtils.saveData.lastGold);

				// The chosen item ids (0 to 5) go to GameScene2 through slotList.
				Main.getInstance().switchScene(GameScene2.getInstance(slotList));

				LevelScene.getInstance(GameUtils.saveData.user.level).G();

			} else {

				// On failure the user is switched to guest and the alert opens on whichever scene
				// the engine shows now, which may not be this one.
				LevelScene.getInstance(GameUtils.saveData.user.level).G();

				GameUtils.isGuest = true;

				Main.getInstance().engine.currentScene().a(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);

			}

			// Cleared on both branches, and also in onCancelled, so saving is true only while a
			// sync is in flight.
			saving = false;
		}

		@Override
		protected void onProgressUpdate(final Object[] values) {

		}
	}

}
