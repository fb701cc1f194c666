/*
 * Builds the shared bottom-row message button with a count badge. getInstance creates it once from
 * an initial count, and setCount later shows or hides the badge and rewrites the number. The badge
 * sprite and the count text are children of the button sprite, so they move with it and are placed
 * in its local coordinates. A release while armed switches to MessageScene.getInstance().
 */
package com.syrator.nabuza.dialog;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.MessageScene;
import com.syrator.nabuza.Main;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;

/**
 * Bottom-row button that opens MessageScene, with a count badge and number added to it. It uses mCurrentTileIndex
 * 8 on release and 9 while pressed.
 */
public final class BadgeMenuButton {
    /**
     * Cut as a 2 by 5 grid, giving tile indices 0 to 9. This button takes the last pair.
     */
    private TiledTextureRegion buttonRegion;
    private ITextureRegion badgeRegion;
    private Text countText;
    public AnimatedSprite sprite;

    private Sprite badgeSprite;

    public static BadgeMenuButton instance;

    /**
     * count is read only while instance is null. Later calls return the existing button unchanged,
     * so later counts must go through setCount.
     */
    public static BadgeMenuButton getInstance(int count) {
        if (instance == null) {
            instance = new BadgeMenuButton(count);
        }
        return instance;
    }

    private BadgeMenuButton(int count) {
        GameUtils.setTextureFolder(true);

        // The badge image goes into its own 64 by 64 atlas with setTextureFolder(true). The folder
        // flag is then set to false before the button sheet is loaded.
        BitmapTextureAtlas countTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64, 64, TextureOptions.BILINEAR);
        badgeRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(countTextureAtlas, Main.getInstance(), "count.png");
        countTextureAtlas.load();

        GameUtils.setTextureFolder(false);
        BitmapTextureAtlas menuButtonTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        buttonRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(menuButtonTextureAtlas, Main.getInstance(), "menu_btn.png", 2, 5);
        menuButtonTextureAtlas.load();

        // Placed at 410,725, the rightmost slot of the bottom row.
        this.sprite = new AnimatedSprite(410.0f, 725, buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
            boolean pressed = false;
            @Override
            public final boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                // Down arms the button, shows tile 9 and calls Main.playFx. Move re-arms or
                // disarms it by a strict inside test. Outside disarms it if armed. Up switches
                // scenes only while armed. Every event returns true, so each one is claimed.
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        pressed = true;
                        mCurrentTileIndex = 9;
                        Main.playFx();
                        break;
                    case TouchEvent.ACTION_UP:
                        if (pressed) {
                            mCurrentTileIndex = 8;
                            Main.getInstance().switchScene(MessageScene.getInstance());
                        }
                        break;
                    case TouchEvent.ACTION_MOVE:
                        boolean inTouchArea = this.mWidth > pTouchAreaLocalX
                                           && 0 < pTouchAreaLocalX
                                           && this.getHeight() > pTouchAreaLocalY
                                           && 0 < pTouchAreaLocalY;

                        if (inTouchArea) {
                            pressed = true;
                            mCurrentTileIndex = 9;
                        } else {
                            pressed = false;
                            mCurrentTileIndex = 8;
                        }
                        break;
                    case TouchEvent.ACTION_OUTSIDE:
                        if (pressed) {
                            pressed = false;
                            mCurrentTileIndex = 8;
                        }
                        break;
                }

                return true;
            }
        };
        // Shows the released tile before any touch arrives.
        sprite.mCurrentTileIndex = 8;


        // The Text holds up to 10 characters of String.valueOf(count).
        countText = new Text(25 + 10, 2, GameUtils.defaultFont, String.valueOf(count), 10, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
        // The constructor centres the text on 30, 7 in the button's local space, while setCount
        // centres it on 37, 2. With mWidth 12 and height 20, the text sits at 24, -3 here and at
        // 31, -8 after setCount.
        countText.setPosition(30 - countText.mWidth / 2 + 0, 7 - countText.getHeight() / 2);
        countText.setScale(0.8f);

        // The badge at local 10,-13 reaches above the button's top edge. It is attached before
        // countText, so the number draws over it.
        badgeSprite = new Sprite(10, -13, badgeRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        sprite.attachChild(badgeSprite);

        sprite.attachChild(countText);


        // A zero count gets setVisible(false) on both the text and the badge. setCount applies the same
        // rule later.
        if (count == 0) {
            countText.setVisible(false);
            badgeSprite.setVisible(false);
        }
    }

    /**
     * Accepts any int: 0 hides the badge, and every other value shows it with the new number.
     */
    public void setCount(int count) {
        // Any nonzero count, negatives included, gets setVisible(true).
        if (count == 0) {
            countText.setVisible(false);
            badgeSprite.setVisible(false);
        } else {
            countText.setVisible(true);
            badgeSprite.setVisible(true);
        }

        // The text is updated even for zero, so it is already current when a later nonzero count
        // calls setVisible(true).
        countText.setText(String.valueOf(count));
        // Repositions after the text change, because the offset depends on the new mWidth.
        countText.setPosition(37 - countText.mWidth / 2 + 0, 2 - countText.getHeight() / 2);
    }
}
