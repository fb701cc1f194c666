/*
 * Shows one shared modal alert: a translucent full-screen rectangle, an alert panel, an icon
 * chosen by mode and a confirm button. getInstance builds the scene and loads its three texture
 * atlases on first use; later calls only update requestCode, mode and the icon frame on the same
 * children. clearInstance drops the reference, so the next getInstance call builds everything and
 * loads the textures again. Releasing the confirm button closes the alert with back() and then,
 * for mode 9 or 11 only, switches to another scene or starts a PhoneAuthScene task.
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

final public class InfoAlertScene extends Scene {
	/**
	 * Null until the first getInstance call, and null again after clearInstance.
	 */
	private static InfoAlertScene instance = null;
	
	private TiledTextureRegion confirmButtonRegion;	
	private TiledTextureRegion alertIconRegion;	
	
	private ITextureRegion alertInfoRegion;
	
	/**
	 * Picks both the icon tile and the confirm action; equal to requestCode except that 99 becomes
	 * 9.
	 */
	private int mode = 0;
	
	private Rectangle background;
	
	private AnimatedSprite alertIconSprite;
	
	/**
	 * Kept next to mode so the confirm handler can tell request 99 from request 9, which both end
	 * up as mode 9.
	 */
	private int requestCode = 0;
	
	public static InfoAlertScene getInstance(int requestCode)
	{
		if(instance == null) {
			instance = new InfoAlertScene(requestCode);
		}
		else{
			instance.requestCode = requestCode;
			
			if(requestCode == 99) {
				instance.mode = 9;
			}else{
				instance.mode = requestCode;
			}
				
			// On reuse, mCurrentTileIndex follows the mode, as in the constructor.
			instance.alertIconSprite.mCurrentTileIndex = instance.mode;
		}
			
		return instance;
	}
	
	public static void clearInstance()
	{
		instance = null;
	}
	
	private InfoAlertScene(int requestCode) {
		final int tileWidth = 512;
		final int tileHeight = 256;
		
		this.requestCode = requestCode;
		// Same 99 to 9 mapping as the reuse branch. Here mCurrentTileIndex is set from mode for every value.
		if(requestCode == 99)
			mode = 9;
		else
			mode = requestCode;
		
		// The flag set here is in effect only while alert_info.png is read; it is set back to
		// false before the button and icon sheets are read.
		GameUtils.setTextureFolder(true);		
		
		BitmapTextureAtlas alertInfoTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, tileWidth, tileHeight, TextureOptions.BILINEAR);			
		alertInfoRegion= BitmapTextureAtlasTextureRegionFactory.createFromAsset(alertInfoTextureAtlas, Main.getInstance(), "alert_info.png");
		alertInfoTextureAtlas.load();
		
		GameUtils.setTextureFolder(false);		
		
		BitmapTextureAtlas confirmButtonTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);			
		// Cut into 2 columns by 1 row: tile 0 is the idle frame and tile 1 the pressed frame.
		confirmButtonRegion= BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(confirmButtonTextureAtlas, Main.getInstance(), "info_confirm_btn.png", 2, 1);
		confirmButtonTextureAtlas.load();
		
		BitmapTextureAtlas alertIconTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);			
		// Cut into 3 columns by 6 rows, giving tiles 0 to 17 for mode to pick from.
		alertIconRegion= BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(alertIconTextureAtlas, Main.getInstance(), "info_alert.png", 3, 6);
		alertIconTextureAtlas.load();
		
		
		
		// Covers the whole 480 by 800 area at 0.8 alpha so the alert stands out from what is drawn
		// behind it.
		background = new Rectangle(0,0,480,800, Main.getInstance().engine.mVertexBufferObjectManager);
		background.i(0);
		background.setAlpha(0.8f);
		attachChild(background);
		
		Sprite alertSprite = new Sprite(0, 284, alertInfoRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		this.attachChild(alertSprite);
		
		alertIconSprite = new AnimatedSprite(80, 307, alertIconRegion, Main.getInstance().engine.mVertexBufferObjectManager);
		alertIconSprite.mCurrentTileIndex = mode ;
		this.attachChild(alertIconSprite);
		
		// Confirm button: shows the pressed frame while touched, closes the alert and acts on the mode on release
		TiledSprite confirmSprite = new AnimatedSprite(133, 431, confirmButtonRegion, Main.getInstance().engine.mVertexBufferObjectManager){
			// Set on ACTION_DOWN and cleared whenever the touch leaves the button, so only a
			// release that is still armed confirms.
			boolean pressed = false;
			@Override
			public boolean onAreaTouched(final TouchEvent me, final float pX, final float pY) {
				switch(me.getAction()) {
					case TouchEvent.ACTION_DOWN:
						pressed = true;
						mCurrentTileIndex = 1;
						Main.playFx();
					break;
					case TouchEvent.ACTION_UP:
						if(pressed) {
							mCurrentTileIndex = 0;
							// The alert is dismissed first, so any scene switch below starts with
							// the alert already closed.
							InfoAlertScene.this.back();
							
							switch(mode) {
							// Mode 9 from request 99 opens PasswordScene2. Mode 9 from request 9
							// opens ProvisionScene, the terms.
							case 9:
								if(InfoAlertScene.this.requestCode == 99)
									Main.getInstance().switchScene(PasswordScene2.getInstance());
								else
									Main.getInstance().switchScene(ProvisionScene.getInstance());
								break;
							// Mode 11 opens no new scene; it runs an AuthTask on the
							// PhoneAuthScene instance fetched with 0. Any mode other than 9 or 11
							// only closes the alert.
							case 11:
								PhoneAuthScene phoneScene  = PhoneAuthScene.getInstance(0);
								phoneScene.new AuthTask().execute(true);
								break;
							}
							
							setScale(1f);
						}
					break;
					case TouchEvent.ACTION_MOVE:
						// Same bounds test as a drag: leaving 0 < pX < mWidth, 0 < pY < getHeight() clears
						// pressed, so a later release is ignored.
						if(mWidth > pX && 0 < pX && getHeight() > pY && 0 < pY) {
							pressed = true;
							mCurrentTileIndex = 1;
						} else {
							pressed = false;
							mCurrentTileIndex = 0;
						}
					break;
					case TouchEvent.ACTION_OUTSIDE:
						if(pressed) {
							pressed = false;
							mCurrentTileIndex = 0;
						}
				}
				return true;
			}
		};
		confirmSprite .mCurrentTileIndex = 0;
		
		attachChild(confirmSprite);
		registerTouchArea(confirmSprite);

		// Binding on down and move keeps routing moves and the release to the button after the
		// finger leaves it, which is what lets the ACTION_MOVE bounds test above disarm it.
		mTouchAreaBindingOnActionDownEnabled = true;
		mOnAreaTouchTraversalFrontToBack = true;
		mTouchAreaBindingOnActionMoveEnabled = true;
		// With the scene background off, only the translucent rectangle lies over whatever is
		// drawn behind this scene.
		mBackgroundEnabled = false;
		
		
		
	}


}
