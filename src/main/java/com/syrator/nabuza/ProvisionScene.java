package com.syrator.nabuza;

import android.graphics.Typeface;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;

/**
 * Scrollable text page with one button leading to the nickname scene. Kept as a single instance
 * until reset().
 */
public final class ProvisionScene extends Scene {
	private static ProvisionScene instance;
	private ScrollDetector scrollDetector;

	private Font font;

	private Text text;
	private TiledTextureRegion titleRegion;
	private TiledTextureRegion buttonRegion;

	private ProvisionScene() {
		GameUtils.setTextureFolder(false);
		BitmapTextureAtlas tex_title = new BitmapTextureAtlas(
				Main.getInstance().engine.j, 512, 512,
				TextureOptions.f);
		titleRegion = BitmapTextureAtlasTextureRegionFactory.a(tex_title,
				Main.getInstance(), "info_title.png", 1, 9);
		tex_title.f();
		BitmapTextureAtlas tex_btn = new BitmapTextureAtlas(
				Main.getInstance().engine.j, 256, 128,
				TextureOptions.f);
		buttonRegion = BitmapTextureAtlasTextureRegionFactory.a(tex_btn,
				Main.getInstance(), "info_btn.png", 2, 2);
		tex_btn.f();
		
		font = FontFactory.a(Main.getInstance().engine.fontManager,
				Main.getInstance().engine.j, 480, 2048,
				TextureOptions.b, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 16);
		font.b();

		this.M = new Background(0.97f, 0.96f, 0.96f);
		Entity base = new Entity();
		Entity base2 = new Entity();
		this.b(base);
		this.b(base2);

		TiledSprite titleSprite = new AnimatedSprite(0, 0, titleRegion,
				Main.getInstance().engine.i);
		titleSprite.X = 4;
		this.b((IEntity) titleSprite);

		TiledSprite infoSprite = new AnimatedSprite(0, 0, buttonRegion,
				Main.getInstance().engine.i) {
			boolean pressed = false;

			@Override
			public boolean a(TouchEvent pTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				switch (pTouchEvent.d()) {
				case 0: // down
					pressed = true;
					this.e(1.1f);
					Main.playFx();
					break;
				case 1: // up
					if (pressed) {
						this.e(1.0f);
						// The release asks for NicknameScene.obtain(false). The button holds no
						// state beyond pressed.
						Main.getInstance().switchScene(
								NicknameScene.obtain(false));
					}
					break;
				case 4: // outside
					if (pressed) {
						pressed = false;
						this.e(1.0f);
					}
					break;
				case 2: // move
					if (L > pTouchAreaLocalX
							&& 0 < pTouchAreaLocalX
							&& e() > pTouchAreaLocalY
							&& 0 < pTouchAreaLocalY) {
						this.e(1.1f);
						pressed = true;
					} else {
						pressed = false;
						this.e(1.0f);
					}
					break;
				}
				return true;
			}
		};
		infoSprite.X = 0;
		this.b((IEntity) infoSprite);
		this.a((ITouchArea) infoSprite);
		
		
		// AutoWrap.NONE does no automatic wrapping, so every line break must already be in the
		// provision string. The 470 is only passed along as the width.
		text = new Text(font, Main.getInstance().getResources().getString(R.string.provision),
				new TextOptions(AutoWrap.NONE, 470, HorizontalAlign.LEFT),
				Main.getInstance().engine.i);
		d(1).b(text);
		this.a((ITouchArea) text);

		P = true;
		O = true;
		Q = true;
		
		scrollDetector = new SurfaceScrollDetector(new ScrollDetector.IScrollDetectorListener() {
			@Override
			public void d() {
			}

			@Override
			public void e() {
			}

			@Override
			public void a(float yDelta) {
				text.e();
				text.d_();
				// snap back once the text has left the visible area
				if (text.e() + text.d_() < 0 || text.d_() > 800) {
					// Snaps to 800, the same bound as the check above, so text that slid out in
					// either direction restarts at that edge.
					text.a(text.c_(), 800);
				} else {
					// Otherwise the delta is added unchanged. Apart from the snap above, there is
					// no clamp.
					text.a(text.c_(), text.d_() + yDelta);
				}
			}
		});
		scrollDetector.a = true;
		this.Q = true;
		
		this.m_2 = new IOnSceneTouchListener() {
			@Override
			public boolean a_(TouchEvent pSceneTouchEvent) {
				// Events that pass the f() check never reach the scroll detector. They only cap
				// the text position at 70, so after such an event it is never above 70.
				if (pSceneTouchEvent.f()) {
					new StringBuilder("Y : ").append(text.d_());
					if(text.d_() > 70){
						text.a(text.c_(), 70);
					}
				} else {
					scrollDetector.c(pSceneTouchEvent);
				}
				return true;
			}
		};
	}

	/**
	 * Takes no arguments, so a cached instance comes back exactly as it was left.
	 */
	public static ProvisionScene getInstance() {
		if (instance == null) {
			instance = new ProvisionScene();
		}
		return instance;
	}

	/**
	 * The next getInstance builds a fresh scene and loads the textures and font again.
	 */
	public static void reset() {
		instance = null;
	}
}
