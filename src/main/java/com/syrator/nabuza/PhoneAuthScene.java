/*
 * Builds the phone-authentication screen: a title, the device's number prefixed with "+", and a
 * button that runs AuthTask on each release. The shared instance carries a mode set by
 * getInstance, and AuthTask reads it on its worker thread to decide whether to ask the server if
 * the number is registered. The result either goes to the password login, shows a failure alert,
 * or leaves the indicator up while a one-minute timeout waits for the SMS.
 */
package com.syrator.nabuza;

import android.os.AsyncTask;

import com.syrator.nabuza.api.PlayerAuthApi;
import com.syrator.nabuza.api.ServerClient;
import com.syrator.nabuza.custom.IndicatorScene;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Phone authentication: shows the own number, and its button runs AuthTask. In mode 0 a registered
 * number goes to the password login; a new number, or any number in mode 2 (re-authentication),
 * gets an auth SMS, which custom.SMSReceiver answers.
 */
public final class PhoneAuthScene extends Scene {
	private static PhoneAuthScene instance;
	/**
	 * 0 allows the registered-number check; any other value skips it and always requests an auth
	 * number.
	 */
	private int mode;

	private PhoneAuthScene() {
		GameUtils.setTextureFolder(false);
		BitmapTextureAtlas atlas = new BitmapTextureAtlas(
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

		mBackground = new Background(0.97f, 0.96f, 0.96f);

		TiledSprite titleSprite = new AnimatedSprite(0, 0, titleRegion,
				Main.getInstance().engine.mVertexBufferObjectManager);
		titleSprite.mCurrentTileIndex = 0;
		this.attachChild(titleSprite);

		// The number is read once, when the scene is built, so a later change to myPhoneNumber
		// appears only after clearInstance forces a rebuild.
		this.attachChild(new Text(25, 105, GameUtils.defaultFont, "+" + GameUtils.myPhoneNumber,
				30, Main.getInstance().engine.mVertexBufferObjectManager));

		AnimatedSprite authButton = new AnimatedSprite(369, 88, midButtonRegion,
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
						new AuthTask().execute(true);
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
		authButton.mCurrentTileIndex = 2;
		this.attachChild(authButton);
		this.registerTouchArea(authButton);

		mTouchAreaBindingOnActionDownEnabled = true;
		mOnAreaTouchTraversalFrontToBack = true;
		mTouchAreaBindingOnActionMoveEnabled = true;
	}

	/**
	 * Reuse overwrites the mode, so AuthTask follows the most recent caller.
	 */
	public static PhoneAuthScene getInstance(int mode) {
		if (instance == null) {
			instance = new PhoneAuthScene();
		}
		instance.mode = mode;
		return instance;
	}

	/**
	 * Dropping the instance makes the next getInstance rebuild the textures and reread the phone
	 * number.
	 */
	static void clearInstance() {
		instance = null;
	}

	/**
	 * Returns the auth number the server sent by SMS, or null when the number is registered and
	 * goes to the password login instead.
	 */
	final class AuthTask extends AsyncTask<Boolean, Integer, String> {
		/**
		 * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground returns.
		 */
		private boolean registered = false;

		protected void onPreExecute() {
			setChildScene(IndicatorScene.getInstance(), false, false, true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Boolean... params) {
			// The && short-circuits, so outside mode 0 the server is never asked and registered
			// stays false.
			registered = mode == 0 && "true".equalsIgnoreCase(
					(String) PlayerAuthApi.checkRegisteredPhone(GameUtils.myPhoneNumber));
			if (registered) return null;
			ServerClient client = new ServerClient();
			client.addParam("token", GameUtils.authToken);
			client.addParam("phone_number", GameUtils.myPhoneNumber);
			// Sends the current token and the number; the server's string answer, or null on
			// failure, becomes authNumber.
			return (String) client.getRequest("/players/auth_number/", 129);
		}

		@Override
		protected void onPostExecute(String authNumber) {
			if (registered) {
				IndicatorScene.getInstance().back();
				Main.getInstance().switchScene(PasswordScene.getInstance(PhoneAuthScene.this));
			} else if (authNumber == null || authNumber.equalsIgnoreCase("false")) {
				IndicatorScene.getInstance().back();
				// After a network failure ServerClient has already shown alert 16.
				if (!GameUtils.serverFailed) setChildScene(InfoAlertScene.getInstance(11), false, false, true);
			} else {
				// The SMS receiver cancels this timeout; without the SMS, msg 106 shows alert 15.
				Main.getInstance().handler.sendEmptyMessageDelayed(106, 60000);
			}
		}
	}
}
