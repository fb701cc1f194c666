/*
 * Builds the shared bottom-row button at 135,725 that opens GoldMallScene. getInstance creates it
 * once from a 1 by 4 menu_gs_btn.png sheet and starts a looping frame animation. Its touch handler
 * only tracks an armed flag. A release while armed passes the result of GoldMallScene.show() to
 * switchScene.
 */
package com.syrator.nabuza.dialog;

import com.syrator.nabuza.GoldMallScene;
import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Bottom-row button that opens GoldMallScene. Unlike the other menu buttons it never changes mCurrentTileIndex on
 * touch, and pressed only gates the scene switch.
 */
public final class SpeedButton {
    private TiledTextureRegion buttonRegion;

    public AnimatedSprite sprite;

    public static SpeedButton instance;

    /**
     * Builds the button on the first call only. The animation started there keeps running on the
     * shared sprite.
     */
    public static SpeedButton getInstance() {
        if (instance == null) {
            instance = new SpeedButton();
        }
        return instance;
    }

    private SpeedButton() {
        GameUtils.setTextureFolder(false);

        // A 64 by 512 atlas with plain BILINEAR, not the premultiplied option that the
        // menu_btn.png buttons use.
        BitmapTextureAtlas texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 512, TextureOptions.BILINEAR);
        // Cut as 1 column by 4 rows, giving tile indices 0 to 3, which animate cycles through.
        buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture, Main.getInstance(), "menu_gs_btn.png", 1, 4);
        texture.load();

        this.sprite = new AnimatedSprite(135.0f, 725, buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
            boolean pressed = false;
            @Override
            public final boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                // Down arms the button and calls Main.playFx. Outside disarms it. Up acts only
                // while armed. Every event returns true, so each one is claimed.
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        pressed = true;
                        Main.playFx();
                        break;
                    case TouchEvent.ACTION_UP:
                        if (pressed) {
                            // GoldMallScene.show() runs on each armed release, and its return
                            // value is the scene that is switched to.
                            Main.getInstance().switchScene(GoldMallScene.show());
                        }
                        break;
                    case TouchEvent.ACTION_MOVE:
                        boolean inTouchArea = this.mWidth > pTouchAreaLocalX
                                           && 0 < pTouchAreaLocalX
                                           && this.getHeight() > pTouchAreaLocalY
                                           && 0 < pTouchAreaLocalY;

                        if (inTouchArea) {
                            // Moving back inside re-arms pressed, so a drag that leaves and
                            // returns still opens GoldMallScene on release.
                            pressed = true;
                        } else {
                            pressed = false;
                        }
                        break;
                    // Only disarms the button. No visual state changes here.
                    case TouchEvent.ACTION_OUTSIDE:
                        if (pressed) {
                            pressed = false;
                        }
                        break;
                }

                return true;
            }
        };
        // Each of the 4 frames shows for 200 ms and the cycle repeats, so one loop takes 800 ms.
        this.sprite.animate(200L);
    }
}
