/*
 * Builds and refreshes one reward popup whose root is textSprite: a fixed text image with three
 * tiled sprites and a "+ N" text attached to it as children. The first show call loads four
 * textures and builds this tree. Later calls reuse the same object and only change tile indices
 * and the text. levelIndex picks the same tile in two three-tile sheets, and jewelReward decides
 * which amount is shown and which of two resource tiles appears.
 */
package com.syrator.nabuza.dialog;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.HorizontalAlign;

public final class EventBonusPopup{




    /**
     * Holds the one popup built by show. It stays set after the first call, so the textures load
     * once and later calls only update the existing sprites.
     */
    public static EventBonusPopup instance;


    private TiledTextureRegion res123Region;
    /**
     * Two tiles: both the constructor and show use tile 0 when jewelReward is non-zero and tile 1
     * when it is zero.
     */
    private TiledTextureRegion resRegion;
    private TiledTextureRegion resultRegion;
    private ITextureRegion textRegion;



    private AnimatedSprite res123Sprite;
    private AnimatedSprite resSprite;
    private AnimatedSprite resultSprite;

    private Text bonusText;


    /**
     * Root of the popup. Every other sprite and the text are attached to it, so their coordinates
     * are relative to it, and placing or attaching this one sprite moves the whole popup.
     */
    public Sprite textSprite;





    private EventBonusPopup(int levelIndex, int jewelReward, int goldReward) {




        // The three tiled sheets below load while this flag is true, and it is set back to false
        // before the text image loads. Moving a load across these two calls changes which setting
        // that asset uses.
        GameUtils.setTextureFolder(true);



        BitmapTextureAtlas res123TextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64,256, TextureOptions.BILINEAR);
        res123Region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
                res123TextureAtlas, Main.getInstance(), "to_event_7_res_123.png", 1, 3);
        res123TextureAtlas.load();



        BitmapTextureAtlas resTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 64,128, TextureOptions.BILINEAR);
        resRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
                resTextureAtlas, Main.getInstance(), "to_event_7_res.png", 1, 2);
        resTextureAtlas.load();



        BitmapTextureAtlas resultTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 256,256, TextureOptions.BILINEAR);
        resultRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
                resultTextureAtlas, Main.getInstance(), "to_event_7_result.png", 1, 3);
        resultTextureAtlas.load();



        GameUtils.setTextureFolder(false);




        BitmapTextureAtlas textTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512,256, TextureOptions.BILINEAR);
        textRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                textTextureAtlas, Main.getInstance(), "to_event_7_res_text2.png");
        textTextureAtlas.load();











        textSprite =  new Sprite(62, 393, textRegion, Main.getInstance().engine.mVertexBufferObjectManager);

        res123Sprite = new AnimatedSprite(45, 0, res123Region, Main.getInstance().engine.mVertexBufferObjectManager);
        // Tiles are numbered from 0, so levelIndex 1 to 3 map to the sheet's three rows. For
        // example, levelIndex 2 shows tile 1.
        res123Sprite.mCurrentTileIndex = levelIndex-1;

        resSprite = new AnimatedSprite(15, 63, resRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        resSprite.mCurrentTileIndex = jewelReward;

        resultSprite =  new AnimatedSprite(0, 64, resultRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        resultSprite.mCurrentTileIndex = levelIndex-1;


        // Created with room for 10 characters, so after the "+ " prefix 8 remain for the number.
        // The x offset 20+100 places it at 120 inside textSprite.
        bonusText = new Text(20+100, 80, GameUtils.defaultFont,
                "+", 10, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.mVertexBufferObjectManager);
        bonusText.setScale(1.2f);
        bonusText.setColor(0, 0, 0);



        // Children draw in attach order, so resSprite and the text are drawn over the two level
        // sprites.
        textSprite.attachChild(res123Sprite);

        textSprite.attachChild(resultSprite);
        textSprite.attachChild(resSprite);
        textSprite.attachChild(bonusText);



        // Only jewelReward == 0 shows goldReward and picks the second resource tile. Any other jewelReward, even a
        // negative one, shows jewelReward and ignores goldReward. For example, jewelReward 0 and goldReward 50 show "+ 50".
        if(jewelReward==0){
            resSprite.mCurrentTileIndex = 1 ;
            bonusText.setText("+ "+ goldReward);
        }
        else {
            resSprite.mCurrentTileIndex = 0  ;
            bonusText.setText("+ "+jewelReward);
        }





    }

    public static EventBonusPopup show(int levelIndex, int jewelReward, int goldReward) {
        if (instance == null) {
            instance = new EventBonusPopup(levelIndex, jewelReward, goldReward);
        } else {


            // Only tile indices and text change here. Positions, colour and scale from the first
            // call are kept, and the already loaded textures are reused.
            instance.resSprite.setVisible(true);
            instance.res123Sprite.mCurrentTileIndex = levelIndex - 1;
            instance.resultSprite.mCurrentTileIndex = levelIndex - 1;


            instance.resSprite.mCurrentTileIndex = jewelReward;

            if (jewelReward == 0) {
                instance.resSprite.mCurrentTileIndex = 1;
                instance.bonusText.setText("+ " + goldReward);
            }
            else {
                instance.resSprite.mCurrentTileIndex = 0;
                instance.bonusText.setText("+ " + jewelReward);
            }


        }

        return instance;
    }


}
