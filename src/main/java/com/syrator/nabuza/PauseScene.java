/*
 * Shows a pause overlay made of a dimmed 480x800 rectangle, an alert image and three buttons. The
 * buttons share the pause_btn strip and differ only by tile index. Building the scene, or fetching
 * the cached instance again, calls switchMusic(4). Resume calls switchMusic(5) and back() to
 * remove the overlay. The other two buttons clear GameUtils.contactsLoaded, call switchMusic(1),
 * remove the overlay and switch to FriendRankScene or GameScene.
 */
package com.syrator.nabuza;

import org.andengine.entity.primitive.Rectangle;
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

public final class PauseScene extends Scene {
	private static PauseScene instance;
	private ItemIdList itemIds;

	private ITextureRegion alertRegion;
	private TiledTextureRegion buttonRegion;
	private Rectangle dimRect;

	private PauseScene(ItemIdList options) {
		GameUtils.setTextureFolder(false);
		BitmapTextureAtlas textureAtlas = new BitmapTextureAtlas(
				Main.getInstance().engine.mTextureManager, 512, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(textureAtlas,
				Main.getInstance(), "pause_btn.png", 1, 3);
		textureAtlas.load();
		textureAtlas = new BitmapTextureAtlas(
				Main.getInstance().engine.mTextureManager, 512, 512,
				TextureOptions.BILINEAR);
		alertRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(textureAtlas,
				Main.getInstance(), "alert_pause.png");
		textureAtlas.load();

		// The scene background is disabled further down, so only this rectangle darkens whatever
		// is drawn behind the overlay.
		dimRect = new Rectangle(0, 0, 480, 800,
				Main.getInstance().engine.mVertexBufferObjectManager);
		dimRect.i(0);
		dimRect.setAlpha(0.8f);
		Main.getInstance().switchMusic(4);

		// base scene
		this.attachChild(dimRect);

		Sprite alertSprite = new Sprite(104, 240, alertRegion,
				Main.getInstance().engine.mVertexBufferObjectManager);
		this.attachChild(alertSprite);

		// Resume uses tile 0. It follows the same pressed-flag pattern as the other buttons:
		// ACTION_MOVE keeps the flag only while the finger is strictly inside the sprite, and
		// ACTION_UP acts only if the flag is still set.
		TiledSprite resumeButton = new AnimatedSprite(95, 335, buttonRegion,
				Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;

			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					pressed = true;
					this.setScale(1.1f);
					Main.playFx();
					break;
				case TouchEvent.ACTION_UP:
					if (pressed) {
						Main.getInstance().switchMusic(5);
						new StringBuilder("NOW MODE : ").append(
								GameUtils.currentTrack);
						// back() removes this overlay from the scene it was set on, which hands
						// control back to the scene underneath.
						PauseScene.this.back();
						this.setScale(1.0f);
					}
					break;
				case TouchEvent.ACTION_OUTSIDE:
					if (pressed) {
						pressed = false;
						this.setScale(1.0f);
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if (mWidth > pTouchAreaLocalX
							&& 0 < pTouchAreaLocalX
							&& getHeight() > pTouchAreaLocalY
							&& 0 < pTouchAreaLocalY) {
						pressed = true;
						this.setScale(1.1f);
					} else {
						pressed = false;
						this.setScale(1f);
					}
					break;
				}
				return true;
			}
		};
		resumeButton.mCurrentTileIndex = 0;

		TiledSprite lobbyButton = new AnimatedSprite(95, 402, buttonRegion,
				Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;

			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					pressed = true;
					this.setScale(1.1f);
					Main.playFx();
					break;
				case TouchEvent.ACTION_UP:
					if (pressed) {
						GameUtils.contactsLoaded = false;
						Main.getInstance().switchMusic(1);
						// The overlay is detached before switchScene, so the paused scene no
						// longer carries it as a child.
						PauseScene.this.back();
						Main.getInstance().switchScene(FriendRankScene.getInstance());
						this.setScale(1.0f);
					}
					break;
				case TouchEvent.ACTION_OUTSIDE:
					if (pressed) {
						pressed = false;
						this.setScale(1.0f);
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if (mWidth > pTouchAreaLocalX
							&& 0 < pTouchAreaLocalX
							&& getHeight() > pTouchAreaLocalY
							&& 0 < pTouchAreaLocalY) {
						pressed = true;
						this.setScale(1.1f);
					} else {
						pressed = false;
						this.setScale(1f);
					}
					break;
				}
				return true;
			}
		};
		lobbyButton.mCurrentTileIndex = 1;

		// Uses tile 2 and works like the lobby button, except that it switches to GameScene.
		TiledSprite waitingRoomButton = new AnimatedSprite(95, 470, buttonRegion,
				Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;

			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					pressed = true;
					this.setScale(1.1f);
					Main.playFx();
					break;
				case TouchEvent.ACTION_UP:
					if (pressed) {
						GameUtils.contactsLoaded = false;
						Main.getInstance().switchMusic(1);
						this.setScale(1.0f);
						PauseScene.this.back();
						Main.getInstance().switchScene(GameScene.getInstance());
					}
					break;
				case TouchEvent.ACTION_OUTSIDE:
					if (pressed) {
						pressed = false;
						this.setScale(1.0f);
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if (mWidth > pTouchAreaLocalX
							&& 0 < pTouchAreaLocalX
							&& getHeight() > pTouchAreaLocalY
							&& 0 < pTouchAreaLocalY) {
						pressed = true;
						this.setScale(1.1f);
					} else {
						pressed = false;
						this.setScale(1f);
					}
					break;
				}
				return true;
			}
		};
		waitingRoomButton.mCurrentTileIndex = 2;

		this.attachChild(resumeButton);
		this.attachChild(lobbyButton);
		this.attachChild(waitingRoomButton);

		this.registerTouchArea(resumeButton);
		this.registerTouchArea(lobbyButton);
		this.registerTouchArea(waitingRoomButton);

		// The scene draws no background of its own, so the scene it is set on shows through behind
		// the dim rectangle.
		mBackgroundEnabled = false;

		// Binding on down and move keeps a touched button receiving its own move and up events.
		// Dragging off a button therefore clears its pressed flag instead of triggering it.
		mTouchAreaBindingOnActionDownEnabled = true;
		mOnAreaTouchTraversalFrontToBack = true;
		mTouchAreaBindingOnActionMoveEnabled = true;
		
		// Stored last. A null itemIds is kept as given.
		itemIds = options;
	}

	/**
	 * The first call hands the itemIds to the constructor. Later calls replace it, so the most
	 * recent caller's itemIds is the one kept.
	 */
	public static PauseScene getInstance(ItemIdList options) {
		if (instance == null) {
			instance = new PauseScene(options);
		}else{
			instance.itemIds = options;
			// Each later call repeats the constructor's switchMusic(4), so the same music change
			// happens every time the overlay is fetched.
			Main.getInstance().switchMusic(4);
		}
		return instance;
	}

	/**
	 * Dropping the instance makes the next getInstance rebuild the scene and load both textures
	 * again.
	 */
	public static void reset() {
		instance = null;
	}
}
