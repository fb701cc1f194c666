/*
 * Builds a modal join-result dialog as an AndEngine Scene with four parts: a translucent
 * full-screen rectangle, a box sprite, a tiled OK button and a centred message. The private
 * constructor creates all of them once. getInstance creates the single instance on its first call.
 * On later calls it only rewrites the message for the new PictureItem and recentres it, because
 * the message's width changes with the text. The OK button's touch handler shows the press by
 * scaling and calls the inherited back() on a release while armed. reset drops the instance so
 * that the next getInstance rebuilds everything, textures included.
 */
package com.syrator.nabuza.dialog;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.R;
import com.syrator.nabuza.data.PictureItem;

import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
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

public final class AlertView extends Scene {
	private ITextureRegion boxRegion;
	private TiledTextureRegion buttonRegion;
    private Rectangle background;
	private Text message;
    /**
     * Null selects the not_join message; otherwise the item's title, wrapped in dashes, comes
     * before the ok_join string.
     */
    private PictureItem joinInfo;
    public boolean open = false;

	/**
	 * Shared instance returned by getInstance. It is null until the first call and becomes null
	 * again after reset.
	 */
	private static AlertView instance;

	private AlertView(PictureItem info) {
        joinInfo = info;

        GameUtils.setTextureFolder(false);

        // The button sheet is cut as 2 columns by 6 rows, giving tile indices 0 to 11.
        BitmapTextureAtlas buttonAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(buttonAtlas, Main.getInstance(), "alert_view_btn.png", 2, 6);
        buttonAtlas.load();

        GameUtils.setTextureFolder(true);

        BitmapTextureAtlas boxAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR);
        boxRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(boxAtlas, Main.getInstance(), "alert_view_box.png");
        boxAtlas.load();

		// A 480 by 800 rectangle from the origin at alpha 0.8 dims whatever is drawn behind the
		// dialog.
		background = new Rectangle(0, 0, 480, 800, Main.getInstance().engine.mVertexBufferObjectManager);
        background.i(0.0f);
        background.setAlpha(0.8f);
        attachChild(background);

        // The box sits at 15,256. The OK button at 133,516 is attached after it, so it draws on
        // top.
        Sprite box = new Sprite(15, 256, boxRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        attachChild(box);

        // pressed belongs to this button. Down arms it and enlarges it to 1.1. Move re-arms or
        // disarms it depending on whether the local point is strictly inside. Outside disarms it.
        // Up calls back() only while armed. Returning true consumes every event the button
        // receives.
        TiledSprite okBtn = new AnimatedSprite(133.0f, 516, buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
            boolean pressed = false;
            @Override
            public final boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        pressed = true;
                        this.setScale(1.1f);
                        Main.playFx();
                        break;
                    case TouchEvent.ACTION_UP:
                        if (pressed) {
                            this.setScale(1.0f);
                            AlertView.this.back();
                        }
                        break;
                    case TouchEvent.ACTION_MOVE:
                        boolean inTouchArea = this.mWidth > pTouchAreaLocalX
                                && 0 < pTouchAreaLocalX
                                && this.getHeight() > pTouchAreaLocalY
                                && 0 < pTouchAreaLocalY;

                        if (inTouchArea) {
                            pressed = true;
                            this.setScale(1.1f);
                        } else {
                            pressed = false;
                            this.setScale(1.0f);
                        }
                        break;
                    case TouchEvent.ACTION_OUTSIDE:
                        if (pressed) {
                            pressed = false;
                            this.setScale(1.0f);
                        }
                        break;
                }

                return true;
            }
        };
        // Nothing here animates the sprite, so tile 4 stays its look in both states and the press
        // shows only as the 1.1 scale.
        okBtn.mCurrentTileIndex = 4;
        attachChild(okBtn);

        // Only the OK button is registered as a touch area, so it is the only entity here that
        // gets onAreaTouched.
        registerTouchArea(okBtn);

        // The Text is allocated for up to 100 characters, so the dashed title plus the ok_join
        // string must fit in that.
        message = new Text(131.0f, 10, GameUtils.defaultFont, "", 100, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);

        if (joinInfo == null) {
            message.setText(Main.getInstance().getString(R.string.not_join));
        } else {
            // Example: the title "Sea" gives "-Sea-" followed by the ok_join resource text.
            message.setText("-" + joinInfo.title + "-" + Main.getInstance().getString(R.string.ok_join));
        }

        message.setColor(0.0f, 0.0f, 0.0f);
        message.setScale(1.2f);
        // Centers on 240, 380. With mWidth 200 and getHeight() 40 this gives 140, 360.
        message.setPosition(240 - message.mWidth / 2, 380 - message.getHeight() / 2);

        attachChild(message);

        // Front-to-back traversal offers a touch to the topmost registered area first.
        this.mOnAreaTouchTraversalFrontToBack = true;
        // With the scene's own background off, only the 0.8-alpha rectangle covers what lies
        // behind.
        this.mBackgroundEnabled = false;
	}
	
	/**
	 * info is stored on every call. On the first call the constructor uses it. Later calls repeat
	 * the constructor's message steps on the existing Text and load no textures.
	 */
	public static AlertView getInstance(PictureItem info) {
		if (AlertView.instance == null) {
			AlertView.instance = new AlertView(info);
		} else {
            AlertView.instance.joinInfo = info;
            if (AlertView.instance.joinInfo == null) {
                AlertView.instance.message.setText(Main.getInstance().getString(R.string.not_join));
            } else {
                AlertView.instance.message.setText("-" + AlertView.instance.joinInfo.title + "-" + Main.getInstance().getString(R.string.ok_join));
            }

            AlertView.instance.message.setColor(0.0f, 0.0f, 0.0f);
            AlertView.instance.message.setScale(1.2f);
            // Recentring is needed after setText because mWidth follows the new string. It uses
            // the same 240, 380 centre as the constructor.
            AlertView.instance.message.setPosition(240 - AlertView.instance.message.mWidth / 2, 380 - AlertView.instance.message.getHeight() / 2);
        }
		return AlertView.instance;
	}

    /**
     * Only clears the reference. The next getInstance builds a new scene and loads both atlases
     * again.
     */
    public static void reset() {
        AlertView.instance = null;
    }
}
