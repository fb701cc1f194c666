/*
 * A singleton scene where a 12-key keypad builds a coupon code of up to 16 digits, shown as four
 * groups of four in the digitText fields. The keypad, the exit button and the upload button all
 * edit or read the shared couponCode string. Upload sends the full code through SubmitTask, which
 * shows the indicator as a modal child scene and then a CouponResultScene. Exit clears the input
 * and resets GameUtils.couponSceneOpen before switching to LevelUpScene or GemShopScene. The
 * shared jewel and gold sprites are moved into this scene each time it is returned.
 */
package com.syrator.nabuza.invitation;

import android.os.AsyncTask;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.LevelUpScene;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.api.ReservedC;
import com.syrator.nabuza.api.ServerClient;
import com.syrator.nabuza.custom.BackgroundBoard;
import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.data.ItemInfo;
import com.syrator.nabuza.dialog.CouponResultScene;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;

public final class CouponScene extends Scene {
	/**
	 * Kept until clearInstance, so later calls reuse the built scene and its entered state.
	 */
	private static CouponScene instance;

	private TiledTextureRegion keypadRegion;
	private ITextureRegion exitRegion;
	private ITextureRegion formRegion;
	private ITextureRegion uploadRegion;
	private TiledTextureRegion titleRegion;
	private ITextureRegion boxRegion;

	/**
	 * Tagged 0 to 11 in row order over 3 columns and 4 rows.
	 */
	private final AnimatedSprite[] keypadButtons = new AnimatedSprite[12];
	/**
	 * One input box per four-digit group.
	 */
	private final Sprite[] formSprites = new Sprite[4];
	private Text digitText0;
	private Text digitText1;
	private Text digitText2;
	private Text digitText3;
	
	/**
	 * True from onPreExecute until onPostExecute or onCancelled of a SubmitTask.
	 */
	private boolean submitting = false;
	/**
	 * Holds only digits, at most 16, appended and removed by the keypad.
	 */
	private String couponCode = "";

    /**
     * Every call sets couponSceneOpen, and the exit button clears it. A cached scene attaches and
     * registers the shared jewel and gold sprites again, the same steps the constructor runs once.
     */
    public static CouponScene getInstance() {
        GameUtils.couponSceneOpen = true;
        if (CouponScene.instance == null) {
            CouponScene.instance = new CouponScene();
        }
        else {
            // The sprite is detached from whatever scene last held it before it is attached here,
            // since an entity has a single parent.
            JewelButton.getInstance().sprite.detachSelf();
            CouponScene.instance.attachChild(JewelButton.getInstance().sprite);
            CouponScene.instance.registerTouchArea(JewelButton.getInstance().sprite);
            GoldButton.getInstance().sprite.detachSelf();
            CouponScene.instance.attachChild(GoldButton.getInstance().sprite);
            CouponScene.instance.registerTouchArea(GoldButton.getInstance().sprite);
        }
        return CouponScene.instance;
    }
	
	private CouponScene() {
		final BitmapTextureAtlas keypadTexture;
		final BitmapTextureAtlas exitTexture;
		final BitmapTextureAtlas formTexture;
		final BitmapTextureAtlas uploadTexture;
		final BitmapTextureAtlas titleTexture;
		final BitmapTextureAtlas boxTexture;
		
		// The three assets loaded before setTextureFolder(false) use the other folder setting than
		// the rest.
		GameUtils.setTextureFolder(true);
		
		keypadTexture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR);
		// Split into 3 columns by 4 rows, giving one tile per keypad key.
		keypadRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(keypadTexture, Main.getInstance(), "coupon_keypad.png", 3, 4);
		keypadTexture.load();
		
		exitTexture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 64, TextureOptions.BILINEAR);
		exitRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(exitTexture, Main.getInstance(), "exit_btn.png");
		exitTexture.load();
		
		formTexture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 128, 64, TextureOptions.BILINEAR);
		formRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(formTexture, Main.getInstance(), "coupon_form.png");
		formTexture.load();
		
		GameUtils.setTextureFolder(false);
		
		uploadTexture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 64, TextureOptions.BILINEAR);
		uploadRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(uploadTexture, Main.getInstance(), "cp_upload_btn.png");
		uploadTexture.load();
		
		titleTexture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		titleRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(titleTexture, Main.getInstance(), "title_alert_text.png", 1, 14);
		titleTexture.load();
		
		boxTexture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR);
		boxRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(boxTexture, Main.getInstance(), "coupon_box.png");
		boxTexture.load();

		// The background reuses BackgroundBoard's sprite.
		this.mBackground = new SpriteBackground(BackgroundBoard.getInstance().sprite);
		Sprite boxSprite = new Sprite(21, 108, boxRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		attachChild(boxSprite);
		{
			JewelButton.getInstance().sprite.detachSelf();
			attachChild(JewelButton.getInstance().sprite);
			registerTouchArea(JewelButton.getInstance().sprite);
			
			GoldButton.getInstance().sprite.detachSelf();
			attachChild(GoldButton.getInstance().sprite);
			registerTouchArea(GoldButton.getInstance().sprite);
		}
		
		// Created with its tile set, but never attached to the scene
		AnimatedSprite titleSprite = new AnimatedSprite(38, 138, titleRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		titleSprite.mCurrentTileIndex = 6;
		
		for(int i = 0; i<4; i++) {
			// Boxes sit at x 34, 137, 240 and 343, all at y 262.
			formSprites[i] = new Sprite(34+i*103, 262, formRegion, Main.getInstance().engine.mVertexBufferObjectManager);
			attachChild(formSprites[i]);
		}
		
		// i runs 0 to 11 while y picks the row and x the column; for example, i 4 is x 1, y 1,
		// placed at (175, 358).
		for(int i = 0, y = 0; y<4; y++) {
			for(int x = 0; x<3; x++, i++) {
				// Each button gets its own copy of the keypad region.
				keypadButtons[i] = new AnimatedSprite(37+x*138, 277+y*81, keypadRegion.deepCopy(), Main.getInstance().engine.mVertexBufferObjectManager) {
					boolean pressed = false;
					@Override
					public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
						// A hidden button returns false, so the touch goes on to other areas.
						if(isVisible()) {
							switch(pSceneTouchEvent.getAction()) {
							case TouchEvent.ACTION_CANCEL:
								break;
							case TouchEvent.ACTION_DOWN:
								pressed = true;
								setScale(1.1f);
								Main.playFx();
								break;
							case TouchEvent.ACTION_MOVE:
								// A finger that slides off the key drops the press, so lifting it
								// outside does not trigger the key.
								if(mWidth>pTouchAreaLocalX && 0<pTouchAreaLocalX && getHeight()>pTouchAreaLocalY && 0<pTouchAreaLocalY) {
									pressed = true;
									setScale(1.1f);
								}
								else {
									pressed = false;
									setScale(1.0f);
								}
								break;
							case TouchEvent.ACTION_UP:
								if(pressed) {
									setScale(1.0f);
									// getTag() selects the action: 11 clears all, 9 deletes the last
									// digit, 10 appends 0, and 0 to 8 append digits 1 to 9.
									if(getTag()==11) {
										//ERASE ALL
										for(int i = 0; i<4; i++) {
											setGroupText(i, "");
										}
										couponCode = "";
									}
									else {
										//INPUT NUMBER
										int length = couponCode.length();
										String stringCode = Integer.toString(getTag()+1);
										if(stringCode.equals("10")) {
											//ERASE ONE BY ONE
											if(length>0) {
												// After the removal the group is length/4. For
												// example, 6 digits become 5, so group 1 shows
												// substring(4, 5). At exactly 4 left, group 1 shows
												// substring(4, 4), which is empty.
												couponCode = couponCode.substring(0, length-1);
												length = couponCode.length();
												setGroupText(length/4, couponCode.substring(length/4*4, length/4*4+length%4));
											}
										}
										else {
											// Appending stops once the code holds 16
											// characters.
											if(length>15) {
												// This break leaves the switch, so the event is
												// still reported as handled by the return true
												// below.
												break;	//Full
											}
											else {
												couponCode += stringCode.equals("11") ? "0" : stringCode;
												
												// length is the count before the append. For
												// example, 5 gives group 1 and substring(4, 6),
												// showing digits 5 and 6; 15 gives group 3 and
												// substring(12, 16).
												setGroupText(length/4, couponCode.substring(length/4*4, length/4*4+length%4+1));
											}
										}
										
										new StringBuilder("CUPON NUMBER : ").append(couponCode);
									}
								}
								break;
							case TouchEvent.ACTION_OUTSIDE:
								if(pressed) {
									pressed = false;
									setScale(1.0f);
								}
								break;
							}
							// A visible button consumes every action, cancel included.
							return true;
						}
						return false;
					}
				};
				// The tag equals the array index and decides the key's action on release.
				keypadButtons[i].setTag(i);
				// Indices 9 and 10 get each other's mCurrentTileIndex value; every other button gets its own
				// index.
				if(i==9) {
					keypadButtons[i].mCurrentTileIndex = 10;
				}
				else if(i==10) {
					keypadButtons[i].mCurrentTileIndex = 9;
				}
				else {
					keypadButtons[i].mCurrentTileIndex = i;
				}
				attachChild(keypadButtons[i]);
				registerTouchArea(keypadButtons[i]);
			}
		}
		
		Sprite exitSprite = new Sprite(430, 84+2, exitRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_CANCEL:
					break;
				case TouchEvent.ACTION_DOWN:
					pressed = true;
					setScale(1.1f);
					Main.playFx();
					break;
				case TouchEvent.ACTION_MOVE:
					if(mWidth>pTouchAreaLocalX && 0<pTouchAreaLocalX && getHeight()>pTouchAreaLocalY && 0<pTouchAreaLocalY) {
						pressed = true;
						setScale(1.1f);
					}
					else {
						pressed = false;
						setScale(1.0f);
					}
					break;
				case TouchEvent.ACTION_UP:
					if(pressed) {
						setScale(1.0f);
						
						// The input is cleared before leaving, so the cached scene opens empty
						// next time.
						for(int i = 0; i<4; i++) {
							setGroupText(i, "");
						}
						couponCode = "";
						
						// Undoes the couponSceneOpen set in getInstance.
						GameUtils.couponSceneOpen = false;
						
						// If the level for the current gold is above the stored topLevel, topLevel
						// is raised to it and the level-up scene is shown; otherwise the gem shop
						// is shown.
						if(GameUtils.levelForValue(GameUtils.saveData.user.gold)>GameUtils.saveData.user.topLevel) {
							GameUtils.saveData.user.topLevel = GameUtils.levelForValue(GameUtils.saveData.user.gold);
							Main.getInstance().switchScene(LevelUpScene.getInstance(true));
						}
						else {
							Main.getInstance().switchScene(GemShopScene.getInstance());
						}
					}
					break;
				case TouchEvent.ACTION_OUTSIDE:
					if(pressed) {
						pressed = false;
						setScale(1.0f);
					}
					break;
				}
				return true;
			}
		};
		
		attachChild(exitSprite);
		registerTouchArea(exitSprite);
		
		Sprite uploadSprite = new Sprite(132, 610-8+20, uploadRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
			boolean pressed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.getAction()) {
				case TouchEvent.ACTION_CANCEL:
					break;
				case TouchEvent.ACTION_DOWN:
					pressed = true;
					setScale(1.1f);
					Main.playFx();
					break;
				case TouchEvent.ACTION_MOVE:
					if(mWidth>pTouchAreaLocalX && 0<pTouchAreaLocalX && getHeight()>pTouchAreaLocalY && 0<pTouchAreaLocalY) {
						pressed = true;
						setScale(1.1f);
					}
					else {
						pressed = false;
						setScale(1.0f);
					}
					break;
				case TouchEvent.ACTION_UP:
					if(pressed) {
						setScale(1.0f);
						
						// Only a code of 16 digits is sent; shorter codes are ignored.
						if(couponCode.length()>15) {
							new SubmitTask().execute(true);
						}
					}
					break;
				case TouchEvent.ACTION_OUTSIDE:
					if(pressed) {
						pressed = false;
						setScale(1.0f);
					}
					break;
				}
				return true;
			}
		};
		
		attachChild(uploadSprite);
		registerTouchArea(uploadSprite);
		
		// Text fields start empty with room for 10 characters; setGroupText moves them once digits
		// arrive.
		digitText0 = new Text(141, 280+5, GameUtils.defaultFont, "", 10, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		digitText1 = new Text(207, 280+5, GameUtils.defaultFont, "", 10, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		digitText2 = new Text(272, 280+5, GameUtils.defaultFont, "", 10, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		digitText3 = new Text(338, 280+5, GameUtils.defaultFont, "", 10, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
		
		digitText0.setScale(1.2f);
		digitText1.setScale(1.2f);
		digitText2.setScale(1.2f);
		digitText3.setScale(1.2f);
		
		// Digits are drawn in black.
		digitText0.setColor(0f, 0f, 0f);
		digitText1.setColor(0f, 0f, 0f);
		digitText2.setColor(0f, 0f, 0f);
		digitText3.setColor(0f, 0f, 0f);
		
		attachChild(digitText0);
		attachChild(digitText1);
		attachChild(digitText2);
		attachChild(digitText3);
		
		//Set Flags
		mTouchAreaBindingOnActionDownEnabled = true;
		// The most recently attached areas are tested first.
		mOnAreaTouchTraversalFrontToBack = true;
		
		//Touch Flags
		mTouchAreaBindingOnActionMoveEnabled = true;
	}
	
	/**
	 * Each group's text is offset by half of mWidth from its column at x 95, 191, 289 or 387, and moved
	 * to y 220. A group outside 0 to 3 changes nothing.
	 */
	private void setGroupText(final int group, final String text) {
		new StringBuilder("WHERE : ").append(group).append(" / TEXT : ").append(text);
		switch(group) {
		case 0:
			digitText0.setText(text);
			// The position is set after setText, so mWidth already reflects the new text when
			// centering.
			digitText0.setPosition(95.0f-digitText0.mWidth/2.0f, 220);
			break;
		case 1:
			digitText1.setText(text);
			digitText1.setPosition(191.0f-digitText1.mWidth/2.0f, 220);
			break;
		case 2:
			digitText2.setText(text);
			digitText2.setPosition(289.0f-digitText2.mWidth/2.0f, 220);
			break;
		case 3:
			digitText3.setText(text);
			digitText3.setPosition(387.0f-digitText3.mWidth/2.0f, 220);
			break;
		}
	}
	
	
	/**
	 * onPreExecute runs on the UI thread and shows the indicator. doInBackground sends the request
	 * off the UI thread. onPostExecute removes the indicator and acts on the response message.
	 */
	private final class SubmitTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected final void onCancelled() {
			submitting = false;
		}

		@Override
		protected final void onPostExecute(final Object result) {
			ItemInfo response = (ItemInfo)result;
			
			// The indicator is removed on every outcome, before any result scene is attached.
			IndicatorScene.getInstance().back();
			
			// A null response, or any message other than INVALID_COUPON and OK, only removes the
			// indicator and keeps the entered code.
			if(response!=null && response.message!=null) {
				if(response.message.equalsIgnoreCase("INVALID_COUPON")) {
					//Initialize words
					for(int i = 0; i<4; i++) {
						setGroupText(i, "");
					}
					
					couponCode = "";
					// A rejected code is cleared and a failure result is shown, with 0 and null in
					// place of the amount and sponsor.
					setChildScene(CouponResultScene.show(false, instance, 0, null), false, false, true);
				}
				else if(response.message.equalsIgnoreCase("OK")) {
					//Initialize words
					for(int i = 0; i<4; i++) {
						setGroupText(i, "");
					}
					
					couponCode = "";
					
					// The jewel button shows the total the server returned.
					JewelButton.getInstance().setAmount(response.ownJade);
					// On success the response's ownJade becomes the new jewel total, and couponJade and
					// sponsorName go to the result scene.
					GameUtils.saveData.user.jade = response.ownJade;
					
					setChildScene(CouponResultScene.show(true, instance, response.couponJade, response.sponsorName), false, false, true);
				}
			}
			
			// Reached on every path through onPostExecute.
			submitting = false;
		}

		@Override
		protected final void onPreExecute() {
			submitting = true;
			// The indicator is attached with modal touch, so the keypad and buttons get no touches
			// while the request runs.
			setChildScene(IndicatorScene.getInstance(), false, false, true);
			
			super.onPreExecute();
		}

		@Override
		protected final void onProgressUpdate(final Object[] values) {
			
		}

		@Override
		protected final Object doInBackground(final Object[] params) {
			ItemInfo t = new ItemInfo();
			ReservedC r = new ReservedC();
			
			// The code is read once at the start of the background work.
			final String code = couponCode;
			{
				ServerClient client = new ServerClient();

				// The request carries the auth token and the entered code as the serial.
				client.addParam("token", GameUtils.authToken);
				client.addParam("serial", code);

				ItemInfo response = null;

				// The result is cast to ItemInfo and returned; a null result is handled in
				// onPostExecute.
				response = (ItemInfo)client.getRequest("/coupons/using/", 146);
				
				return response;
			}
		}
		
	}
	
    /**
     * The next getInstance call builds a new scene, loading its textures again.
     */
    public static void clearInstance() {
        CouponScene.instance = null;
    }
}
