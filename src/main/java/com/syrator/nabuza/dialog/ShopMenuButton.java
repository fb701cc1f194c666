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
 * Bottom-row button that opens InvitationScene. It uses X 6 on release and 7 while pressed, from
 * the shared menu_btn.png values. There is one shared instance.
 */
public final class ShopMenuButton {
    private TiledTextureRegion buttonRegion;

    public AnimatedSprite sprite;

    public static ShopMenuButton instance;

    public static ShopMenuButton getInstance() {
        if (instance == null) {
            instance = new ShopMenuButton();
        }
        return instance;
    }

    private ShopMenuButton() {
        GameUtils.setTextureFolder(false);

        BitmapTextureAtlas texture = new BitmapTextureAtlas(Main.getInstance().engine.j, 256, 512, TextureOptions.f);
        buttonRegion = BitmapTextureAtlasTextureRegionFactory.a(texture, Main.getInstance(), "menu_btn.png", 2, 5);
        texture.f();

        this.sprite = new AnimatedSprite(347.0f, 725, buttonRegion, Main.getInstance().engine.i) {
            boolean pressed = false;
            @Override
            public final boolean a(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

                switch (pSceneTouchEvent.d()) {
                    case TouchEvent.ACTION_DOWN:
                        pressed = true;
                        X = 7;
                        Main.playFx();
                        break;
                    case TouchEvent.ACTION_UP:
                        if (pressed) {
                            X = 6;
                            Main.getInstance().switchScene(InvitationScene.getInstance());
                        }
                        break;
                    // pressed follows the pointer. Moving back inside re-arms it after leaving, so
                    // the release still opens InvitationScene.
                    case TouchEvent.ACTION_MOVE:
                        boolean inTouchArea = this.L > pTouchAreaLocalX
                                && 0 < pTouchAreaLocalX
                                && this.e() > pTouchAreaLocalY
                                && 0 < pTouchAreaLocalY;

                        if (inTouchArea) {
                            pressed = true;
                            X = 7;
                        } else {
                            pressed = false;
                            X = 6;
                        }
                        break;
                    // Resets only when armed. An outside event for an unarmed button leaves X as
                    // it is.
                    case TouchEvent.ACTION_OUTSIDE:
                        if (pressed) {
                            pressed = false;
                            X = 6;
                        }
                        break;
                }

                return true;
            }
        };
        // Starts on the same value the release sets.
        sprite.X = 6;
    }
}
