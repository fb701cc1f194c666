/*
 * Builds the shared gold button at 243,10 with the player's gold shown on it. getInstance creates
 * it once, reading saveData.user.gold for the first label, and setAmount replaces the label later.
 * A touch scales the button and the label together, and a release while armed switches to
 * CoinShopScene.getInstance(). The label is a child of the button sprite, so its coordinates are
 * local to it.
 */
package com.syrator.nabuza.dialog;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.invitation.CoinShopScene;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;

public final class GoldButton {
    private ITextureRegion buttonRegion;

    public Sprite sprite;
    /**
     * Being a child of the sprite, the label also takes the sprite's scale. While pressed it
     * therefore draws at about 1.1 × 1.1 = 1.21 of its resting size.
     */
    Text goldText;

    public static GoldButton instance;

    /**
     * Builds the button on the first call only, so the first label shows gold at that moment.
     * Later values need setAmount.
     */
    public static GoldButton getInstance() {
        if (instance == null) {
            instance = new GoldButton();
        }
        return instance;
    }

    private GoldButton() {
        GameUtils.setTextureFolder(true);

        // A 256 by 64 atlas, loaded while setTextureFolder(true) is in force.
        BitmapTextureAtlas texture = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256, 64, TextureOptions.BILINEAR);
        buttonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture, Main.getInstance(), "gold_btn.png");
        texture.load();

        this.sprite = new Sprite(243, 10, buttonRegion, Main.getInstance().engine.mVertexBufferObjectManager) {
            boolean pressed = false;
            @Override
            public final boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                // Down arms the button and enlarges both parts. Move arms or disarms it by a
                // strict inside test. Outside disarms it if armed. Up acts only while armed. Every
                // event returns true, so it is consumed here.
                switch (pSceneTouchEvent.getAction()) {
                    case TouchEvent.ACTION_DOWN:
                        pressed = true;
                        // The same setScale value goes to the sprite and to goldText so the label follows
                        // the button: 1.1 while pressed, 1.0 otherwise.
                        this.setScale(1.1f);
                        goldText.setScale(1.1f);
                        Main.playFx();
                        break;
                    case TouchEvent.ACTION_UP:
                        if (pressed) {
                            // The scene switch comes before the scales are reset, and the reset
                            // still runs on this sprite afterwards.
                            Main.getInstance().switchScene(CoinShopScene.getInstance());
                            this.setScale(1.0f);
                            goldText.setScale(1.0f);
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
                            goldText.setScale(1.1f);
                        } else {
                            pressed = false;
                            this.setScale(1.0f);
                            goldText.setScale(1.0f);
                        }
                        break;
                    case TouchEvent.ACTION_OUTSIDE:
                        if (pressed) {
                            pressed = false;
                            this.setScale(1.0f);
                            goldText.setScale(1.0f);
                        }
                        break;
                }

                return true;
            }
        };

        // Sized for 10 characters, so formatNumber's output for the gold value must fit.
        goldText = new Text(125, 17, GameUtils.defaultFont, GameUtils.formatNumber(GameUtils.saveData.user.gold), 10, Main.getInstance().engine.mVertexBufferObjectManager);
        // Places the text so that x 125 falls at half its mWidth. With mWidth 40 this gives x 105.
        goldText.setPosition(125 - goldText.mWidth / 2 + 0, 17 + 0);
        this.sprite.attachChild(goldText);
    }

    /**
     * Repositions after setting the text, because the offset depends on the new mWidth.
     */
    public void setAmount(int amount) {
        goldText.setText(GameUtils.formatNumber(amount));
        goldText.setPosition(125 - goldText.mWidth / 2 + 0, 17 + 0);
    }
}
