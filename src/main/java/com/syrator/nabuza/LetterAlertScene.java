/*
 * Builds the alert once from five textures and two buttons, and reuses it until reset. Both
 * buttons keep their own pressed flag: down arms the button and enlarges it, a move keeps the
 * press only while it stays strictly inside, ACTION_OUTSIDE disarms it, and up acts only when the
 * button is still armed. On an armed release the ok button first dismisses the alert and then
 * calls GameScene's showLoadingScene, while the cancel button only dismisses it.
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

/**
 * A shared alert with an ok button that leads to GameScene's loading step and a cancel button that
 * only runs back().
 */
final class LetterAlertScene extends Scene {

	/**
	 * Kept until reset, so every caller between resets shares one scene.
	 */
	private static LetterAlertScene instance;
			    
	private TiledTextureRegion buttonRegion;
	private ITextureRegion titleRegion;
	private ITextureRegion letterRegion;
	private TiledTextureRegion titleTextRegion;
	private Rectangle overlay;
	
	/**
	 * Takes no arguments, so nothing is refreshed on reuse; every call after the first returns the
	 * scene exactly as it was first built.
	 */
	public static LetterAlertScene getInstance() {
		if (instance == null)
			instance = new LetterAlertScene();
		return instance;
	}
	
	/**
	 * Only clears the reference, so the next getInstance builds the scene again and loads every
	 * texture again.
	 */
	public static void reset() {
		instance = null;
	}
	
	private LetterAlertScene() {	
		// exit_btn.png and title_alert.png load under the true setting, and the remaining three
		// textures load after it is switched back to false.
		GameUtils.setTextureFolder(true);
		
		final BitmapTextureAtlas exitButtonTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 64, TextureOptions.BILINEAR);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(exitButtonTextureAtlas, Main.getInstance(), "exit_btn.png");
		exitButtonTextureAtlas.load();
		
		final BitmapTextureAtlas alertboxTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR);
		titleRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(alertboxTextureAtlas, Main.getInstance(), "title_alert.png");
		alertboxTextureAtlas.load();
		GameUtils.setTextureFolder(false);
		
		final BitmapTextureAtlas alertViewTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(alertViewTextureAtlas, Main.getInstance(), "alert_view_btn.png",2,6);
		alertViewTextureAtlas.load();
		
		final BitmapTextureAtlas letterTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR);
		letterRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(letterTextureAtlas, Main.getInstance(), "letter_less.png");
		letterTextureAtlas.load();
		
		final BitmapTextureAtlas titleTextTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The 1 by 14 cut gives fourteen tiles, and this scene shows only tile 0.
		titleTextRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(titleTextTextureAtlas, Main.getInstance(), "title_alert_text.png",1,14);
		titleTextTextureAtlas.load();
		
		// Full-screen 480 by 800 at 0.8 alpha. It is attached first, so every other part draws
		// above it.
		overlay = new Rectangle(0, 0, 480, 800, Main.getInstance().engine.mVertexBufferObjectManager);
		overlay.i(0);
		overlay.setAlpha(0.8f);
		attachChild(overlay);
		
		Sprite mainbox = new Sprite(2, 106, titleRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		attachChild(mainbox);
		
		TiledSprite alertText = new AnimatedSprite(38, 138, titleTextRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		alertText.mCurrentTileIndex = 0;
		attachChild(alertText);
		
		Sprite contentsprite = new Sprite(37, 208, letterRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		attachChild(contentsprite);
		
		// ok btn
		final TiledSprite okButton = new AnimatedSprite(242, 648, buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager){
			// Armed on down. A release does nothing unless a move has left the flag still true.
			boolean pressed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.getAction()) {
                case TouchEvent.ACTION_DOWN:
                	pressed = true;
					setScale(1.1f);
					Main.playFx();
                	break;

                case TouchEvent.ACTION_MOVE:
                	// The bounds are strict: a touch exactly on 0, mWidth or getHeight() counts as
                	// outside and disarms the button.
                	if(mWidth > pTouchAreaLocalX && 0 < pTouchAreaLocalX && getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY) {
                		pressed = true;
						setScale(1.1f);
					} else {
                		pressed = false;
						setScale(1.0f);
					}
                	break;
                case TouchEvent.ACTION_OUTSIDE:
					if (pressed) {
						pressed = false;
						setScale(1.0f);
					}
                	break;
                case TouchEvent.ACTION_UP:
					// Acts only on an armed release, so a finger dragged off before lifting
					// cancels the press.
					if (pressed) {
						setScale(1.0f);
						// back() on this scene runs first, then
						// GameScene.getInstance().showLoadingScene().
						LetterAlertScene.this.back();
						GameScene.getInstance().showLoadingScene();
					}
                	break;

                }
                // Returning true marks every action as handled by this button.
                return true;
			}
		};
		// Tile 2 of the 12 tiles of alert_view_btn.png; the cancel button below uses tile 3.
		okButton.mCurrentTileIndex = 2;
		attachChild(okButton);
		registerTouchArea(okButton);
		
		// cancel btn
		final TiledSprite cancelButton = new AnimatedSprite(24, 648, buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager){
			boolean pressed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.getAction()) {
                case TouchEvent.ACTION_DOWN:
                    pressed = true;
					setScale(1.1f);
					Main.playFx();
                	break;

                case TouchEvent.ACTION_MOVE:
                	if(mWidth > pTouchAreaLocalX && 0 < pTouchAreaLocalX && getHeight() > pTouchAreaLocalY && 0 < pTouchAreaLocalY) {
                		pressed = true;
						setScale(1.1f);
					} else {
                		pressed = false;
						setScale(1.0f);
					}
                	break;
                case TouchEvent.ACTION_OUTSIDE:
					if (pressed) {
						pressed = false;
						setScale(1.0f);
					}
                	break;
                // Here an armed release only dismisses the alert, with no further scene change.
                case TouchEvent.ACTION_UP:
					if (pressed) {
						setScale(1.0f);
						LetterAlertScene.this.back();
					}
                	break;

                }
                return true;
			}
		};
		cancelButton.mCurrentTileIndex = 3;
		attachChild(cancelButton);
		registerTouchArea(cancelButton);
		
		// Binding on down and move sends later events to the button that got the down, which is
		// how the move branches can disarm it.
		mTouchAreaBindingOnActionDownEnabled = true;
		mOnAreaTouchTraversalFrontToBack = true;
		mTouchAreaBindingOnActionMoveEnabled = true;
		// With the background off, the scene drawn under this alert shows through the overlay.
		mBackgroundEnabled = false;
	}
}
