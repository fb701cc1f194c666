/*
 * Builds a lazily created scene that dims the screen with a translucent 480x800 rectangle and
 * plays a looping three-frame animation on top of it. mBackgroundEnabled is turned off, so the
 * scene draws no background of its own over what lies beneath. resetInstance drops the cached
 * scene, so the next getInstance call builds a new one and loads its texture again.
 */
package com.syrator.nabuza.custom;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public final class IndicatorScene extends Scene {
    private TiledTextureRegion indicatorRegion;
    public Rectangle overlay;
    private static IndicatorScene instance;

    private IndicatorScene() {
        GameUtils.setTextureFolder(true);
        BitmapTextureAtlas indicatorAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // The image is cut into 3 columns and 1 row, giving frames 0 to 2.
        indicatorRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(indicatorAtlas, Main.getInstance(), "indicator.png", 3, 1);
        indicatorAtlas.load();
        this.overlay = new Rectangle(0f, 0f, 480f, 800f, Main.getInstance().engine.mVertexBufferObjectManager);
        this.overlay.i(0f);
        // With alpha 0.3 the scene below stays visible but dimmed.
        this.overlay.setAlpha(0.3f);
        this.attachChild(this.overlay);
        final AnimatedSprite indicator = new AnimatedSprite(178f, 338f, indicatorRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        // Loops all three frames, 70 ms each.
        indicator.animate(70L);
        this.attachChild(indicator);
        this.mBackgroundEnabled = false;
    }

    public static IndicatorScene getInstance() {
        if (instance == null)
            instance = new IndicatorScene();

        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }
}
