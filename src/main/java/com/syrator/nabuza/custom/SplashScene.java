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
        BitmapTextureAtlas logoAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j,
                512, 256, TextureOptions.b);

        TextureRegion LOGO_REGION = BitmapTextureAtlasTextureRegionFactory.a(logoAtlas,
                Main.getInstance(),
                "default_logo.png");

        logoAtlas.f();

        GameUtils.setTextureFolder(true);
        BitmapTextureAtlas backgroundAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j,
                512, 1024, TextureOptions.b);

        TextureRegion BACKGROUND_REGION = BitmapTextureAtlasTextureRegionFactory.a(backgroundAtlas,
                Main.getInstance(),
                "default.jpg");

        backgroundAtlas.f();

        BitmapTextureAtlas nabuzaAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j,
                1024, 1024, TextureOptions.f);

        TiledTextureRegion NABUZA_REGION = BitmapTextureAtlasTextureRegionFactory.a(nabuzaAtlas,
                Main.getInstance(),
                "default_nabuza.png", 2, 2);

        nabuzaAtlas.f();

        BitmapTextureAtlas lemonAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j,
                64, 256, TextureOptions.f);

        TiledTextureRegion LEMON_REGION = BitmapTextureAtlasTextureRegionFactory.a(lemonAtlas,
                Main.getInstance(),
                "default_lemonlight.png", 1, 3);

        lemonAtlas.f();

        BitmapTextureAtlas whiteAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j,
                64, 256, TextureOptions.f);

        TiledTextureRegion WHITE_REGION = BitmapTextureAtlasTextureRegionFactory.a(whiteAtlas,
                Main.getInstance(),
                "default_whitelight.png", 1, 3);

        whiteAtlas.f();

        BitmapTextureAtlas nightAtlas = new BitmapTextureAtlas(Main.getInstance().engine.j,
                512, 512, TextureOptions.f);

        TiledTextureRegion NIGHT_REGION = BitmapTextureAtlasTextureRegionFactory.a(nightAtlas,
                Main.getInstance(),
                "default_luckybag.png", 2, 2);

        nightAtlas.f();

        Sprite LOGO = new Sprite(28, 45, LOGO_REGION, Main.getInstance().engine.i);

        AnimatedSprite NABUZA = new AnimatedSprite(84, 275, NABUZA_REGION, Main.getInstance().engine.i);
        NABUZA.a(200L);

        AnimatedSprite LEMON_LIGHT_ONE = new AnimatedSprite(408, 107, LEMON_REGION, Main.getInstance().engine.i);
        LEMON_LIGHT_ONE.b(new long[]{200, 200, 200, 200}, new int[]{0, 1, 2, 1});

        AnimatedSprite BAG_ONE = new AnimatedSprite(54, 570, NIGHT_REGION, Main.getInstance().engine.i);
        BAG_ONE.a(200L);

        AnimatedSprite BAG_TWO = new AnimatedSprite(273, 570, NIGHT_REGION, Main.getInstance().engine.i);
        BAG_TWO.a(200L);

        AnimatedSprite BAG_THREE = new AnimatedSprite(14, 544, NIGHT_REGION, Main.getInstance().engine.i);
        BAG_THREE.e(0.8f);
        BAG_THREE.a(200L);

        AnimatedSprite BAG_FOUR = new AnimatedSprite(313, 544, NIGHT_REGION, Main.getInstance().engine.i);
        BAG_FOUR.e(0.8f);
        BAG_FOUR.a(200L);

        AnimatedSprite BAG_FIVE = new AnimatedSprite(-18, 521, NIGHT_REGION, Main.getInstance().engine.i);
        BAG_FIVE.e(0.7f);
        BAG_FIVE.a(200L);

        AnimatedSprite BAG_SIX = new AnimatedSprite(345, 521, NIGHT_REGION, Main.getInstance().engine.i);
        BAG_SIX.e(0.7f);
        BAG_SIX.a(200L);

        AnimatedSprite WHITE_LIGHT_ONE = new AnimatedSprite(364, 107, WHITE_REGION.k(), Main.getInstance().engine.i);
        WHITE_LIGHT_ONE.b(new long[]{200, 200, 200, 200}, new int[]{0, 1, 2, 1});

        AnimatedSprite WHITE_LIGHT_TWO = new AnimatedSprite(99, 101, WHITE_REGION.k(), Main.getInstance().engine.i);
        WHITE_LIGHT_TWO.b(new long[]{200, 200, 200, 200}, new int[]{0, 1, 2, 1});

        AnimatedSprite WHITE_LIGHT_THREE = new AnimatedSprite(259, 93, WHITE_REGION.k(), Main.getInstance().engine.i);
        WHITE_LIGHT_THREE.b(new long[]{200, 200, 200, 200}, new int[]{0, 1, 2, 1});

        AnimatedSprite WHITE_LIGHT_FOUR = new AnimatedSprite(1, 106, WHITE_REGION.k(), Main.getInstance().engine.i);
        WHITE_LIGHT_FOUR.b(new long[]{200, 200, 200, 200}, new int[]{0, 1, 2, 1});

        root = new Sprite(0, 0, BACKGROUND_REGION, Main.getInstance().engine.i);
        root.b(LOGO);
        root.b(BAG_SIX);
        root.b(BAG_FIVE);
        root.b(BAG_FOUR);
        root.b(BAG_THREE);
        root.b(BAG_TWO);
        root.b(BAG_ONE);
        root.b(NABUZA);
        root.b(LEMON_LIGHT_ONE);
        root.b(WHITE_LIGHT_ONE);
        root.b(WHITE_LIGHT_TWO);
        root.b(WHITE_LIGHT_THREE);
        root.b(WHITE_LIGHT_FOUR);
    }
}
