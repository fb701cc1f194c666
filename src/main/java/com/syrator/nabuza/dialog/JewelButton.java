/*
 * Builds the shared jade button at 9,10 with the player's jade shown on it. getInstance creates it
 * once, reading saveData.user.jade for the first label, and setAmount replaces the label later. A
 * touch scales the button and the label together, and a release while armed switches to
 * GemShopScene.getInstance(). The label is a child of the button sprite, so its coordinates are
 * local to it.
 */
package com.syrator.nabuza.dialog;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.invitation.GemShopScene;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;

public final class JewelButton {
    private ITextureRegion buttonRegion;

    public Sprite sprite;
    /**
     * Being a child of the sprite, the label also takes the sprite's scale. While pressed it
     * therefore draws at about 1.1 × 1.1 = 1.21 of its resting size.
     */
    Text countText;

    public static JewelButton instance;

    /**
     * Builds the button on the first call only, so the first label shows jade at that moment.
     * Later values need setAmount.
     */
    public static JewelButton getInstance() {
        if (instance == null) {
            instance = new JewelButton();
        }
        return instance;
    }

    private JewelButton() {
        GameUtils.setTextureFolder(true);

        // A 256 by 64 atlas, loaded while setTextureFolder(true) is in force.
        BitmapTextureAtlas texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 64, TextureOptions.BILINEAR);
        buttonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture, Main.getInstance(), "jewel_mini_btn.png");
        texture.load();

        this.sprite = new Sprite(9, 10, buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
            boolean pressed = false;
            @Override
            public final boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                // Down arms the button and enlarges both parts. Move arms or disarms it by a
                // strict inside test. Outside disarms it if armed. Up acts only while armed. Every
                // event returns true, so it is consumed here.
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        pressed = true;
                        // The same setScale value goes to the sprite and to countText so the label
                        // follows the button: 1.1 while pressed, 1.0 otherwise.
                        this.setScale(1.1f);
                        countText.setScale(1.1f);
                        Main.playFx();
                        break;
                    case TouchEvent.ACTION_UP:
                        if (pressed) {
                            // The scene switch comes before the scales are reset, and the reset
                            // still runs on this sprite afterwards.
                            Main.getInstance().switchScene(GemShopScene.getInstance());
                            this.setScale(1.0f);
                            countText.setScale(1.0f);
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
                            countText.setScale(1.1f);
                        } else {
                            pressed = false;
                            this.setScale(1.0f);
                            countText.setScale(1.0f);
                        }
                        break;
                    case TouchEvent.ACTION_OUTSIDE:
                        if (pressed) {
                            pressed = false;
                            this.setScale(1.0f);
                            countText.setScale(1.0f);
                        }
                        break;
                }

                return true;
            }
        };

        // Sized for 10 characters, so formatNumber's output for the jade value must fit.
        countText = new Text(90, 17, GameUtils.defaultFont, GameUtils.formatNumber(GameUtils.saveData.user.jade), 10, Main.getInstance().engine.mVertexBufferObjectManager);
        // Places the text so that x 90 falls at half its mWidth. With mWidth 30 this gives x 75.
        countText.setPosition(90 - countText.mWidth / 2 + 0, 17 + 0);
        this.sprite.attachChild(countText);
    }

    /**
     * Repositions after setting the text, because the offset depends on the new mWidth.
     */
    public void setAmount(int amount) {
        countText.setText(GameUtils.formatNumber(amount));
        countText.setPosition(90 - countText.mWidth / 2 + 0, 17 + 0);
    }
}
