/*
 * Builds the shared settings button for the bottom row. getInstance creates it once and loads its
 * own copy of the menu_btn.png sheet. Its touch handler swaps between tiles 4 and 5, and a release
 * while armed switches to SettingsScene.getInstance(). The sprite is exposed for callers to
 * attach.
 */
package com.syrator.nabuza.dialog;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.invitation.SettingsScene;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Bottom-row button at x 284, first of the right-hand group, that opens SettingsScene. It uses mCurrentTileIndex 4
 * on release and 5 while pressed from the shared menu_btn.png values.
 */
public final class MidMenuButton {
    private TiledTextureRegion buttonRegion;

    public AnimatedSprite sprite;

    /**
     * Null until the first getInstance call. Nothing here sets it back to null.
     */
    public static MidMenuButton instance;

    /**
     * Builds the button on the first call only. Later calls return the same sprite, with its
     * pressed flag and tile as they were last left.
     */
    public static MidMenuButton getInstance() {
        if (instance == null) {
            instance = new MidMenuButton();
        }
        return instance;
    }

    private MidMenuButton() {
        GameUtils.setTextureFolder(false);

        // A 256 by 512 atlas cut 2 by 5, giving tile indices 0 to 9.
        BitmapTextureAtlas texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture, Main.getInstance(), "menu_btn.png", 2, 5);
        texture.load();

        this.sprite = new AnimatedSprite(284.0f, 725, buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
            // Stored on the sprite itself, so it persists across every scene that shows this
            // button.
            boolean pressed = false;
            @Override
            public final boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                // Down arms pressed and calls Main.playFx. Move tracks position, up
                // switches only while armed, and returning true claims every event.
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        pressed = true;
                        mCurrentTileIndex = 5;
                        Main.playFx();
                        break;
                    case TouchEvent.ACTION_UP:
                        if (pressed) {
                            mCurrentTileIndex = 4;
                            Main.getInstance().switchScene(SettingsScene.getInstance());
                        }
                        break;
                    case TouchEvent.ACTION_MOVE:
                        // A local point exactly on 0, mWidth or getHeight() counts as outside.
                        boolean inTouchArea = this.mWidth > pTouchAreaLocalX
                                && 0 < pTouchAreaLocalX
                                && this.getHeight() > pTouchAreaLocalY
                                && 0 < pTouchAreaLocalY;

                        if (inTouchArea) {
                            pressed = true;
                            mCurrentTileIndex = 5;
                        } else {
                            pressed = false;
                            mCurrentTileIndex = 4;
                        }
                        break;
                    // Only an armed button is reset. An unarmed one keeps its current tile.
                    case TouchEvent.ACTION_OUTSIDE:
                        if (pressed) {
                            pressed = false;
                            mCurrentTileIndex = 4;
                        }
                        break;
                }

                return true;
            }
        };
        // Sets the released tile before any touch arrives. Without this line the sprite would
        // start on the sheet's first tile.
        sprite.mCurrentTileIndex = 4;
    }
}
