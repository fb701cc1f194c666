/*
 * Shows one shared modal alert: a dark overlay, an alert box, a tile of jewel_less.png chosen by a
 * jewel count, and a shop button and a no button. obtain builds it once and afterwards only
 * refreshes the count and the icon tile, and reset clears the instance so the next obtain rebuilds
 * it. Both buttons track presses the same way: down arms the button and enlarges it, a move keeps
 * the press only while it stays strictly inside, ACTION_OUTSIDE disarms it, and up acts only when
 * the button is still armed. The shop button dismisses the alert with back() and then switches to
 * GemShopScene, while the no button only dismisses it.
 */
package com.syrator.nabuza;

import com.syrator.nabuza.invitation.GemShopScene;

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

public final class JewelAlertScene extends Scene {

	private static JewelAlertScene instance;
	
	/**
	 * Holds the last count passed in; obtain copies it into the icon's tile index.
	 */
	private int jewelCount;
	private AnimatedSprite jewelIcon;
	private Rectangle overlay;
	
	private TiledTextureRegion buttonRegion;
	private ITextureRegion alertRegion;
	private TiledTextureRegion jewelLessRegion;
	
	/**
	 * The first call builds the scene. Later calls only write jewelCount and jewelIcon.mCurrentTileIndex, so every
	 * other part keeps its first-built state.
	 */
	public static JewelAlertScene obtain(int jewels) {
		if (instance == null)
			instance = new JewelAlertScene(jewels);
		else {
			instance.jewelCount = jewels;
			// jewel_less.png is cut into 1 by 3 tiles, so only counts 0 to 2 name a tile. For
			// example, obtain(2) shows the third tile.
			instance.jewelIcon.mCurrentTileIndex = instance.jewelCount;
		}
		return instance;
	}
	
	/**
	 * Only clears the reference, so the next obtain runs the constructor again and loads its
	 * textures again.
	 */
	public static void reset() {
		instance = null;
	}
	
	private JewelAlertScene(int jewels) {	
		
		jewelCount = jewels;
		// exit_btn.png and what_alert.png load under the true setting, and the button and jewel
		// tiles load after it is switched back to false.
		GameUtils.setTextureFolder(true);

		final BitmapTextureAtlas exitButtonTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 64, TextureOptions.BILINEAR);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(exitButtonTextureAtlas, Main.getInstance(), "exit_btn.png");
		exitButtonTextureAtlas.load();
		
		final BitmapTextureAtlas whatalertboxTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR);
		alertRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(whatalertboxTextureAtlas, Main.getInstance(), "what_alert.png");
		whatalertboxTextureAtlas.load();
		GameUtils.setTextureFolder(false);
		
		final BitmapTextureAtlas buttonTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonTextureAtlas, Main.getInstance(), "alert_view_btn.png",2,6);
		buttonTextureAtlas.load();
		
		final BitmapTextureAtlas jewellessTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// One column by three rows gives three tiles, indexed 0 to 2.
		jewelLessRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(jewellessTextureAtlas, Main.getInstance(), "jewel_less.png",1,3);
		jewellessTextureAtlas.load();

		// This rectangle covers the full 480 by 800 area at 0.8 alpha. It is attached first, so
		// the box, icon and buttons draw above it.
		overlay = new Rectangle(0, 0, 480, 800, Main.getInstance().engine.mVertexBufferObjectManager);
		overlay.i(0);
		overlay.setAlpha(0.8f);
		attachChild(overlay);
		
		Sprite alertBox = new Sprite(15, 179, alertRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		attachChild(alertBox);
		
		jewelIcon = new AnimatedSprite(78, 261, jewelLessRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		// Uses the same count-to-tile mapping as obtain, so the constructor and a later obtain
		// agree.
		jewelIcon.mCurrentTileIndex = jewels;
		attachChild(jewelIcon);
		
		// The shop button's own pressed flag keeps one touch sequence from acting twice and lets
		// the finger slide off to cancel.
		final TiledSprite shopBtn = new AnimatedSprite(242, 592, buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager){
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
                	// The bounds are strict, so a touch exactly on an edge counts as outside and
                	// disarms the button.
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
					// A release acts only if the last down or move left the button armed.
					if (pressed) {
						setScale(1.0f);
						// back() on this scene runs before the switch to GemShopScene.
						JewelAlertScene.this.back();
						Main.getInstance().switchScene(GemShopScene.getInstance());
					}
                	break;

                }
                // Returning true marks every action as handled by this button.
                return true;
			}
		};
		// Tile 2 of the 12 tiles of alert_view_btn.png; the no button uses tile 3.
		shopBtn.mCurrentTileIndex = 2;
		attachChild(shopBtn);
		registerTouchArea(shopBtn);
		
		// no_btn
		final TiledSprite noBtn = new AnimatedSprite(24, 592, buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager){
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
                case TouchEvent.ACTION_UP:
					if (pressed) {
						setScale(1.0f);
						JewelAlertScene.this.back();
					}
                	break;

                }
                return true;
			}
		};
		noBtn.mCurrentTileIndex = 3;
		attachChild(noBtn);
		registerTouchArea(noBtn);
		
		// Binding on down and move sends later events to the button that got the down, so a move
		// off it can still disarm it.
		mTouchAreaBindingOnActionDownEnabled = true;
		mOnAreaTouchTraversalFrontToBack = true;
		mTouchAreaBindingOnActionMoveEnabled = true;
		// With the background off, whatever is drawn under this scene stays visible through the
		// overlay.
		mBackgroundEnabled = false;
	}
}
