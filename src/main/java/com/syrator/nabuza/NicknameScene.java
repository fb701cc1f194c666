/*
 * Builds a registration screen with a title, a nickname field and an OK button, all from textures
 * loaded once in the constructor of a shared instance. An OK tap with an entry locks both touch
 * areas and starts NicknameTask. That task runs the phone login and then the nickname registration
 * off the UI thread, behind the indicator. Success switches to PasswordScene2. Any other answer
 * restores the touch areas and shows the server's text as a toast.
 */
package com.syrator.nabuza;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syrator.nabuza.api.PlayerAuthApi;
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
 * Nickname registration of a new player. OK logs in by phone, which creates the account, registers
 * the nickname and goes on to setting the password.
 */
public final class NicknameScene extends Scene {
	private static NicknameScene instance;

	private InputButton nicknameField;
	private AnimatedSprite okButton;

	private NicknameScene() {
		// Only the form texture is read with the folder flag true; the flag goes back to false
		// before the title and button textures load.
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
		// Index 2 selects the third of the nine rows in the title sheet.
		titleSprite.mCurrentTileIndex = 2;
		this.attachChild(titleSprite);

		// The key is not name_change, so the dialog only takes the entry; OK sends it.
		nicknameField = new InputButton(10, 85, Main.getInstance().getString(
				R.string.app_name), Main.getInstance().getString(R.string.name_input),
				formRegion, font, 25,
				Main.getInstance().engine.mVertexBufferObjectManager,
				Main.getInstance());
		Text nicknameLabel = new Text(25, 15, GameUtils.defaultFont, Main.getInstance().getString(
				R.string.name_change), 30, Main.getInstance().engine.mVertexBufferObjectManager);
		nicknameLabel.setColor(0.8f, 0.8f, 0.8f);
		nicknameField.setLabel(nicknameLabel);
		this.attachChild(nicknameField);
		this.registerTouchArea(nicknameField);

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
						// With no entry, the tap only restores the scale and nothing is sent.
						if (nicknameField.value == null) break;
						// Removing both touch areas keeps a second tap from starting a parallel
						// task. NicknameTask registers them again only on failure, because success
						// leaves the scene.
						NicknameScene.this.unregisterTouchArea(okButton);
						NicknameScene.this.unregisterTouchArea(nicknameField);
						new NicknameTask().execute(true);
					}
					break;
				case TouchEvent.ACTION_OUTSIDE:
					if (pressed) {
						pressed = false;
						this.setScale(1.0f);
					}
					break;
				// Moves stay bound to this button after ACTION_DOWN, so the bounds check is done
				// here. A finger strictly inside 0..width and 0..height re-arms the button; one on
				// or past an edge disarms it, so lifting there sends nothing.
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
		// Index 2 picks the last of the three button tiles.
		okButton.mCurrentTileIndex = 2;
		this.attachChild(okButton);
		this.registerTouchArea(okButton);

		// Down binding sends a touch's later moves and ups to the area that got the down, even
		// outside it. Front-to-back traversal offers the touch to the top-most area first.
		mTouchAreaBindingOnActionDownEnabled = true;
		mOnAreaTouchTraversalFrontToBack = true;
		mTouchAreaBindingOnActionMoveEnabled = true;
	}

	/**
	 * Builds the scene on first use and returns that same scene afterwards, so the field and
	 * loaded textures are reused across visits.
	 */
	public static NicknameScene obtain(boolean flag) {
		if (instance == null) {
			instance = new NicknameScene();
		}
		return instance;
	}

	/**
	 * Returns the server's message: "OK" when the nickname is registered.
	 */
	private final class NicknameTask extends AsyncTask<Boolean, Integer, String> {
		protected void onPreExecute() {
			setChildScene(IndicatorScene.getInstance(), false, false, true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Boolean... params) {
			// The phone login runs first on this worker thread, so the account exists before a
			// nickname is registered for it.
			LoginFlow.login();
			return (String) PlayerAuthApi.registNickname(nicknameField.value);
		}

		@Override
		protected void onPostExecute(String result) {
			// The indicator is removed on every outcome, before branching.
			IndicatorScene.getInstance().back();
			if ("OK".equalsIgnoreCase(result)) {
				Main.getInstance().switchScene(PasswordScene2.getInstance());
			} else {
				registerTouchArea(nicknameField);
				registerTouchArea(okButton);
				// A null result, as from a failed request, re-enables the form without a toast.
				// Any other non-OK text is shown as the reason.
				if (result != null) Toast.makeText(Main.getInstance(), result, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
