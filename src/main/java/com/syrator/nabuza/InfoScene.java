/*
 * Builds the account-info settings scene as a lazily created singleton. The constructor loads
 * every texture atlas and a bold font, then lays out a title, a form image, and back, logout and
 * link buttons. It also adds the nickname and password input rows and the phone number text. All
 * three buttons share one touch pattern. A press arms a flag, movement outside the bounds disarms
 * it, and the action runs on release only if the flag is still set. clearInstance discards the
 * scene, so the next getInstance rebuilds it and reloads all assets.
 */
package com.syrator.nabuza;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.Toast;

import com.syrator.nabuza.custom.InputButton;
import com.syrator.nabuza.dialog.ConfirmScene;
import com.syrator.nabuza.invitation.SettingsScene;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public final class InfoScene extends Scene {
	private static InfoScene instance;
	private TiledTextureRegion arrowRegion;
	private TiledTextureRegion titleRegion;
	private ITextureRegion formRegion;
	private TiledTextureRegion buttonRegion;
	private TiledTextureRegion okButtonRegion;
	private TiledTextureRegion linkRegion;
	private Font font;
	
	private InfoScene() {
		// The folder flag is true only while the arrow atlas loads and is switched back to false
		// before the rest, so this order matters.
		GameUtils.setTextureFolder(true);
		BitmapTextureAtlas textureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// One column by two rows gives two arrow tiles, which both input rows share.
		this.arrowRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(textureAtlas, Main.getInstance(), "info_text_form_4_arrow.png", 1,2);
		textureAtlas.load();

		GameUtils.setTextureFolder(false);
		textureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Nine stacked title frames; tile 1 below selects the second one.
		this.titleRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(textureAtlas, Main.getInstance(), "info_title.png", 1,9);
		textureAtlas.load();
		
		textureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 256, TextureOptions.BILINEAR);
		this.formRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(textureAtlas, Main.getInstance(), "info_text_form_4.png");
		textureAtlas.load();

		textureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Two by two gives four tiles; the back button shows tile 0.
		this.buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(textureAtlas, Main.getInstance(), "info_btn.png", 2,2);
		textureAtlas.load();

		textureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Six frames in one column; the logout button uses 2 at rest and 3 while pressed.
		this.okButtonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(textureAtlas, Main.getInstance(), "info_ok_btn.png", 1,6);
		textureAtlas.load();

		textureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Four frames; the link button also uses 2 at rest and 3 while pressed.
		this.linkRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(textureAtlas, Main.getInstance(), "text_link.png", 1,4);
		textureAtlas.load();


		this.font = FontFactory.create(Main.getInstance().engine.fontManager, Main.getInstance().engine.mTextureManager, 256,256, TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 24);
		this.font.load();
		
		// Light grey-pink, with components in the 0 to 1 range.
		mBackground = new Background(0.94f, 0.92f, 0.92f);
		
		final TiledSprite titleSprite = new AnimatedSprite(0, 0, this.titleRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		titleSprite.mCurrentTileIndex = 1;
		attachChild(titleSprite);
		
		final Sprite formSprite = new Sprite(0, 65, this.formRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		attachChild(formSprite);
		
		
		//----------------------------------------------------------------------------------------------------------------------------
		
		final TiledSprite backButton = new AnimatedSprite(0, 0, this.buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			
			// True only while the current gesture started on this button and is still inside it.
			boolean pressed = false;
			@Override 
			public final boolean onAreaTouched(TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					pressed = true;
					setScale(1.1f);
					Main.playFx();
					break;
				case TouchEvent.ACTION_UP:
					if (pressed) {
						setScale(1f);
						// Fires only if the finger is still inside on release.
						Main.getInstance().switchScene(SettingsScene.getInstance());
					}
					break;
				case TouchEvent.ACTION_MOVE:
					// The bounds are strict: on a 100-wide button a local x of 100 or 0 counts as
					// outside. Moving back inside re-arms the press, so releasing after re-entry
					// still fires.
					if (!(mWidth > pTouchAreaLocalX && 0 < pTouchAreaLocalX && getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY)) {
						pressed = false;
						setScale(1f);
					} else {
						setScale(1.1f);
						pressed = true;
					}
					break;
				case TouchEvent.ACTION_OUTSIDE:
					if (pressed) {
						pressed = false;
						setScale(1f);
					}
					break;
			}

				// Returns true for every action, so the event never reaches areas behind this
				// button.
				return true;
			}
		};
		backButton.mCurrentTileIndex = 0;
		attachChild(backButton);
		registerTouchArea(backButton);

		
		//----------------------------------------------------------------------------------------------------------------------------

		final TiledSprite logoutButton = new AnimatedSprite(0, 258, this.okButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			
			boolean pressed = false;
			@Override 
			public final boolean onAreaTouched(TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					pressed = true;
					mCurrentTileIndex = 3;
					Main.playFx();
					break;
				case TouchEvent.ACTION_UP:
					if (pressed) {
						mCurrentTileIndex = 2;
						// Logout is refused unless GameUtils.passwordSet is set; the toast goes
						// through runOnUiThread so it runs on the UI thread whichever thread
						// delivers the touch.
						if(!GameUtils.passwordSet)
						{
							Main.getInstance().runOnUiThread(new Runnable() {
							    public void run() {
							       Toast.makeText(Main.getInstance(), Main.getInstance().getString(com.syrator.nabuza.R.string.check_pwd), Toast.LENGTH_SHORT).show();
							}});
							return true;
						}
						
						// The order matters: the logout flag is saved first, then stored
						// credentials and their static copies are nulled, then resetAll runs. Only
						// after that is the login activity started.
						GameUtils.putBooleanPref("LOG_OUT", true);
						
						//Auth clear
						GameUtils.putStringPref("UUID", null);
						GameUtils.playerUuid = null;
						GameUtils.putStringPref("TOKEN", null);
						GameUtils.authToken = null;
						GameUtils.putStringPref("MY_PHONE_NUMBER", null);
						
						GameUtils.resetAll();
						
						//새로운 액티비티를 만들어서 로그인페이지로 이동
						Intent i = new Intent(Main.getInstance(), MainActivity.class);
						Main.getInstance().startActivity(i);
						// Finishing Main stops Back from returning to the logged-out game.
						Main.getInstance().finish(); 
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if (!(mWidth > pTouchAreaLocalX && 0 < pTouchAreaLocalX && getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY)) {
						pressed = false;
						mCurrentTileIndex = 2;
					} else {
						mCurrentTileIndex = 3;
						pressed = true;
					}
					break;
				case TouchEvent.ACTION_OUTSIDE:
					if (pressed) {
						pressed = false;
						mCurrentTileIndex = 2;
					}
					break;
			}

				return true;
			}
		};
		logoutButton.mCurrentTileIndex = 2;
		attachChild(logoutButton);
		registerTouchArea(logoutButton);

		//----------------------------------------------------------------------------------------------------------------------------

		final TiledSprite linkButton = new AnimatedSprite(0, 747, this.linkRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			
			boolean pressed = false;
			@Override 
			public final boolean onAreaTouched(TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_DOWN:
					pressed = true;
					mCurrentTileIndex = 3;
					Main.playFx();
					break;
				case TouchEvent.ACTION_UP:
					if (pressed) {
						mCurrentTileIndex = 2;
						// In AndEngine the last three flags are modal draw, update and touch, so
						// only touch is modal and this scene stops taking touches while the dialog
						// is up.
						InfoScene.this.setChildScene(ConfirmScene.show(60, instance, "", 0), false, false, true);
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if (!(mWidth > pTouchAreaLocalX && 0 < pTouchAreaLocalX && getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY)) {
						pressed = false;
						mCurrentTileIndex = 2;
					} else {
						mCurrentTileIndex = 3;
						pressed = true;
					}
					break;
				case TouchEvent.ACTION_OUTSIDE:
					if (pressed) {
						pressed = false;
						mCurrentTileIndex = 2;
					}
					break;
			}

				return true;
			}
		};
		linkButton.mCurrentTileIndex = 2;
		attachChild(linkButton);
		registerTouchArea(linkButton);

		final InputButton nameInput = new InputButton(0, 127, 
				Main.getInstance().getString(R.string.name_change),
				Main.getInstance().getString(R.string.name_input),
				arrowRegion, 
				font,
				16,
				Main.getInstance().engine.mVertexBufferObjectManager,
				Main.getInstance());
		nameInput.secret = false;
		// Needs GameUtils.saveData.user to be loaded, or this line throws.
		nameInput.setValue(GameUtils.saveData.user.nickname);
		
		// alignRight has to be set before alignToRight is called.
		nameInput.alignRight = true;
		nameInput.alignToRight();
		
		final InputButton pwdInput = new InputButton(0, 185, 
				Main.getInstance().getString(R.string.pwd_set), 
				Main.getInstance().getString(R.string.pwd_input), 
				arrowRegion, 
				font, 
				16, 
				Main.getInstance().engine.mVertexBufferObjectManager,
				Main.getInstance());
		pwdInput.secret = true;
		pwdInput.setColor(0, 0, 0);
		final Text pwdStatusText = new Text(360, 18, GameUtils.defaultFont, Main.getInstance().getString(R.string.blank), Main.getInstance().engine.mVertexBufferObjectManager);
		// With passwordSet the status reads the "set" text in a tan colour; otherwise it keeps the
		// blank text in black.
		if(GameUtils.passwordSet)
		{
			pwdStatusText.setText(Main.getInstance().getString(R.string.seted));
			pwdStatusText.setColor(0.73f,0.66f,0.60f);
		}else
		{
			pwdStatusText.setColor(0,0,0);
		}
		pwdStatusText.setScale(1);
		// Right-aligns the label at x = 400; a text 80 wide starts at x = 320.
		pwdStatusText.setPosition(400-pwdStatusText.mWidth, 18);
		pwdInput.setLabel(pwdStatusText);
		pwdInput.alignRight = true;
		pwdInput.alignToRight();
		
		
		// myPhoneNumber is the E.164 number without "+" that MainActivity stores. The first two
		// characters are dropped and a 0 is prefixed, so "8210xxxx" becomes "010xxxx". It must be
		// non-null and at least two characters long.
		final Text phoneNumberText = new Text(270, 95, GameUtils.defaultFont, "0"+GameUtils.myPhoneNumber.substring(2, GameUtils.myPhoneNumber.length()), Main.getInstance().engine.mVertexBufferObjectManager);
		phoneNumberText.setScale(1);
		phoneNumberText.setColor(0,0,0);
		phoneNumberText.setPosition(400-phoneNumberText.mWidth, 95);
		attachChild(phoneNumberText);
		
		
		// Attached after the phone text, so these rows draw above it.
		attachChild(nameInput);
		attachChild(pwdInput);
		
		registerTouchArea(nameInput);
		registerTouchArea(pwdInput);
		
		

		// Binding makes the area that got ACTION_DOWN keep getting move and up events after the
		// finger leaves it; the buttons' bounds checks depend on this. Front-to-back traversal
		// lets the topmost area take a touch first.
		mTouchAreaBindingOnActionDownEnabled = true;
		mOnAreaTouchTraversalFrontToBack = true;
		mTouchAreaBindingOnActionMoveEnabled = true;
	}
	
	/**
	 * Not synchronized, so it is only safe on one thread; the first call pays for every asset
	 * load.
	 */
	public static InfoScene getInstance() {
		if (instance == null) {
			instance = new InfoScene();
		}
		return instance;
	}
	
	public static void clearInstance() {
		instance = null;
	}
}
