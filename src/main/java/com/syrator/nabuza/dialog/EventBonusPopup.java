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

/**
 * This is not a scene. Everything is a child of textSprite, which the caller must attach to
 * display the popup.
 */
public final class EventBonusPopup{




    public static EventBonusPopup instance;


    private TiledTextureRegion res123Region;
    private TiledTextureRegion resRegion;
    private TiledTextureRegion resultRegion;
    private ITextureRegion textRegion;



    private AnimatedSprite res123Sprite;
    private AnimatedSprite resSprite;
    private AnimatedSprite resultSprite;

    private Text bonusText;


    public Sprite textSprite;





    private EventBonusPopup(int levelIndex, int gold, int cash) {




        GameUtils.setTextureFolder(true);



        BitmapTextureAtlas btaExampleTexture = new BitmapTextureAtlas(Main.getInstance().engine.j, 64,256, TextureOptions.b);
        res123Region = BitmapTextureAtlasTextureRegionFactory.a(
                btaExampleTexture, Main.getInstance(), "to_event_7_res_123.png", 1, 3);
        btaExampleTexture.f();



        BitmapTextureAtlas btaExampleTexture1 = new BitmapTextureAtlas(Main.getInstance().engine.j, 64,128, TextureOptions.b);
        resRegion = BitmapTextureAtlasTextureRegionFactory.a(
                btaExampleTexture1, Main.getInstance(), "to_event_7_res.png", 1, 2);
        btaExampleTexture1.f();



        BitmapTextureAtlas btaExampleTexture2 = new BitmapTextureAtlas(Main.getInstance().engine.j, 256,256, TextureOptions.b);
        resultRegion = BitmapTextureAtlasTextureRegionFactory.a(
                btaExampleTexture2, Main.getInstance(), "to_event_7_result.png", 1, 3);
        btaExampleTexture2.f();



        GameUtils.setTextureFolder(false);




        BitmapTextureAtlas btaExampleTexture3 = new BitmapTextureAtlas(Main.getInstance().engine.j, 512,256, TextureOptions.b);
        textRegion = BitmapTextureAtlasTextureRegionFactory.a(
                btaExampleTexture3, Main.getInstance(), "to_event_7_res_text2.png");
        btaExampleTexture3.f();











        textSprite =  new Sprite(62, 393, textRegion, Main.getInstance().engine.i);

        res123Sprite = new AnimatedSprite(45, 0, res123Region, Main.getInstance().engine.i);
        // levelIndex-1 maps levels 1 to 3 onto the three tiles (0 to 2) of the 1x3 region. Level 0
        // would give -1.
        res123Sprite.X = levelIndex-1;

        resSprite = new AnimatedSprite(15, 63, resRegion, Main.getInstance().engine.i);
        resSprite.X = gold;

        resultSprite =  new AnimatedSprite(0, 64, resultRegion, Main.getInstance().engine.i);
        resultSprite.X = levelIndex-1;


        // The text is sized for 10 characters, so "+ " leaves room for at most 8 digits, e.g. "+
        // 99999999".
        bonusText = new Text(20+100, 80, GameUtils.defaultFont,
                "+", 10, new TextOptions(HorizontalAlign.CENTER), Main.getInstance().engine.i);
        bonusText.e(1.2f);
        bonusText.a(0, 0, 0);



        textSprite.b(res123Sprite);

        textSprite.b(resultSprite);
        textSprite.b(resSprite);
        textSprite.b(bonusText);



        // Only gold == 0 shows cash and picks the second resource tile. Any other gold, even a
        // negative one, shows gold and ignores cash. For example, gold 0 and cash 50 show "+ 50".
        if(gold==0){
            resSprite.X = 1 ;
            bonusText.a("+ "+ cash);
        }
        else {
            resSprite.X = 0  ;
            bonusText.a("+ "+gold);
        }





    }

    /**
     * Arguments are used to build the popup only on the first call. Later calls reuse the textures
     * and update the tiles and text in place.
     */
    public static EventBonusPopup show(int levelIndex, int gold, int cash) {
        if (instance == null) {
            instance = new EventBonusPopup(levelIndex, gold, cash);
        } else {


            instance.resSprite.b(true);
            instance.res123Sprite.X = levelIndex - 1;
            instance.resultSprite.X = levelIndex - 1;


            instance.resSprite.X = gold;

            if (gold == 0) {
                instance.resSprite.X = 1;
                instance.bonusText.a("+ " + cash);
            }
            else {
                instance.resSprite.X = 0;
                instance.bonusText.a("+ " + gold);
            }


        }

        return instance;
    }


}
