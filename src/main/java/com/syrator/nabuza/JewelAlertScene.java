package com.syrator.nabuza;

import com.syrator.nabuza.invitation.GemShopScene;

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
 * A shared alert showing a jewel icon set from a count. One button goes to the gem shop and the
 * other only closes.
 */
public final class JewelAlertScene extends Scene {

	private static JewelAlertScene instance;
	
	private int jewelCount;
	private AnimatedSprite jewelIcon;
	private Rectangle overlay;
	
	private TiledTextureRegion buttonRegion;
	private ITextureRegion alertRegion;
	private TiledTextureRegion jewelLessRegion;
	
	/**
	 * The first call builds the scene. Later calls only write jewelCount and jewelIcon.X, so every
	 * other part keeps its first-built state.
	 */
	public static JewelAlertScene obtain(int jewels) {
		if (instance == null)
			instance = new JewelAlertScene(jewels);
		else {
			instance.jewelCount = jewels;
			instance.jewelIcon.X = instance.jewelCount;
		}
		return instance;
	}
	
	public static void reset() {
		instance = null;
	}
	
	private JewelAlertScene(int jewels) {	
		
		jewelCount = jewels;
		// Only exit_btn and what_alert are read under the true setting. Later files are read under
		// false.
		GameUtils.setTextureFolder(true);

		final BitmapTextureAtlas exitbutton60TextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 64, 64, TextureOptions.b);
		BitmapTextureAtlasTextureRegionFactory.a(exitbutton60TextureAtlas, Main.getInstance(), "exit_btn.png");
		exitbutton60TextureAtlas.f();
		
		final BitmapTextureAtlas whatalertboxTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 1024, TextureOptions.b);
		alertRegion = BitmapTextureAtlasTextureRegionFactory.a(whatalertboxTextureAtlas, Main.getInstance(), "what_alert.png");
		whatalertboxTextureAtlas.f();
		GameUtils.setTextureFolder(false);
		
		final BitmapTextureAtlas kitchatTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 512, TextureOptions.f);
		buttonRegion = BitmapTextureAtlasTextureRegionFactory.a(kitchatTextureAtlas, Main.getInstance(), "alert_view_btn.png",2,6);
		kitchatTextureAtlas.f();
		
		final BitmapTextureAtlas jewellessTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j, 512, 1024, TextureOptions.f);
		jewelLessRegion = BitmapTextureAtlasTextureRegionFactory.a(jewellessTextureAtlas, Main.getInstance(), "jewel_less.png",1,3);
		jewellessTextureAtlas.f();

		overlay = new Rectangle(0, 0, 480, 800, Main.getInstance().engine.i);
		overlay.i(0);
		overlay.h(0.8f);
		b((IEntity) overlay);
		
		Sprite alertBox = new Sprite(15, 179, alertRegion, Main.getInstance().engine.i);
		b((IEntity) alertBox);
		
		jewelIcon = new AnimatedSprite(78, 261, jewelLessRegion, Main.getInstance().engine.i);
		// The constructor and obtain both write the raw jewels value here, so both paths give the
		// same result for the same count.
		jewelIcon.X = jewels;
		b((IEntity) jewelIcon);
		
		final TiledSprite backBtn = new AnimatedSprite(242, 592, buttonRegion, Main.getInstance().engine.i){
			boolean pressed = false;
			@Override
			public boolean a(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				switch(pSceneTouchEvent.d()) {
                // A press is set on down and kept only while a move stays strictly inside the
                // local bounds. A move onto an edge releases it.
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
						// G() on this scene runs before the switch to GemShopScene.
						JewelAlertScene.this.G();
						Main.getInstance().switchScene(GemShopScene.getInstance());
					}
                	break;

                }
                return true;
			}
		};
		backBtn.X = 2;
		b((IEntity) backBtn);
		a(backBtn);
		
		// no_btn
		final TiledSprite noBtn = new AnimatedSprite(24, 592, buttonRegion, Main.getInstance().engine.i){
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
						JewelAlertScene.this.G();
					}
                	break;

                }
                return true;
			}
		};
		noBtn.X = 3;
		b((IEntity) noBtn);
		a(noBtn);
		
		P = true;
		O = true;
		Q = true;
		N = false;
	}
}
