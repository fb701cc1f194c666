package com.syrator.nabuza;

import android.graphics.Typeface;
import android.os.AsyncTask;

import com.syrator.nabuza.api.PlayerApi;
import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.custom.InputButton;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.ITouchArea;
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
		GameUtils.setTextureFolder(true);
		BitmapTextureAtlas tex_input = new BitmapTextureAtlas(
				Main.getInstance().engine.j, 512, 128,
				TextureOptions.f);
		TiledTextureRegion formRegion = BitmapTextureAtlasTextureRegionFactory.a(tex_input,
				Main.getInstance(), "info_text_form_mid.png", 1, 2);
		tex_input.f();
		GameUtils.setTextureFolder(false);
		tex_input = new BitmapTextureAtlas(
				Main.getInstance().engine.j, 512, 512,
				TextureOptions.f);
		TiledTextureRegion titleRegion = BitmapTextureAtlasTextureRegionFactory.a(tex_input,
				Main.getInstance(), "info_title.png", 1, 9);
		tex_input.f();
		tex_input = new BitmapTextureAtlas(
				Main.getInstance().engine.j, 512, 64,
				TextureOptions.f);
		TiledTextureRegion midButtonRegion = BitmapTextureAtlasTextureRegionFactory.a(tex_input,
				Main.getInstance(), "info_mid_btn.png", 3, 1);
		tex_input.f();
		Font font = FontFactory.a(Main.getInstance().engine.fontManager,
				Main.getInstance().engine.j, 256, 256,
				TextureOptions.b, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 24);
		font.b();

		M = new Background(0.97f, 0.96f, 0.96f);

		TiledSprite titleSprite = new AnimatedSprite(0, 0, titleRegion,
				Main.getInstance().engine.i);
		titleSprite.X = 5;
		this.b((IEntity) titleSprite);

		// The key is not pwd_set, so the dialog only takes the entry; OK sends it.
		passwordField = new InputButton(10, 85, Main.getInstance().getString(
				R.string.pwd), Main.getInstance().getString(R.string.pwd_input),
				formRegion, font, 25,
				Main.getInstance().engine.i,
				Main.getInstance());
		passwordField.secret = true;
		Text passwordLabel = new Text(25, 15, GameUtils.defaultFont, Main.getInstance().getString(
				R.string.pwd_input), 30, Main.getInstance().engine.i);
		passwordLabel.a(0.8f, 0.8f, 0.8f);
		passwordField.setLabel(passwordLabel);
		this.b((IEntity) passwordField);
		this.a((ITouchArea) passwordField);

		okButton = new AnimatedSprite(369, 88, midButtonRegion,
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
						this.e(1.0f);
						if (passwordField.value == null) break;
						PasswordScene2.this.b((ITouchArea) okButton);
						PasswordScene2.this.b((ITouchArea) passwordField);
						new RegistTask().execute(true);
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
						this.e(1.0f);
					}
					break;
				}
				return true;
			}
		};
		okButton.X = 2;
		this.b((IEntity) okButton);
		this.a((ITouchArea) okButton);

		P = true;
		O = true;
		Q = true;
	}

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
			a(IndicatorScene.getInstance(), false, false, true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Boolean... params) {
			LoginFlow.login();
			return (String) PlayerApi.registPassword(passwordField.value);
		}

		@Override
		protected void onPostExecute(String result) {
			if ("true".equalsIgnoreCase(result)) {
				// The indicator stays until PasswordScene's DataLoadTask closes it.
				PasswordScene.getInstance(PasswordScene2.this).new SettingsLoadTask().execute(true);
			} else {
				IndicatorScene.getInstance().G();
				a((ITouchArea) passwordField);
				a((ITouchArea) okButton);
			}
		}
	}
}
