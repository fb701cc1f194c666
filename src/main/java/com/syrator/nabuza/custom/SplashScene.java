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
        GameUtils.setTextureFolder(false);
        BitmapTextureAtlas logoAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager,
                512, 256, TextureOptions.BILINEAR);

        TextureRegion LOGO_REGION = BitmapTextureAtlasTextureRegionFactory.createFromAsset(logoAtlas,
                Main.getInstance(),
                "default_logo.png");

        logoAtlas.load();

        GameUtils.setTextureFolder(true);
        BitmapTextureAtlas backgroundAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager,
                512, 1024, TextureOptions.BILINEAR);

        TextureRegion BACKGROUND_REGION = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backgroundAtlas,
                Main.getInstance(),
                "default.jpg");

        backgroundAtlas.load();

        BitmapTextureAtlas nabuzaAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager,
                1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        TiledTextureRegion NABUZA_REGION = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(nabuzaAtlas,
                Main.getInstance(),
                "default_nabuza.png", 2, 2);

        nabuzaAtlas.load();

        BitmapTextureAtlas lemonAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager,
                64, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        TiledTextureRegion LEMON_REGION = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(lemonAtlas,
                Main.getInstance(),
                "default_lemonlight.png", 1, 3);

        lemonAtlas.load();

        BitmapTextureAtlas whiteAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager,
                64, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        TiledTextureRegion WHITE_REGION = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(whiteAtlas,
                Main.getInstance(),
                "default_whitelight.png", 1, 3);

        whiteAtlas.load();

        BitmapTextureAtlas nightAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager,
                512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        TiledTextureRegion NIGHT_REGION = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(nightAtlas,
                Main.getInstance(),
                "default_luckybag.png", 2, 2);

        nightAtlas.load();

        Sprite LOGO = new Sprite(28, 45, LOGO_REGION, Main.getInstance().engine.mVertexBufferObjectManager);

        AnimatedSprite NABUZA = new AnimatedSprite(84, 275, NABUZA_REGION, Main.getInstance().engine.mVertexBufferObjectManager);
        NABUZA.animate(200L);

        AnimatedSprite LEMON_LIGHT_ONE = new AnimatedSprite(408, 107, LEMON_REGION, Main.getInstance().engine.mVertexBufferObjectManager);
        LEMON_LIGHT_ONE.animate(new long[]{200, 200, 200, 200}, new int[]{0, 1, 2, 1});

        AnimatedSprite BAG_ONE = new AnimatedSprite(54, 570, NIGHT_REGION, Main.getInstance().engine.mVertexBufferObjectManager);
        BAG_ONE.animate(200L);

        AnimatedSprite BAG_TWO = new AnimatedSprite(273, 570, NIGHT_REGION, Main.getInstance().engine.mVertexBufferObjectManager);
        BAG_TWO.animate(200L);

        AnimatedSprite BAG_THREE = new AnimatedSprite(14, 544, NIGHT_REGION, Main.getInstance().engine.mVertexBufferObjectManager);
        BAG_THREE.setScale(0.8f);
        BAG_THREE.animate(200L);

        AnimatedSprite BAG_FOUR = new AnimatedSprite(313, 544, NIGHT_REGION, Main.getInstance().engine.mVertexBufferObjectManager);
        BAG_FOUR.setScale(0.8f);
        BAG_FOUR.animate(200L);

        AnimatedSprite BAG_FIVE = new AnimatedSprite(-18, 521, NIGHT_REGION, Main.getInstance().engine.mVertexBufferObjectManager);
        BAG_FIVE.setScale(0.7f);
        BAG_FIVE.animate(200L);

        AnimatedSprite BAG_SIX = new AnimatedSprite(345, 521, NIGHT_REGION, Main.getInstance().engine.mVertexBufferObjectManager);
        BAG_SIX.setScale(0.7f);
        BAG_SIX.animate(200L);

        AnimatedSprite WHITE_LIGHT_ONE = new AnimatedSprite(364, 107, WHITE_REGION.deepCopy(), Main.getInstance().engine.mVertexBufferObjectManager);
        WHITE_LIGHT_ONE.animate(new long[]{200, 200, 200, 200}, new int[]{0, 1, 2, 1});

        AnimatedSprite WHITE_LIGHT_TWO = new AnimatedSprite(99, 101, WHITE_REGION.deepCopy(), Main.getInstance().engine.mVertexBufferObjectManager);
        WHITE_LIGHT_TWO.animate(new long[]{200, 200, 200, 200}, new int[]{0, 1, 2, 1});

        AnimatedSprite WHITE_LIGHT_THREE = new AnimatedSprite(259, 93, WHITE_REGION.deepCopy(), Main.getInstance().engine.mVertexBufferObjectManager);
        WHITE_LIGHT_THREE.animate(new long[]{200, 200, 200, 200}, new int[]{0, 1, 2, 1});

        AnimatedSprite WHITE_LIGHT_FOUR = new AnimatedSprite(1, 106, WHITE_REGION.deepCopy(), Main.getInstance().engine.mVertexBufferObjectManager);
        WHITE_LIGHT_FOUR.animate(new long[]{200, 200, 200, 200}, new int[]{0, 1, 2, 1});

        root = new Sprite(0, 0, BACKGROUND_REGION, Main.getInstance().engine.mVertexBufferObjectManager);
        root.attachChild(LOGO);
        root.attachChild(BAG_SIX);
        root.attachChild(BAG_FIVE);
        root.attachChild(BAG_FOUR);
        root.attachChild(BAG_THREE);
        root.attachChild(BAG_TWO);
        root.attachChild(BAG_ONE);
        root.attachChild(NABUZA);
        root.attachChild(LEMON_LIGHT_ONE);
        root.attachChild(WHITE_LIGHT_ONE);
        root.attachChild(WHITE_LIGHT_TWO);
        root.attachChild(WHITE_LIGHT_THREE);
        root.attachChild(WHITE_LIGHT_FOUR);
    }
}
