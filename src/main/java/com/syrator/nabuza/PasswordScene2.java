/*
 * Builds a password screen with a title, a password field and an OK button, from textures loaded
 * once by a shared instance. An OK tap with an entry locks both touch areas and runs RegistTask,
 * which logs in by phone and registers the password on a worker thread behind the indicator. On
 * "true" it hands over to PasswordScene's SettingsLoadTask and leaves the indicator up. Otherwise
 * it removes the indicator and unlocks the form without a message.
 */
package com.syrator.nabuza;

import android.graphics.Typeface;
import android.os.AsyncTask;

import com.syrator.nabuza.api.PlayerApi;
import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.custom.InputButton;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Password setting, for a new player after the nickname or a known player after phone
 * re-authentication. OK logs in by phone, registers the password and then loads the game data
 * through PasswordScene's login chain.
 */
public final class PasswordScene2 extends Scene {
	private static PasswordScene2 instance;

	private InputButton passwordField;
	private AnimatedSprite okButton;

	private PasswordScene2() {
		// Only the form texture is read with the folder flag true; the flag is reset before the
		// title and button textures load.
		GameUtils.setTextureFolder(true);
		BitmapTextureAtlas atlas = new BitmapTextureAtlas(
				Main.getInstance().engine.mTextureManager, 512, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TiledTextureRegion formRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(atlas,
				Main.getInstance(), "info_text_form_mid.png", 1, 2);
		atlas.load();
		GameUtils.setTextureFolder(false);
		atlas = new BitmapTextureAtlas(
				Main.getInstance().engine.mTextureManager, 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TiledTextureRegion titleRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(atlas,
				Main.getInstance(), "info_title.png", 1, 9);
		atlas.load();
		atlas = new BitmapTextureAtlas(
				Main.getInstance().engine.mTextureManager, 512, 64,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		TiledTextureRegion midButtonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(atlas,
				Main.getInstance(), "info_mid_btn.png", 3, 1);
		atlas.load();
		Font font = FontFactory.create(Main.getInstance().engine.fontManager,
				Main.getInstance().engine.mTextureManager, 256, 256,
				TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 24);
		font.load();

		mBackground = new Background(0.97f, 0.96f, 0.96f);

		TiledSprite titleSprite = new AnimatedSprite(0, 0, titleRegion,
				Main.getInstance().engine.mVertexBufferObjectManager);
		// Index 5 selects the sixth of the nine rows in the title sheet.
		titleSprite.mCurrentTileIndex = 5;
		this.attachChild(titleSprite);

		// The key is not pwd_set, so the dialog only takes the entry; OK sends it.
		passwordField = new InputButton(10, 85, Main.getInstance().getString(
				R.string.pwd), Main.getInstance().getString(R.string.pwd_input),
				formRegion, font, 25,
				Main.getInstance().engine.mVertexBufferObjectManager,
				Main.getInstance());
		// The field is flagged secret, unlike the nickname field, and its label reuses the
		// pwd_input text.
		passwordField.secret = true;
		Text passwordLabel = new Text(25, 15, GameUtils.defaultFont, Main.getInstance().getString(
				R.string.pwd_input), 30, Main.getInstance().engine.mVertexBufferObjectManager);
		passwordLabel.setColor(0.8f, 0.8f, 0.8f);
		passwordField.setLabel(passwordLabel);
		this.attachChild(passwordField);
		this.registerTouchArea(passwordField);

		okButton = new AnimatedSprite(369, 88, midButtonRegion,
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
						// While value is still null, the tap does nothing but restore the scale.
						if (passwordField.value == null) break;
						// Both touch areas stay unregistered while RegistTask runs; only its
						// failure branch registers them again.
						PasswordScene2.this.unregisterTouchArea(okButton);
						PasswordScene2.this.unregisterTouchArea(passwordField);
						new RegistTask().execute(true);
					}
					break;
				case TouchEvent.ACTION_OUTSIDE:
					if (pressed) {
						pressed = false;
						this.setScale(1.0f);
					}
					break;
				case TouchEvent.ACTION_MOVE:
					// The button is armed only while the finger is strictly inside its bounds,
					// because moves stay bound to it after the down.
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
		okButton.mCurrentTileIndex = 2;
		this.attachChild(okButton);
		this.registerTouchArea(okButton);

		mTouchAreaBindingOnActionDownEnabled = true;
		mOnAreaTouchTraversalFrontToBack = true;
		mTouchAreaBindingOnActionMoveEnabled = true;
	}

	/**
	 * Built lazily and shared; reset drops it, so the next call builds a fresh scene with new
	 * textures and a new field.
	 */
	static PasswordScene2 getInstance() {
		if (instance == null) {
			instance = new PasswordScene2();
		}
		return instance;
	}

	static void reset() {
		instance = null;
	}

	/**
	 * Returns the server's result: "true" when the password is registered.
	 */
	private final class RegistTask extends AsyncTask<Boolean, Integer, String> {
		protected void onPreExecute() {
			setChildScene(IndicatorScene.getInstance(), false, false, true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Boolean... params) {
			// The phone login runs first on this worker thread, so a session exists before the
			// password is registered.
			LoginFlow.login();
			return (String) PlayerApi.registPassword(passwordField.value);
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the text "true", in any letter case, counts as success. A null result from a
			// failed request falls to the failure branch.
			if ("true".equalsIgnoreCase(result)) {
				// The indicator stays until PasswordScene's DataLoadTask closes it.
				PasswordScene.getInstance(PasswordScene2.this).new SettingsLoadTask().execute(true);
			} else {
				// On failure no message is shown; the form is simply unlocked for another try.
				IndicatorScene.getInstance().back();
				registerTouchArea(passwordField);
				registerTouchArea(okButton);
			}
		}
	}
}
