/*
 * Builds a composite splash picture: six textures are loaded, sprites are made from them, and
 * every sprite hangs under one background sprite exposed as root, so a caller attaches a single
 * entity. Each atlas is created, filled from its asset and loaded before the next one is made.
 * Animated sprites have their frame loops set up here at construction.
 */
package com.syrator.nabuza.custom;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public final class SplashScene {
    public final Sprite root;
    public static SplashScene instance;

    public SplashScene() {
        // The logo is read with the flag false; it is switched to true before the other assets, so
        // moving an asset across that switch changes the setting it is read with.
        GameUtils.setTextureFolder(false);
        BitmapTextureAtlas logoAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager,
                512, 256, TextureOptions.BILINEAR);

        TextureRegion logoRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(logoAtlas,
                Main.getInstance(),
                "default_logo.png");

        logoAtlas.load();

        GameUtils.setTextureFolder(true);
        BitmapTextureAtlas backgroundAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager,
                512, 1024, TextureOptions.BILINEAR);

        TextureRegion backgroundRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundAtlas,
                Main.getInstance(),
                "default.jpg");

        backgroundAtlas.load();

        BitmapTextureAtlas nabuzaAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager,
                1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        // 2x2 tiles give four frames, which animate(200L) below loops at 200 ms each.
        TiledTextureRegion nabuzaRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(nabuzaAtlas,
                Main.getInstance(),
                "default_nabuza.png", 2, 2);

        nabuzaAtlas.load();

        BitmapTextureAtlas lemonLightAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager,
                64, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        // One column of three tiles gives frames 0 to 2.
        TiledTextureRegion lemonLightRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(lemonLightAtlas,
                Main.getInstance(),
                "default_lemonlight.png", 1, 3);

        lemonLightAtlas.load();

        BitmapTextureAtlas whiteLightAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager,
                64, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        TiledTextureRegion whiteLightRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(whiteLightAtlas,
                Main.getInstance(),
                "default_whitelight.png", 1, 3);

        whiteLightAtlas.load();

        BitmapTextureAtlas luckyBagAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager,
                512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        // All six lucky-bag sprites below share this one region.
        TiledTextureRegion luckyBagRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(luckyBagAtlas,
                Main.getInstance(),
                "default_luckybag.png", 2, 2);

        luckyBagAtlas.load();

        Sprite logoSprite = new Sprite(28, 45, logoRegion, Main.getInstance().engine.mVertexBufferObjectManager);

        AnimatedSprite nabuzaSprite = new AnimatedSprite(84, 275, nabuzaRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        nabuzaSprite.animate(200L);

        AnimatedSprite lemonLightSprite = new AnimatedSprite(408, 107, lemonLightRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        // Frame order 0,1,2,1 at 200 ms each makes an 800 ms loop that steps back down instead of
        // jumping from the last frame to the first.
        lemonLightSprite.animate(new long[]{200, 200, 200, 200}, new int[]{0, 1, 2, 1});

        AnimatedSprite luckyBagSprite1 = new AnimatedSprite(54, 570, luckyBagRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        luckyBagSprite1.animate(200L);

        AnimatedSprite luckyBagSprite2 = new AnimatedSprite(273, 570, luckyBagRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        luckyBagSprite2.animate(200L);

        AnimatedSprite luckyBagSprite3 = new AnimatedSprite(14, 544, luckyBagRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        // Smaller bags sit higher and further to each side: scale 0.8 at y 544 and 0.7 at y 521,
        // against full size at y 570.
        luckyBagSprite3.setScale(0.8f);
        luckyBagSprite3.animate(200L);

        AnimatedSprite luckyBagSprite4 = new AnimatedSprite(313, 544, luckyBagRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        luckyBagSprite4.setScale(0.8f);
        luckyBagSprite4.animate(200L);

        AnimatedSprite luckyBagSprite5 = new AnimatedSprite(-18, 521, luckyBagRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        luckyBagSprite5.setScale(0.7f);
        luckyBagSprite5.animate(200L);

        AnimatedSprite luckyBagSprite6 = new AnimatedSprite(345, 521, luckyBagRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        luckyBagSprite6.setScale(0.7f);
        luckyBagSprite6.animate(200L);

        // Unlike the lucky bags, each white light gets its own deepCopy of the region.
        AnimatedSprite whiteLightSprite1 = new AnimatedSprite(364, 107, whiteLightRegion.deepCopy(), Main.getInstance().engine.mVertexBufferObjectManager);
        whiteLightSprite1.animate(new long[]{200, 200, 200, 200}, new int[]{0, 1, 2, 1});

        AnimatedSprite whiteLightSprite2 = new AnimatedSprite(99, 101, whiteLightRegion.deepCopy(), Main.getInstance().engine.mVertexBufferObjectManager);
        whiteLightSprite2.animate(new long[]{200, 200, 200, 200}, new int[]{0, 1, 2, 1});

        AnimatedSprite whiteLightSprite3 = new AnimatedSprite(259, 93, whiteLightRegion.deepCopy(), Main.getInstance().engine.mVertexBufferObjectManager);
        whiteLightSprite3.animate(new long[]{200, 200, 200, 200}, new int[]{0, 1, 2, 1});

        AnimatedSprite whiteLightSprite4 = new AnimatedSprite(1, 106, whiteLightRegion.deepCopy(), Main.getInstance().engine.mVertexBufferObjectManager);
        whiteLightSprite4.animate(new long[]{200, 200, 200, 200}, new int[]{0, 1, 2, 1});

        // Every other sprite becomes a child of this background, so moving or hiding root moves or
        // hides the whole splash.
        root = new Sprite(0, 0, backgroundRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        // Children draw in attach order, later on top: logo first, then bags from the smallest
        // outer pair to the full-size pair, then nabuzaSprite, then all lights last.
        root.attachChild(logoSprite);
        root.attachChild(luckyBagSprite6);
        root.attachChild(luckyBagSprite5);
        root.attachChild(luckyBagSprite4);
        root.attachChild(luckyBagSprite3);
        root.attachChild(luckyBagSprite2);
        root.attachChild(luckyBagSprite1);
        root.attachChild(nabuzaSprite);
        root.attachChild(lemonLightSprite);
        root.attachChild(whiteLightSprite1);
        root.attachChild(whiteLightSprite2);
        root.attachChild(whiteLightSprite3);
        root.attachChild(whiteLightSprite4);
    }
}
