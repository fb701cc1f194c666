package com.syrator.nabuza.dialog;

import com.syrator.nabuza.FriendRankScene;
import com.syrator.nabuza.GameScene;
import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.InfoDialog;
import com.syrator.nabuza.Main;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * First bottom-row button, at x 9. The row runs 9, 72, 135 and then 284, 347, 410, each 63 apart
 * within its group of three. Uses mCurrentTileIndex 0 on release and 1 while pressed.
 */
public final class NavButton {
    private TiledTextureRegion buttonRegion;

    public AnimatedSprite sprite;

    public static NavButton instance;

    public static NavButton getInstance() {
        if (instance == null) {
            instance = new NavButton();
        }
        return instance;
    }

    private NavButton() {
        GameUtils.setTextureFolder(false);

        BitmapTextureAtlas texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture, Main.getInstance(), "menu_btn.png", 2, 5);
        texture.load();

        this.sprite = new AnimatedSprite(9.0f, 725, buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
            boolean pressed = false;
            @Override
            public final boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        pressed = true;
                        mCurrentTileIndex = 1;
                        Main.playFx();
                        break;
                    case TouchEvent.ACTION_UP:
                        if (pressed) {
                            mCurrentTileIndex = 0;

                            // Until dataLoaded is true, a release only restores mCurrentTileIndex and opens
                            // nothing.
                            if (GameUtils.dataLoaded) {
                                // lastSceneName must be non-null once dataLoaded is true, because
                                // equals is called on it. Exactly "TestScene" shows
                                // FriendRankScene; any other value shows GameScene.
                                if (GameUtils.lastSceneName.equals("TestScene")) {
                                    InfoDialog.show(FriendRankScene.getInstance());
                                } else {
                                    InfoDialog.show(GameScene.getInstance());
                                }
                            }
                        }
                        break;
                    case TouchEvent.ACTION_MOVE:
                        // The bounds are strict, so touches exactly on 0, mWidth or getHeight() count as
                        // outside and disarm the button.
                        boolean inTouchArea = this.mWidth > pTouchAreaLocalX
                                           && 0 < pTouchAreaLocalX
                                           && this.getHeight() > pTouchAreaLocalY
                                           && 0 < pTouchAreaLocalY;

                        if (inTouchArea) {
                            pressed = true;
                            mCurrentTileIndex = 1;
                        } else {
                            pressed = false;
                            mCurrentTileIndex = 0;
                        }
                        break;
                    // Resets only when armed, so an outside event leaves an unarmed button
                    // unchanged.
                    case TouchEvent.ACTION_OUTSIDE:
                        if (pressed) {
                            pressed = false;
                            mCurrentTileIndex = 0;
                        }
                        break;
                }

                return true;
            }
        };
        sprite.mCurrentTileIndex = 0;
    }
}
