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
 * its pressed flag and X carry over to every scene that shows it.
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

        BitmapTextureAtlas texture = new BitmapTextureAtlas(Main.getInstance().engine.j, 256, 512, TextureOptions.f);
        // Each button that loads menu_btn.png uses its own pair of X values: NavButton 0/1, this
        // one 2/3, MidMenuButton 4/5, ShopMenuButton 6/7 and BadgeMenuButton 8/9.
        buttonRegion = BitmapTextureAtlasTextureRegionFactory.a(texture, Main.getInstance(), "menu_btn.png", 2, 5);
        texture.f();

        this.sprite = new AnimatedSprite(72.0f, 725, buttonRegion, Main.getInstance().engine.i) {
            boolean pressed = false;
            @Override
            public final boolean a(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                // Down arms pressed. Move re-arms or disarms it depending on position. Up acts
                // only while armed, and outside disarms. Returning true claims every event.
                switch (pSceneTouchEvent.d()) {
                    case TouchEvent.ACTION_DOWN:
                        pressed = true;
                        X = 3;
                        Main.playFx();
                        break;
                    // A release after dragging out of bounds does nothing, because the move case
                    // already cleared pressed.
                    case TouchEvent.ACTION_UP:
                        if (pressed) {
                            X = 2;

                            Main.getInstance().switchScene(GiftScene.getInstance());
                        }
                        break;
                    case TouchEvent.ACTION_MOVE:
                        // The bounds are strict, so a local x of exactly 0 or exactly L counts as
                        // outside, and the same holds for y against e().
                        boolean inTouchArea = this.L > pTouchAreaLocalX
                                           && 0 < pTouchAreaLocalX
                                           && this.e() > pTouchAreaLocalY
                                           && 0 < pTouchAreaLocalY;

                        if (inTouchArea) {
                            pressed = true;
                            X = 3;
                        } else {
                            pressed = false;
                            X = 2;
                        }
                        break;
                    case TouchEvent.ACTION_OUTSIDE:
                        if (pressed) {
                            pressed = false;
                            X = 2;
                        }
                        break;
                }

                return true;
            }
        };
        // Starts on 2, the value the handlers return to on release.
        sprite.X = 2;
    }
}
