package com.syrator.nabuza;

import org.andengine.entity.IEntity;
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
 * only runs G().
 */
final class LetterAlertScene extends Scene {

	private static LetterAlertScene instance;
			    
	private TiledTextureRegion buttonRegion;
	private ITextureRegion titleRegion;
	private ITextureRegion letterRegion;
	private TiledTextureRegion titleTextRegion;
	private Rectangle overlay;
	
	/**
	 * Built once and reused until reset. It takes no argument, so a reused scene is shown exactly
	 * as first built.
	 */
	public static LetterAlertScene getInstance() {
		if (instance == null)
			instance = new LetterAlertScene();
		return instance;
	}
	
	public static void reset() {
		instance = null;
	}
	
	private LetterAlertScene() {	
		// Only exit_btn and title_alert are read under the true setting. Later files are read
		// under false.
		GameUtils.setTextureFolder(true);
		
		final BitmapTextureAtlas exitbutton60TextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 64, 64, TextureOptions.b);
		BitmapTextureAtlasTextureRegionFactory.a(exitbutton60TextureAtlas, Main.getInstance(), "exit_btn.png");
		exitbutton60TextureAtlas.f();
		
		final BitmapTextureAtlas alertboxTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 1024, TextureOptions.b);
		titleRegion = BitmapTextureAtlasTextureRegionFactory.a(alertboxTextureAtlas, Main.getInstance(), "title_alert.png");
		alertboxTextureAtlas.f();
		GameUtils.setTextureFolder(false);
		
		final BitmapTextureAtlas alertViewTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 512, TextureOptions.f);
		buttonRegion = BitmapTextureAtlasTextureRegionFactory.a(alertViewTextureAtlas, Main.getInstance(), "alert_view_btn.png",2,6);
		alertViewTextureAtlas.f();
		
		final BitmapTextureAtlas noquestionTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 512, TextureOptions.b);
		letterRegion = BitmapTextureAtlasTextureRegionFactory.a(noquestionTextureAtlas, Main.getInstance(), "letter_less.png");
		noquestionTextureAtlas.f();
		
		final BitmapTextureAtlas characterTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 1024, TextureOptions.f);
		titleTextRegion = BitmapTextureAtlasTextureRegionFactory.a(characterTextureAtlas, Main.getInstance(), "title_alert_text.png",1,14);
		characterTextureAtlas.f();
		
		overlay = new Rectangle(0, 0, 480, 800, Main.getInstance().engine.i);
		overlay.i(0);
		overlay.h(0.8f);
		b((IEntity) overlay);
		
		Sprite mainbox = new Sprite(2, 106, titleRegion, Main.getInstance().engine.i);
		b((IEntity) mainbox);
		
		TiledSprite alertText = new AnimatedSprite(38, 138, titleTextRegion, Main.getInstance().engine.i);
		alertText.X = 0;
		b((IEntity) alertText);
		
		Sprite contentsprite = new Sprite(37, 208, letterRegion, Main.getInstance().engine.i);
		b((IEntity) contentsprite);
		
		// ok btn
		final TiledSprite okButton = new AnimatedSprite(242, 648, buttonRegion, Main.getInstance().engine.i){
			boolean pressed = false;
			@Override
			public boolean a(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.d()) {
                case TouchEvent.ACTION_DOWN:
                	pressed = true;
					e(1.1f);
					Main.playFx();
                	break;

                case TouchEvent.ACTION_MOVE:
                	if(L > pTouchAreaLocalX && 0 < pTouchAreaLocalX && e() > pTouchAreaLocalY && 0 < pTouchAreaLocalY) {
                		pressed = true;
						e(1.1f);
					} else {
                		pressed = false;
						e(1.0f);
					}
                	break;
                case TouchEvent.ACTION_OUTSIDE:
					if (pressed) {
						pressed = false;
						e(1.0f);
					}
                	break;
                case TouchEvent.ACTION_UP:
					if (pressed) {
						e(1.0f);
						// G() on this scene runs first, then
						// GameScene.getInstance().showLoadingScene().
						LetterAlertScene.this.G();
						GameScene.getInstance().showLoadingScene();
					}
                	break;

                }
                return true;
			}
		};
		okButton.X = 2;
		b((IEntity) okButton);
		a(okButton);
		
		// cancel btn
		final TiledSprite cancelButton = new AnimatedSprite(24, 648, buttonRegion, Main.getInstance().engine.i){
			boolean pressed = false;
			@Override
			public boolean a(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.d()) {
                case TouchEvent.ACTION_DOWN:
                    pressed = true;
					e(1.1f);
					Main.playFx();
                	break;

                case TouchEvent.ACTION_MOVE:
                	if(L > pTouchAreaLocalX && 0 < pTouchAreaLocalX && e() > pTouchAreaLocalY && 0 < pTouchAreaLocalY) {
                		pressed = true;
						e(1.1f);
					} else {
                		pressed = false;
						e(1.0f);
					}
                	break;
                case TouchEvent.ACTION_OUTSIDE:
					if (pressed) {
						pressed = false;
						e(1.0f);
					}
                	break;
                case TouchEvent.ACTION_UP:
					if (pressed) {
						e(1.0f);
						LetterAlertScene.this.G();
					}
                	break;

                }
                return true;
			}
		};
		cancelButton.X = 3;
		b((IEntity) cancelButton);
		a(cancelButton);
		
		P = true;
		O = true;
		Q = true;
		N = false;
	}
}
