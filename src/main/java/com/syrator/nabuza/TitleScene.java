/*
 * Builds the title screen for each new instance. It resets the session's player data, loads fonts,
 * records the installation id, attaches the shared splash art and adds the start button. A start
 * tap checks the stored TOKEN preference and opens either the password lock or phone
 * authentication in mode 0. touchReady turns true only at the end of the constructor.
 */
package com.syrator.nabuza;

import com.syrator.nabuza.custom.InstallationId;
import com.syrator.nabuza.custom.SplashScene;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Title screen: the title background and a start button. A device that holds a login goes to the
 * password lock, any other to the phone authentication.
 */
public final class TitleScene extends Scene {
	private static TitleScene instance;
	public static boolean touchReady = false;

	private TitleScene() {
		// A start after a logout finds saveData cleared; the preloaded bars read it.
		GameUtils.saveData = new Player();
		GameUtils.loadFonts();
		// The id is written to the UUID preference on every build and then read back, so
		// playerUuid comes from the stored value.
		GameUtils.putStringPref("UUID", InstallationId.getInstallationId(Main.getInstance(), false));
		GameUtils.playerUuid = GameUtils.getPref("UUID");
		// The splash is created once and shared; its root is attached to each newly built title
		// scene.
		if (SplashScene.instance == null) SplashScene.instance = new SplashScene();
		this.attachChild(SplashScene.instance.root);

		GameUtils.setTextureFolder(false);
		BitmapTextureAtlas startAtlas = new BitmapTextureAtlas(
				Main.getInstance().engine.mTextureManager, 512, 512,
				TextureOptions.BILINEAR);
		TiledTextureRegion startRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(startAtlas,
				Main.getInstance(), "start_btn.png", 1, 6);
		startAtlas.load();

		AnimatedSprite startButton = new AnimatedSprite(-16, 700, startRegion,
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
						this.setScale(1.0f);
						// The check only tests that TOKEN exists. The token is copied into memory
						// before PasswordScene is built, so the next requests can use it.
						if (GameUtils.getPref("TOKEN") != null) {
							GameUtils.authToken = GameUtils.getPref("TOKEN");
							Main.getInstance().switchScene(PasswordScene.getInstance(TitleScene.this));
						} else {
							// Mode 0 lets AuthTask send a registered number to the password login.
							Main.getInstance().switchScene(PhoneAuthScene.getInstance(0));
						}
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
						this.setScale(1.0f);
					}
					break;
				}
				return true;
			}
		};
		this.attachChild(startButton);
		this.registerTouchArea(startButton);

		mTouchAreaBindingOnActionDownEnabled = true;
		mOnAreaTouchTraversalFrontToBack = true;
		mTouchAreaBindingOnActionMoveEnabled = true;

		GameUtils.menuVisible = true;
		Main.getInstance().switchMusic(1);
		touchReady = true;
	}

	public static TitleScene getInstance() {
		if (instance == null) {
			instance = new TitleScene();
		}
		return instance;
	}

	/**
	 * Clearing the instance makes the next getInstance build a fresh title scene, which again
	 * replaces saveData.
	 */
	static void clearInstance() {
		instance = null;
	}
}
