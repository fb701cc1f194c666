/*
 * Builds a single settings screen on the AndEngine scene graph. It loads its own textures,
 * attaches the shared jewel and gold buttons, and lays out exit, help, account and mail controls
 * plus four on/off switches backed by boolean preferences. getInstance creates the scene once; on
 * later calls it reattaches the shared buttons, because another scene may have taken them, and
 * reset drops the instance so the next call rebuilds everything. The music, sound and vibration
 * switches change their preference and tile at once on touch-down. The notification switch changes
 * its preference, then a background task reports it to the server behind a modal indicator and
 * either updates the tile or reverts the preference.
 */
package com.syrator.nabuza.invitation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.syrator.nabuza.GameScene;
import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.HelpDialog;
import com.syrator.nabuza.InfoScene;
import com.syrator.nabuza.FriendRankScene;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.R;
import com.syrator.nabuza.api.ReservedK;
import com.syrator.nabuza.api.ServerClient;
import com.syrator.nabuza.custom.BackgroundBoard;
import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;
import com.syrator.nabuza.dialog.ReviewAlertScene;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;

public final class SettingsScene extends Scene {

	// Sends the notification setting to the server and updates the switch on success.
	private final class SettingsSyncTask extends AsyncTask<Boolean, Void, Integer> {
		@Override
		protected final Integer doInBackground(Boolean... params) {
			new ReservedK();
			// This reads the preference that the touch handler has just flipped, so val is the new
			// value. The "set" parameter sends "0" when val is true and "1" when it is false.
			boolean val = GameUtils.getBoolPref("SET_NOTI");
			ServerClient client = new ServerClient();
			client.addParam("token", GameUtils.authToken);
			client.addParam("set", val ? "0" : "1");
			// The reply is cast to String, so a getRequest result of any other type would throw
			// here instead of taking the revert path.
			String response = (String) client.getRequest("/players/set_notifications/", 134);
			// The tile follows the preference only after an "OK" reply in any letter case; a null
			// or other reply leaves the tile as it was and flips the preference back.
			if(response != null && response.equalsIgnoreCase("OK")) {
				notificationSwitch.mCurrentTileIndex = GameUtils.getBoolPref("SET_NOTI") ? 0 : 1;
			} else {
				GameUtils.putBooleanPref("SET_NOTI", !val);
			}
			// The result is always 0, and onPostExecute does not read it.
			return 0;
		}

		@Override
		protected final void onProgressUpdate(Void... params) {
		}

		@Override
		protected final void onPostExecute(final Integer result) {
			// Pops the indicator scene that onPreExecute attached, so touches reach the settings
			// controls again.
			IndicatorScene.getInstance().back();
			syncing = false;
		}

		@Override
		protected final void onCancelled() {
			// A cancelled task runs this instead of onPostExecute, so only the flag is cleared and
			// the indicator is not popped here.
			syncing = false;
		}

		@Override
		protected final void onPreExecute() {
			syncing = true;
			// The last argument makes the child scene modal for touch, so the switches and buttons
			// underneath get no touches while the request runs.
			SettingsScene.this.setChildScene(IndicatorScene.getInstance(), false, false, true);
			super.onPreExecute();
		}
	}

	/**
	 * Kept as a field, unlike the other switches, so SettingsSyncTask can set its tile after the
	 * server replies.
	 */
	private AnimatedSprite notificationSwitch; 
	/**
	 * One column by two rows gives tiles 0 and 1, and all four switches share this region.
	 */
	private TiledTextureRegion switchRegion;

	private ITextureRegion backgroundRegion;
	private ITextureRegion exitButtonRegion;
	private ITextureRegion helpButtonRegion;
	private ITextureRegion emailRegion;
	private ITextureRegion idButtonRegion;

	private static SettingsScene instance;
	/**
	 * True from onPreExecute until onPostExecute or onCancelled.
	 */
	private boolean syncing = false;

	private SettingsScene() {
		// The first three assets load while this is true and the rest load after it is set false,
		// so each asset must stay on its side of the switch.
		GameUtils.setTextureFolder(true);
		
		BitmapTextureAtlas exitButtonAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 64, TextureOptions.BILINEAR);
		exitButtonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(exitButtonAtlas, Main.getInstance(), "exit_btn.png");
		exitButtonAtlas.load();
		
		BitmapTextureAtlas emailAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 32, TextureOptions.BILINEAR);
		emailRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(emailAtlas, Main.getInstance(), "syrator_email.png");
		emailAtlas.load();
		
		BitmapTextureAtlas switchAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		switchRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(switchAtlas, Main.getInstance(), "set_switch.png", 1, 2);
		switchAtlas.load();		

		GameUtils.setTextureFolder(false);

		BitmapTextureAtlas backgroundAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR);
		backgroundRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundAtlas, Main.getInstance(), "set_bg.png");
		backgroundAtlas.load();
		
		BitmapTextureAtlas idButtonAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 128, TextureOptions.BILINEAR);
		idButtonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(idButtonAtlas, Main.getInstance(), "id_mng_btn.png");
		idButtonAtlas.load();
		
		BitmapTextureAtlas helpButtonAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 128, TextureOptions.BILINEAR);
		helpButtonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(helpButtonAtlas, Main.getInstance(), "help.png");
		helpButtonAtlas.load();

		mBackground = new SpriteBackground(BackgroundBoard.getInstance().sprite);

		Sprite backgroundSprite = new Sprite(21, 90, backgroundRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		attachChild(backgroundSprite);

		// The jewel and gold sprites are shared single instances, and an AndEngine entity may have
		// only one parent. detachSelf removes a sprite from any earlier scene before attachChild.
		JewelButton.getInstance().sprite.detachSelf();
		attachChild(JewelButton.getInstance().sprite);
		registerTouchArea(JewelButton.getInstance().sprite);

		GoldButton.getInstance().sprite.detachSelf();
		attachChild(GoldButton.getInstance().sprite);
		registerTouchArea(GoldButton.getInstance().sprite);	

		// The exit, help and account buttons share one press pattern. Touch-down enlarges the
		// sprite to 1.1 and plays a sound, touch-up acts only while still pressed, and a move
		// outside the sprite cancels the press.
		final Sprite exit = new Sprite(430, 67, exitButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;
			@Override
			public final boolean onAreaTouched(TouchEvent event, float x, float y) {
				switch (event.getAction()) {
				case TouchEvent.ACTION_DOWN:
					pressed = true;
					setScale(1.1f);
					Main.playFx();
					break;
				case TouchEvent.ACTION_UP:
					if(pressed) {
						setScale(1f);
						// Paired with getInstance, which sets this flag to true.
						GameUtils.settingsOpen = false;
						// lastSceneName must not be null here. "TestScene" returns to the friend
						// ranking, anything else to the game scene.
						if (GameUtils.lastSceneName.equals("TestScene"))
							Main.getInstance().switchScene(FriendRankScene.getInstance());
						else
							Main.getInstance().switchScene(GameScene.getInstance());
					}
					break;
				case TouchEvent.ACTION_MOVE:
					// x and y are local to the sprite, and the checks are strict, so the edges
					// count as outside. For example, with a width of 64, a move to x = 64 cancels
					// the press.
					if(mWidth > x && 0 < x && getHeight() > y && 0 < y) {
						pressed = true;
						setScale(1.1f);
					} else {
						pressed = false;
						setScale(1f);
					}
					break;
				case TouchEvent.ACTION_OUTSIDE:
					if(pressed) {
						pressed = false;
						setScale(1f);
					}
					break;
				}
				return true;
			}
		};
		attachChild(exit);
		registerTouchArea(exit);

		final Sprite help = new Sprite(0, 680, helpButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;
			@Override
			public final boolean onAreaTouched(TouchEvent event, float x, float y) {
				switch (event.getAction()) {
				case TouchEvent.ACTION_DOWN:
					pressed = true;
					setScale(1.1f);
					Main.playFx();
					break;
				case TouchEvent.ACTION_UP:
					if(pressed) {
						setScale(1f);
						// Only getInstance is called and its return value is not used; whatever
						// the dialog shows happens inside that call.
						HelpDialog.getInstance();
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if(mWidth > x && 0 < x && getHeight() > y && 0 < y) {
						pressed = true;
						setScale(1.1f);
					} else {
						pressed = false;
						setScale(1f);
					}
					break;
				case TouchEvent.ACTION_OUTSIDE:
					if(pressed) {
						pressed = false;
						setScale(1f);
					}
					break;
				}
				return true;
			}
		};
		attachChild(help);
		registerTouchArea(help);
		
		final Sprite accountManage = new Sprite(224, 680, idButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;
			@Override
			public final boolean onAreaTouched(TouchEvent event, float x, float y) {
				switch (event.getAction()) {
				case TouchEvent.ACTION_DOWN:
					pressed = true;
					setScale(1.1f);
					Main.playFx();
					break;
				case TouchEvent.ACTION_UP:
					if(pressed) {
						setScale(1f);
						// Leaves settings for InfoScene without clearing GameUtils.settingsOpen,
						// which only the exit button clears.
						Main.getInstance().switchScene(InfoScene.getInstance());
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if(mWidth > x && 0 < x && getHeight() > y && 0 < y) {
						pressed = true;
						setScale(1.1f);
					} else {
						pressed = false;
						setScale(1f);
					}
					break;
				case TouchEvent.ACTION_OUTSIDE:
					if(pressed) {
						pressed = false;
						setScale(1f);
					}
					break;
				}
				return true;
			}
		};
		attachChild(accountManage);
		registerTouchArea(accountManage);

		// Switch tile 0 shows "on", tile 1 shows "off".
		TiledSprite musicSwitch = new AnimatedSprite(300, 190, switchRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;
			@Override
			public final boolean onAreaTouched(TouchEvent event, float x, float y) {
				switch (event.getAction()) {
				// Acts on touch-down only; any other action is just consumed. The sound plays
				// before the preference changes, so it plays in both directions.
				case TouchEvent.ACTION_DOWN:
					pressed = true;
					Main.playFx();
					if (GameUtils.getBoolPref("SET_MUSIC")) {
						GameUtils.putBooleanPref("SET_MUSIC", false);
						Main.getInstance().switchMusic(4);
						mCurrentTileIndex = 1;
					} else {
						GameUtils.putBooleanPref("SET_MUSIC", true);
						mCurrentTileIndex = 0;
						Main.getInstance().switchMusic(1);
					}
					break;
				}
				return true;
			}
		};		
		// The starting tile follows the stored preference: true gives tile 0 and false gives tile
		// 1.
		musicSwitch.mCurrentTileIndex = GameUtils.getBoolPref("SET_MUSIC") ? 0  : 1;
		attachChild(musicSwitch);
		registerTouchArea(musicSwitch);

		TiledSprite soundSwitch = new AnimatedSprite(300, 250, switchRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;
			@Override
			public final boolean onAreaTouched(TouchEvent event, float x, float y) {
				switch (event.getAction()) {
				case TouchEvent.ACTION_DOWN:
					pressed = true;
					if (GameUtils.getBoolPref("SET_FX")) {
						GameUtils.putBooleanPref("SET_FX", false);
						mCurrentTileIndex = 1;
					} else {
						GameUtils.putBooleanPref("SET_FX", true);
						mCurrentTileIndex = 0;
						// The sound is played only on the turning-on path, after the preference is
						// already true.
						Main.playFx();
					}
					break;
				}
				return true;
			}
		};		
		soundSwitch.mCurrentTileIndex = GameUtils.getBoolPref("SET_FX") ? 0  : 1;
		attachChild(soundSwitch);
		registerTouchArea(soundSwitch);

		TiledSprite vibrationSwitch = new AnimatedSprite(300, 310, switchRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;
			@Override
			public final boolean onAreaTouched(TouchEvent event, float x, float y) {
				switch (event.getAction()) {
				case TouchEvent.ACTION_DOWN:
					pressed = true;
					Main.playFx();
					if (GameUtils.getBoolPref("VIBRATE")) {
						GameUtils.putBooleanPref("VIBRATE", false);
						mCurrentTileIndex = 1;
					} else {
						GameUtils.putBooleanPref("VIBRATE", true);
						mCurrentTileIndex = 0;
					}
					break;
				}
				return true;
			}
		};		
		vibrationSwitch.mCurrentTileIndex = GameUtils.getBoolPref("VIBRATE") ? 0  : 1;
		attachChild(vibrationSwitch);
		registerTouchArea(vibrationSwitch);

		notificationSwitch = new AnimatedSprite(300, 370, switchRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;
			@Override
			public final boolean onAreaTouched(TouchEvent event, float x, float y) {
				switch (event.getAction()) {
				case TouchEvent.ACTION_DOWN:
					pressed = true;
					Main.playFx();
					// Only the preference flips here; the tile waits for SettingsSyncTask. For
					// example, with the preference true, a tap writes false and the server
					// receives "1"; an OK reply then sets the tile to 1, and any other reply
					// writes true back.
					boolean set = GameUtils.getBoolPref("SET_NOTI");
					if (set) {
						GameUtils.putBooleanPref("SET_NOTI", false);
					} else {
						GameUtils.putBooleanPref("SET_NOTI", true);
					}
					// A new task starts on every touch-down.
					new SettingsSyncTask().execute(true);
					break;
				}
				return true;
			}
		};		
		// Same mapping as the other switches: false gives tile 1 and true gives tile 0.
		notificationSwitch.mCurrentTileIndex = !GameUtils.getBoolPref("SET_NOTI") ? 1 : 0;
		attachChild(notificationSwitch);
		registerTouchArea(notificationSwitch);
		
		final Sprite emailButton = new Sprite(143, 608, emailRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			@Override
			public final boolean onAreaTouched(TouchEvent event, float x, float y) {
				switch (event.getAction()) {
				case TouchEvent.ACTION_DOWN:
					// Acts at once on touch-down, with no pressed state or scaling, and attaches
					// the alert as a touch-modal child scene that also receives this scene.
					SettingsScene.this.setChildScene(ReviewAlertScene.show(5, instance), false, false, true);
					Main.playFx();
					break;
				}
				return true;
			}
		};
		attachChild(emailButton);
		registerTouchArea(emailButton);
		
		// The capacity argument caps the glyph count, and AndEngine Text throws if its text is
		// longer. It is 40 here, 20 for the version line (label, space and version together) and
		// 100 for the App ID line.
		final Text gameNameText = new Text(41, 537, GameUtils.defaultFont, Main.getInstance().getString(R.string.gamename), 40, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		gameNameText.setScale(0.95f);
		gameNameText.setColor(0, 0, 0);
		attachChild(gameNameText);
		
		final Text companyText = new Text(41, 560, GameUtils.defaultFont, Main.getInstance().getString(R.string.company), 40, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		companyText.setScale(0.95f);
		companyText.setColor(0, 0, 0);
		attachChild(companyText);
		
		final Text versionText = new Text(41, 583, GameUtils.defaultFont, Main.getInstance().getString(R.string.verinfo) + " " + GameUtils.getAppVersion(), 20, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		versionText.setScale(0.95f);
		versionText.setColor(0, 0, 0);
		attachChild(versionText);
		
		// Shows the stored UUID preference, which is read separately from GameUtils.playerUuid
		// used in the feedback mail.
		final Text appIdText = new Text(35, 629, GameUtils.defaultFont, "App ID : " +  GameUtils.getPref("UUID"), 100, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		appIdText.setScale(0.90f);
		appIdText.setColor(0, 0, 0);
		attachChild(appIdText);
		
		final Text customerText = new Text(41, 606, GameUtils.defaultFont, Main.getInstance().getString(R.string.customer), 40, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		customerText.setScale(0.95f);
		customerText.setColor(0, 0, 0);
		attachChild(customerText);
		
		// With binding on touch-down, later move and up events go to the area that got the down
		// even when they leave it, which is why the buttons check bounds on move. Front-to-back
		// traversal lets the topmost area take a touch first.
		this.mTouchAreaBindingOnActionDownEnabled = true;
		this.mOnAreaTouchTraversalFrontToBack = true;
		this.mTouchAreaBindingOnActionMoveEnabled = true;
	}

	public static SettingsScene getInstance() {
		// Set before the null check, so it is true whether the instance is new or reused.
		GameUtils.settingsOpen = true;
		if (instance == null)
			instance = new SettingsScene();
		else {
			JewelButton.getInstance().sprite.detachSelf();
			instance.attachChild(JewelButton.getInstance().sprite);
			// Unregistering before registering keeps repeated calls from listing the same sprite
			// twice as a touch area.
			instance.unregisterTouchArea(JewelButton.getInstance().sprite);
			instance.registerTouchArea(JewelButton.getInstance().sprite);
			GoldButton.getInstance().sprite.detachSelf();
			instance.attachChild(GoldButton.getInstance().sprite);
			instance.unregisterTouchArea(GoldButton.getInstance().sprite);
			instance.registerTouchArea(GoldButton.getInstance().sprite);
		}

		return instance;
	}

	public static void reset() {
		// The next getInstance call builds a new scene and loads all its textures again.
		SettingsScene.instance = null;
	}
		
	public static void sendFeedbackMail() {
		// The player UUID goes after a "+" in the recipient's local part, e.g. UUID 42 gives
		// "feedback+42" before the domain. ACTION_SENDTO with a mailto URI offers only apps that
		// handle mailto; with none installed, nothing opens.
		Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback+" + GameUtils.playerUuid +"@mail.example"));
		// The subject comes from a string resource; no body is set.
		email.putExtra(Intent.EXTRA_SUBJECT, Main.getInstance().getString(R.string.mail_subject));
		try {
			Main.getInstance().startActivity(email);
		} catch (ActivityNotFoundException e) {
			// Only ActivityNotFoundException is caught; the stack trace is printed and the method
			// returns without telling the player.
			e.printStackTrace();
		}
	}
}
