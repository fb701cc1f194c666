/*
 * Builds the shared invitation button for the bottom row. getInstance creates it once and loads
 * its own copy of the menu_btn.png sheet. Its touch handler swaps between tiles 6 and 7, and a
 * release while armed switches to InvitationScene.getInstance(). The sprite is exposed for callers
 * to attach.
 */
package com.syrator.nabuza.dialog;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.invitation.InvitationScene;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Bottom-row button that opens InvitationScene. It uses mCurrentTileIndex 6 on release and 7 while pressed, from
 * the shared menu_btn.png values. There is one shared instance.
 */
public final class ShopMenuButton {
    private TiledTextureRegion buttonRegion;

    public AnimatedSprite sprite;

    /**
     * Null until the first getInstance call. Nothing here sets it back to null.
     */
    public static ShopMenuButton instance;

    /**
     * Builds the button on the first call only. Later calls return the same sprite, with its tile
     * and pressed flag as they were last left.
     */
    public static ShopMenuButton getInstance() {
        if (instance == null) {
            instance = new ShopMenuButton();
        }
        return instance;
    }

    private ShopMenuButton() {
        GameUtils.setTextureFolder(false);

        // A 256 by 512 atlas cut 2 by 5, giving tile indices 0 to 9.
        BitmapTextureAtlas texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture, Main.getInstance(), "menu_btn.png", 2, 5);
        texture.load();

        // At x 347, the middle slot of the right-hand group, 63 after the settings button at 284.
        this.sprite = new AnimatedSprite(347.0f, 725, buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
            boolean pressed = false;
            @Override
            public final boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                // Down arms the button, shows tile 7 and calls Main.playFx. Move re-arms or
                // disarms it by a strict inside test. Up switches scenes only while armed. Every
                // event returns true.
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        pressed = true;
                        mCurrentTileIndex = 7;
                        Main.playFx();
                        break;
                    case TouchEvent.ACTION_UP:
                        if (pressed) {
                            mCurrentTileIndex = 6;
                            Main.getInstance().switchScene(InvitationScene.getInstance());
                        }
                        break;
                    case TouchEvent.ACTION_MOVE:
                        boolean inTouchArea = this.mWidth > pTouchAreaLocalX
                                && 0 < pTouchAreaLocalX
                                && this.getHeight() > pTouchAreaLocalY
                                && 0 < pTouchAreaLocalY;

                        if (inTouchArea) {
                            pressed = true;
                            mCurrentTileIndex = 7;
                        } else {
                            pressed = false;
                            mCurrentTileIndex = 6;
                        }
                        break;
                    // Resets only when armed. An outside event for an unarmed button leaves mCurrentTileIndex as
                    // it is.
                    case TouchEvent.ACTION_OUTSIDE:
                        if (pressed) {
                            pressed = false;
                            mCurrentTileIndex = 6;
                        }
                        break;
                }

                return true;
            }
        };
        // Sets the released tile before any touch arrives. Without this line the sprite would
        // start on the sheet's first tile.
        sprite.mCurrentTileIndex = 6;
    }
}
