/*
 * Builds the result display from four asset textures: an animated background, a winner sprite
 * frozen on one frame, an animated accessory and a static flag. The panel is a lazily created
 * singleton. The first getInstance(winner) loads the atlases and builds the children, and later
 * calls only switch the winner frame. reset() drops the instance, so the next getInstance loads
 * the textures and builds the children again.
 */
package com.syrator.nabuza.custom;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public final class ResultPanel extends Entity {
    private static ResultPanel instance;
    /**
     * Maps to a tile of the three-frame winner strip. Both 0 and 1 give tile 0, and n gives n - 1,
     * so winner 3 shows tile 2, the last frame.
     */
    private int winnerIndex;
    private TiledTextureRegion winnerRegion;
    private TiledTextureRegion backgroundRegion;
    private TiledTextureRegion accRegion;
    private ITextureRegion flagRegion;
    private AnimatedSprite winnerSprite;

    /**
     * setTextureFolder runs before any image is loaded. Each atlas gets load() right after its region
     * is made from it.
     */
    private ResultPanel(int winner) {
        this.winnerIndex = 0;
        this.winnerIndex = winner;
        GameUtils.setTextureFolder(true);
        BitmapTextureAtlas winnerAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR);
        Main main = Main.getInstance();
        // The strip is 1 column by 3 rows, giving the three winner frames.
        this.winnerRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(winnerAtlas, main, "result_winner.png", 1, 3);
        winnerAtlas.load();
        BitmapTextureAtlas backgroundAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR);
        main = Main.getInstance();
        this.backgroundRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(backgroundAtlas, main, "result_bg.png", 1, 2);
        backgroundAtlas.load();
        BitmapTextureAtlas accAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 128, 256, TextureOptions.BILINEAR);
        main = Main.getInstance();
        this.accRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(accAtlas, main, "result_acc.png", 1, 4);
        accAtlas.load();
        BitmapTextureAtlas flagAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 128, TextureOptions.BILINEAR);
        main = Main.getInstance();
        this.flagRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(flagAtlas, main, "result_flag.png");
        flagAtlas.load();
        AnimatedSprite bgSprite = new AnimatedSprite(22.0f, 3.0f, this.backgroundRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        // Steps through both background frames every 200 ms, looping.
        bgSprite.animate(200L);
        attachChild(bgSprite);
        this.winnerSprite = new AnimatedSprite(7.0f, 64.0f, this.winnerRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        // The winner sprite is never animated, only set to the frame chosen from winnerIndex.
        this.winnerSprite.mCurrentTileIndex = this.winnerIndex != 0 ? this.winnerIndex - 1 : 0;
        attachChild(this.winnerSprite);
        AnimatedSprite accSprite = new AnimatedSprite(180.0f, 145.0f, this.accRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        accSprite.animate(200L);
        attachChild(accSprite);
        attachChild(new Sprite(8.0f, 288.0f, this.flagRegion, Main.getInstance().engine.mVertexBufferObjectManager));
    }

    public static ResultPanel getInstance(int winner) {
        if (instance == null) {
            instance = new ResultPanel(winner);
        } else {
            instance.winnerIndex = winner;
            // Reuses the built panel and its loaded textures and only changes the displayed winner
            // frame.
            instance.winnerSprite.mCurrentTileIndex = instance.winnerIndex != 0 ? instance.winnerIndex - 1 : 0;
        }
        return instance;
    }

    public static void reset() {
        // After this, the next getInstance builds a new panel and loads new atlases.
        instance = null;
    }
}
