package com.syrator.nabuza;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Pause overlay kept as a single instance. The constructor loads the textures and builds the
 * layout once; later getInstance calls reuse that scene until reset() drops it.
 */
public final class PauseScene extends Scene {
	private static PauseScene instance;
	private ItemIdList callback;

	private ITextureRegion alertRegion;
	private TiledTextureRegion buttonRegion;
	private Rectangle dimRect;

	private PauseScene(ItemIdList onMenuItemClicked) {
		// Set before any region is created, so pause_btn.png and alert_pause.png are read under
		// this setting.
		GameUtils.setTextureFolder(false);
		BitmapTextureAtlas tex_mls = new BitmapTextureAtlas(
				Main.getInstance().engine.j, 512, 256,
				TextureOptions.f);
		buttonRegion = BitmapTextureAtlasTextureRegionFactory.a(tex_mls,
				Main.getInstance(), "pause_btn.png", 1, 3);
		tex_mls.f();
		tex_mls = new BitmapTextureAtlas(
				Main.getInstance().engine.j, 512, 512,
				TextureOptions.b);
		alertRegion = BitmapTextureAtlasTextureRegionFactory.a(tex_mls,
				Main.getInstance(), "alert_pause.png");
		tex_mls.f();

		// The dim layer spans 480 by 800 from the origin, so it lies behind the alert sprite and
		// all three buttons.
		dimRect = new Rectangle(0, 0, 480, 800,
				Main.getInstance().engine.i);
		dimRect.i(0);
		dimRect.h(0.8f);
		// Music 4 starts here only for the first showing. When the cached scene is reused, the
		// constructor does not run, so getInstance starts it again.
		Main.getInstance().switchMusic(4);

		// base scene
		this.b((IEntity) dimRect);

		Sprite alertSprite = new Sprite(104, 240, alertRegion,
				Main.getInstance().engine.i);
		this.b((IEntity) alertSprite);

		// All three buttons share buttonRegion and the same press rule. A release acts only while
		// pressed is set: down sets it, outside clears it, and every move re-checks the bounds
		// test. Sliding off cancels the press, and sliding back on re-arms it.
		TiledSprite btn1 = new AnimatedSprite(95, 335, buttonRegion,
				Main.getInstance().engine.i) {
			boolean pressed = false;

			@Override
			public boolean a(TouchEvent pTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pTouchEvent.d()) {
				case 0: // down
					pressed = true;
					this.e(1.1f);
					Main.playFx();
					break;
				case 1: // up
					// Resume switches the music to 5 and does not touch contactsLoaded, unlike the
					// two exit buttons.
					if (pressed) {
						Main.getInstance().switchMusic(5);
						new StringBuilder("NOW MODE : ").append(
								GameUtils.retryCount);
						PauseScene.this.G();
						this.e(1.0f);
					}
					break;
				case 4: // outside
					if (pressed) {
						pressed = false;
						this.e(1.0f);
					}
					break;
				case 2: // move
					if (L > pTouchAreaLocalX
							&& 0 < pTouchAreaLocalX
							&& e() > pTouchAreaLocalY
							&& 0 < pTouchAreaLocalY) {
						pressed = true;
						this.e(1.1f);
					} else {
						pressed = false;
						this.e(1f);
					}
					break;
				}
				return true;
			}
		};
		btn1.X = 0;

		TiledSprite btn2 = new AnimatedSprite(95, 402, buttonRegion,
				Main.getInstance().engine.i) {
			boolean pressed = false;

			@Override
			public boolean a(TouchEvent pTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pTouchEvent.d()) {
				case 0: // down
					pressed = true;
					this.e(1.1f);
					Main.playFx();
					break;
				case 1: // up
					// Both exit paths clear contactsLoaded and switch to music 1 before changing
					// scene.
					if (pressed) {
						GameUtils.contactsLoaded = false;
						Main.getInstance().switchMusic(1);
						PauseScene.this.G();
						Main.getInstance().switchScene(FriendRankScene.getInstance());
						this.e(1.0f);
					}
					break;
				case 4: // outside
					if (pressed) {
						pressed = false;
						this.e(1.0f);
					}
					break;
				case 2: // move
					if (L > pTouchAreaLocalX
							&& 0 < pTouchAreaLocalX
							&& e() > pTouchAreaLocalY
							&& 0 < pTouchAreaLocalY) {
						pressed = true;
						this.e(1.1f);
					} else {
						pressed = false;
						this.e(1f);
					}
					break;
				}
				return true;
			}
		};
		btn2.X = 1;

		TiledSprite btn3 = new AnimatedSprite(95, 470, buttonRegion,
				Main.getInstance().engine.i) {
			boolean pressed = false;

			@Override
			public boolean a(TouchEvent pTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pTouchEvent.d()) {
				case 0: // down
					pressed = true;
					this.e(1.1f);
					Main.playFx();
					break;
				case 1: // up
					if (pressed) {
						GameUtils.contactsLoaded = false;
						Main.getInstance().switchMusic(1);
						this.e(1.0f);
						PauseScene.this.G();
						Main.getInstance().switchScene(GameScene.getInstance());
					}
					break;
				case 4: // outside
					if (pressed) {
						pressed = false;
						this.e(1.0f);
					}
					break;
				case 2: // move
					if (L > pTouchAreaLocalX
							&& 0 < pTouchAreaLocalX
							&& e() > pTouchAreaLocalY
							&& 0 < pTouchAreaLocalY) {
						pressed = true;
						this.e(1.1f);
					} else {
						pressed = false;
						this.e(1f);
					}
					break;
				}
				return true;
			}
		};
		btn3.X = 2;

		this.b((IEntity) btn1);
		this.b((IEntity) btn2);
		this.b((IEntity) btn3);

		this.a((ITouchArea) btn1);
		this.a((ITouchArea) btn2);
		this.a((ITouchArea) btn3);

		N = false;

		P = true;
		O = true;
		Q = true;
		
		// Stored last. A null callback is kept as given.
		callback = onMenuItemClicked;
	}

	/**
	 * The first call hands the callback to the constructor. Later calls replace it, so the most
	 * recent caller's callback is the one kept.
	 */
	public static PauseScene getInstance(ItemIdList onMenuItemClicked) {
		if (instance == null) {
			instance = new PauseScene(onMenuItemClicked);
		}else{
			instance.callback = onMenuItemClicked;
			Main.getInstance().switchMusic(4);
		}
		return instance;
	}

	/**
	 * After this, the next getInstance rebuilds the scene and loads its textures again.
	 */
	public static void reset() {
		instance = null;
	}
}
