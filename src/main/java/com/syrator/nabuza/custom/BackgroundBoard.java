/*
 * Lazily builds one shared sprite that shows a board background: the first getInstance call
 * creates a 512x1024 bilinear atlas, reads the image asset into it, loads it and wraps the region
 * in a sprite at the origin. Later calls return the same object, so the image is read and loaded
 * only once.
 */
package com.syrator.nabuza.custom;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;

public final class BackgroundBoard {
    public final Sprite sprite;
    public static BackgroundBoard instance;

    private BackgroundBoard() {
        // Called before the region is created, so the asset read below sees this setting.
        GameUtils.setTextureFolder(true);
        BitmapTextureAtlas boardAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager,
                512, 1024, TextureOptions.BILINEAR);

        TextureRegion boardRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(boardAtlas,
                Main.getInstance(),
                "bg_board_a.jpg");

        boardAtlas.load();
        sprite = new Sprite(0, 0, boardRegion, Main.getInstance().engine.mVertexBufferObjectManager);
    }

    public static BackgroundBoard getInstance() {
        if (instance == null)
            instance = new BackgroundBoard();

        return instance;
    }
}
