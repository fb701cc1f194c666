/*
 * Shows the provision text from resources as a vertically scrollable block under a fixed title
 * image, with one button that opens NicknameScene.obtain(false). Scene touch events other than
 * ACTION_UP feed a SurfaceScrollDetector, which moves the text by each scroll delta, and ACTION_UP
 * caps how low the text can rest. The scene is a lazily built singleton.
 */
package com.syrator.nabuza;

import android.graphics.Typeface;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.IOnSceneTouchListener;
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

public final class ProvisionScene extends Scene {
	private static ProvisionScene instance;
	private ScrollDetector scrollDetector;

	private Font font;

	private Text text;
	private TiledTextureRegion titleRegion;
	private TiledTextureRegion buttonRegion;

	private ProvisionScene() {
		GameUtils.setTextureFolder(false);
		BitmapTextureAtlas titleAtlas = new BitmapTextureAtlas(
				Main.getInstance().engine.mTextureManager, 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		titleRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(titleAtlas,
				Main.getInstance(), "info_title.png", 1, 9);
		titleAtlas.load();
		BitmapTextureAtlas buttonAtlas = new BitmapTextureAtlas(
				Main.getInstance().engine.mTextureManager, 256, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas,
				Main.getInstance(), "info_btn.png", 2, 2);
		buttonAtlas.load();
		
		font = FontFactory.create(Main.getInstance().engine.fontManager,
				Main.getInstance().engine.mTextureManager, 480, 2048,
				TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 16);
		font.load();

		this.mBackground = new Background(0.97f, 0.96f, 0.96f);
		// The two empty entities are attached before everything else, so they sit at child indices
		// 0 and 1. The text later goes into index 1, which keeps it drawn beneath the title sprite
		// and button attached after them. Adding a child ahead of these would shift what
		// getChildByIndex(1) returns.
		Entity base = new Entity();
		Entity base2 = new Entity();
		this.attachChild(base);
		this.attachChild(base2);

		TiledSprite titleSprite = new AnimatedSprite(0, 0, titleRegion,
				Main.getInstance().engine.mVertexBufferObjectManager);
		// Uses tile 4 of the same title strip that PasswordScene uses with tile 3.
		titleSprite.mCurrentTileIndex = 4;
		this.attachChild(titleSprite);

		// Button at the top-left corner; on release, after the usual pressed-flag checks, it
		// switches to NicknameScene.obtain(false).
		TiledSprite infoSprite = new AnimatedSprite(0, 0, buttonRegion,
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
						Main.getInstance().switchScene(
								NicknameScene.obtain(false));
					}
					break;
				case TouchEvent.ACTION_OUTSIDE:
					if (pressed) {
						pressed = false;
						this.setScale(1.0f);
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if (mWidth > pTouchAreaLocalX
							&& 0 < pTouchAreaLocalX
							&& getHeight() > pTouchAreaLocalY
							&& 0 < pTouchAreaLocalY) {
						this.setScale(1.1f);
						pressed = true;
					} else {
						pressed = false;
						this.setScale(1.0f);
					}
					break;
				}
				return true;
			}
		};
		infoSprite.mCurrentTileIndex = 0;
		this.attachChild(infoSprite);
		this.registerTouchArea(infoSprite);
		
		
		// With AutoWrap.NONE, lines break only where the resource string itself contains line
		// breaks.
		text = new Text(font, Main.getInstance().getResources().getString(R.string.provision),
				new TextOptions(AutoWrap.NONE, 470, HorizontalAlign.LEFT),
				Main.getInstance().engine.mVertexBufferObjectManager);
		// Index 1 is base2, the second empty entity.
		getChildByIndex(1).attachChild(text);
		this.registerTouchArea(text);

		mTouchAreaBindingOnActionDownEnabled = true;
		mOnAreaTouchTraversalFrontToBack = true;
		mTouchAreaBindingOnActionMoveEnabled = true;
		
		scrollDetector = new SurfaceScrollDetector(new ScrollDetector.IScrollDetectorListener() {
			@Override
			public void onScrollStarted() {
			}

			@Override
			public void onScrollFinished() {
			}

			@Override
			public void onScroll(float yDelta) {
				text.getHeight();
				text.getY();
				// snap back once the text has left the visible area
				if (text.getHeight() + text.getY() < 0 || text.getY() > 800) {
					text.setPosition(text.getX(), 800);
				} else {
					// A positive yDelta moves the text down and a negative one moves it up, with
					// no limit until it leaves the 0 to 800 range.
					text.setPosition(text.getX(), text.getY() + yDelta);
				}
			}
		});
		scrollDetector.mEnabled = true;
		this.mTouchAreaBindingOnActionMoveEnabled = true;
		
		this.mOnSceneTouchListener = new IOnSceneTouchListener() {
			@Override
			public boolean onSceneTouchEvent(final Scene pScene, TouchEvent pSceneTouchEvent) {
				// Events that pass the isActionUp() check never reach the scroll detector. They only cap
				// the text position at 70, so after such an event it is never above 70.
				if (pSceneTouchEvent.isActionUp()) {
					new StringBuilder("Y : ").append(text.getY());
					// For example, releasing with the text at y 200 moves it to 70, while at y
					// -300 it stays where it is.
					if(text.getY() > 70){
						text.setPosition(text.getX(), 70);
					}
				} else {
					scrollDetector.onTouchEvent(pSceneTouchEvent);
				}
				return true;
			}
		};
	}

	/**
	 * Only the first call builds the scene and loads its textures and font; reset() clears the
	 * instance so the next call builds it again.
	 */
	public static ProvisionScene getInstance() {
		if (instance == null) {
			instance = new ProvisionScene();
		}
		return instance;
	}

	public static void reset() {
		instance = null;
	}
}
