package com.syrator.nabuza.dialog;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.GiftScene;
import com.syrator.nabuza.Main;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Bottom-row button that opens GiftScene. It is built once through getInstance and then shared, so
 * its pressed flag and mCurrentTileIndex carry over to every scene that shows it.
 */
public final class MainMenuButton {
    private TiledTextureRegion buttonRegion;

    public AnimatedSprite sprite;

    public static MainMenuButton instance;

    public static MainMenuButton getInstance() {
        if (instance == null) {
            instance = new MainMenuButton();
        }
        return instance;
    }

    private MainMenuButton() {
        // The folder flag is shared, and other constructors leave it at either value, so it is set
        // right before this load.
        GameUtils.setTextureFolder(false);

        BitmapTextureAtlas texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // Each button that loads menu_btn.png uses its own pair of mCurrentTileIndex values: NavButton 0/1, this
        // one 2/3, MidMenuButton 4/5, ShopMenuButton 6/7 and BadgeMenuButton 8/9.
        buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture, Main.getInstance(), "menu_btn.png", 2, 5);
        texture.load();

        this.sprite = new AnimatedSprite(72.0f, 725, buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
            boolean pressed = false;
            @Override
            public final boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                // Down arms pressed. Move re-arms or disarms it depending on position. Up acts
                // only while armed, and outside disarms. Returning true claims every event.
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        pressed = true;
                        mCurrentTileIndex = 3;
                        Main.playFx();
                        break;
                    // A release after dragging out of bounds does nothing, because the move case
                    // already cleared pressed.
                    case TouchEvent.ACTION_UP:
                        if (pressed) {
                            mCurrentTileIndex = 2;

                            Main.getInstance().switchScene(GiftScene.getInstance());
                        }
                        break;
                    case TouchEvent.ACTION_MOVE:
                        // The bounds are strict, so a local x of exactly 0 or exactly mWidth counts as
                        // outside, and the same holds for y against getHeight().
                        boolean inTouchArea = this.mWidth > pTouchAreaLocalX
                                           && 0 < pTouchAreaLocalX
                                           && this.getHeight() > pTouchAreaLocalY
                                           && 0 < pTouchAreaLocalY;

                        if (inTouchArea) {
                            pressed = true;
                            mCurrentTileIndex = 3;
                        } else {
                            pressed = false;
                            mCurrentTileIndex = 2;
                        }
                        break;
                    case TouchEvent.ACTION_OUTSIDE:
                        if (pressed) {
                            pressed = false;
                            mCurrentTileIndex = 2;
                        }
                        break;
                }

                return true;
            }
        };
        // Starts on 2, the value the handlers return to on release.
        sprite.mCurrentTileIndex = 2;
    }
}
