/*
 * Shows a level screen as one shared scene: a full-screen rectangle, an alert image, a title and
 * three rows (low, middle, high), each an icon inside a frame. levelIndex/12 picks a tier. Tier 0,
 * 1 or 2 makes that row's frame blink and its icon cycle, and any other tier leaves every row at
 * rest. The constructor loads all textures and builds the tree once. getInstance reuses it,
 * resetting all six sprites before animating the new tier, and clearInstance drops it so the next
 * getInstance builds and loads everything again.
 */
package com.syrator.nabuza.dialog;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public final class LevelScene extends Scene {

    /**
     * Set by the first getInstance and reused until clearInstance sets it back to null.
     */
    private static LevelScene instance;
    public boolean enabled = false;



    /**
     * Used only to choose the tier. getInstance overwrites it each time the scene is reused.
     */
    private int levelIndex;

    /**
     * Icon sheets are three columns of one row, tiles 0 to 2. The frame sheets below are one
     * column of three rows.
     */
    private TiledTextureRegion highRegion;
    private TiledTextureRegion middleRegion;
    private TiledTextureRegion lowRegion;
    private ITextureRegion alertRegion;


    private TiledTextureRegion highFrameRegion;
    private TiledTextureRegion middleFrameRegion;
    private TiledTextureRegion lowFrameRegion;
    private ITextureRegion titleRegion;



    private Rectangle background;

    private AnimatedSprite highFrameSprite;
    private AnimatedSprite middleFrameSprite;
    private AnimatedSprite lowFrameSprite;


    AnimatedSprite highSprite;
    AnimatedSprite middleSprite;
    AnimatedSprite lowSprite;


    private LevelScene(int levelIndex) {
        this.levelIndex = levelIndex;

        // The three icon sheets and the alert image load while this flag is true, and the frames
        // and title load after it is set to false. Moving a load across these calls changes which
        // setting it uses.
        GameUtils.setTextureFolder(true);





        BitmapTextureAtlas highTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager
                , 256, 128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        highRegion= BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
                highTextureAtlas, Main.getInstance(), "lv_high.png", 3, 1);
        highTextureAtlas.load();

        BitmapTextureAtlas middleTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager
                , 256, 128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        middleRegion= BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
                middleTextureAtlas, Main.getInstance(), "lv_middle.png", 3, 1);
        middleTextureAtlas.load();


        BitmapTextureAtlas lowTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager
                , 256, 128,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        lowRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
                lowTextureAtlas, Main.getInstance(), "lv_low.png", 3, 1);
        lowTextureAtlas.load();


        BitmapTextureAtlas alertTextureAtlas = new BitmapTextureAtlas(Main.getInstance()
                .engine.mTextureManager, 512, 512, TextureOptions.BILINEAR);
        alertRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                alertTextureAtlas, Main.getInstance(), "what_alert.png");
        alertTextureAtlas.load();



        GameUtils.setTextureFolder(false);

        BitmapTextureAtlas highFrameTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager
                , 512, 512,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        highFrameRegion= BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
                highFrameTextureAtlas, Main.getInstance(), "lv_high_frame.png", 1, 3);
        highFrameTextureAtlas.load();

        BitmapTextureAtlas middleFrameTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager
                , 512, 512,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        middleFrameRegion= BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
                middleFrameTextureAtlas, Main.getInstance(), "lv_middle_frame.png", 1, 3);
        middleFrameTextureAtlas.load();


        BitmapTextureAtlas lowFrameTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager
                , 512, 512,TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        lowFrameRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
                lowFrameTextureAtlas, Main.getInstance(), "lv_low_frame.png", 1, 3);
        lowFrameTextureAtlas.load();

        BitmapTextureAtlas titleTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 128, TextureOptions.BILINEAR);
        titleRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                titleTextureAtlas, Main.getInstance(), "lv_title.png");
        titleTextureAtlas.load();






        // Attached first, so it is drawn beneath every later child. At 480 by 800 from the origin,
        // it lies behind the alert, the title and the rows.
        background = new Rectangle(0,0, 480, 800, Main.getInstance().engine.mVertexBufferObjectManager);
        background.i(1.0f);
        attachChild(background);


        Sprite alertSprite = new Sprite(15, 179, alertRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        attachChild(alertSprite);

        Sprite titleSprite = new Sprite(46, 198, titleRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        attachChild(titleSprite);


        // Rows are 98 pixels apart (274, 372, 470). Frames rest on their default tile 0, which
        // stopAnimation(0) in getInstance restores. Each icon sits 12 pixels right of its frame
        // and 10 to 13 pixels down.
        highFrameSprite = new AnimatedSprite(20, 274, highFrameRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        attachChild(highFrameSprite);
        middleFrameSprite = new AnimatedSprite(20, 372, middleFrameRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        attachChild(middleFrameSprite);
        lowFrameSprite = new AnimatedSprite(20, 470, lowFrameRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        attachChild(lowFrameSprite);




        highSprite = new AnimatedSprite(32, 284, highRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        // Tile 1 is the resting icon tile. getInstance's stopAnimation(1) returns icons to it, so
        // a reused scene starts from the same look as a new one.
        highSprite.mCurrentTileIndex = 1;
        attachChild(highSprite);
        middleSprite = new AnimatedSprite(32, 382, middleRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        middleSprite.mCurrentTileIndex = 1;
        attachChild(middleSprite);
        lowSprite = new AnimatedSprite(32, 483, lowRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        lowSprite.mCurrentTileIndex = 1;
        attachChild(lowSprite);





        // Every 12 levels form one tier; blink that tier's frame, then animate its icon.
        switch(levelIndex/12){

            // Integer division truncates toward zero, so levelIndex 0 to 11, and also -1 to -11,
            // give tier 0. 12 to 23 give 1 and 24 to 35 give 2. 36 or more, or -12 and below,
            // reach default with no animation.
            case 0 :
                // The frame alternates tiles 1 and 2 every 150 ms with loop count 6. When it
                // starts, the listener runs the icon through 0,1,2,1 at 200 ms a step, an 800 ms
                // cycle.
                lowFrameSprite.animate(new long[]{150, 150}, new int[]{1, 2}, 6
                        , new AnimatedSprite.IAnimationListener() {
                    // Nothing is needed when the frame finishes, because the icon animation was
                    // already started from onAnimationStarted.
                    @Override
                    public void onAnimationFinished() {
                    }

                    @Override
                    public void onAnimationStarted() {
                        lowSprite.animate(new long[]{200, 200, 200, 200}
                                , new int[]{0,1,2,1});

                    }
                });
                break;


            case 1 :
                middleFrameSprite.animate(new long[]{150, 150}, new int[]{1, 2}, 6
                        , new AnimatedSprite.IAnimationListener() {
                    @Override
                    public void onAnimationFinished() {
                    }

                    @Override
                    public void onAnimationStarted() {
                        middleSprite.animate(new long[]{200, 200, 200, 200}
                                , new int[]{0,1,2,1});

                    }
                });
                break;


            case 2 :
                highFrameSprite.animate(new long[]{150, 150}, new int[]{1, 2}, 6
                        , new AnimatedSprite.IAnimationListener() {
                    @Override
                    public void onAnimationFinished() {
                    }

                    @Override
                    public void onAnimationStarted() {
                        highSprite.animate(new long[]{200, 200, 200, 200}
                                , new int[]{0,1,2,1});
                    }
                });
                break;



            default: break;
        }

        // Turns off the scene's own background fill, so the rectangle attached first is what lies
        // under the content.
        this.mBackgroundEnabled = false;



    }

    /**
     * levelIndex builds the scene only on the first call. After that it just replaces levelIndex and
     * restarts the animations.
     */
    public static LevelScene getInstance(int levelIndex) {
        if (instance == null) {
            instance = new LevelScene(levelIndex);
        } else {
            // Stored before the switch below, because that switch reads scene.levelIndex to choose
            // the tier.
            instance.levelIndex = levelIndex;
            // Every row is stopped, not just the previous tier's, since the previous tier is not
            // tracked. Frames return to tile 0 and icons to tile 1, the same resting tiles the
            // constructor leaves.
            instance.highFrameSprite.stopAnimation(0);
            instance.highSprite.stopAnimation(1);
            instance.middleFrameSprite.stopAnimation(0);
            instance.middleSprite.stopAnimation(1);
            instance.lowFrameSprite.stopAnimation(0);
            instance.lowSprite.stopAnimation(1);


            // The listeners capture this local rather than reading the static field, so they still
            // reach these sprites if clearInstance later sets instance to null.
            LevelScene scene = instance;

            new StringBuilder("MY LEVEL : ").append(scene.levelIndex/12);








            // Same tier choice and animation pair as the constructor. A change to one switch must
            // be matched in the other, or a first show and a later show will look different.
            switch(scene.levelIndex/12){

                case 0 :
                    scene.lowFrameSprite.animate(new long[]{150, 150}, new int[]{1, 2}, 6
                            , new AnimatedSprite.IAnimationListener() {
                        @Override
                        public void onAnimationFinished() {
                        }

                        @Override
                        public void onAnimationStarted() {
                            scene.lowSprite.animate(new long[]{200, 200, 200, 200}
                                    , new int[]{0,1,2,1});

                        }
                    });
                    break;


                case 1 :
                    scene.middleFrameSprite.animate(new long[]{150, 150}, new int[]{1, 2}, 6
                            , new AnimatedSprite.IAnimationListener() {
                        @Override
                        public void onAnimationFinished() {
                        }

                        @Override
                        public void onAnimationStarted() {
                            scene.middleSprite.animate(new long[]{200, 200, 200, 200}
                                    , new int[]{0,1,2,1});

                        }
                    });
                    break;


                case 2 :
                    scene.highFrameSprite.animate(new long[]{150, 150}, new int[]{1, 2}, 6
                            , new AnimatedSprite.IAnimationListener() {
                        @Override
                        public void onAnimationFinished() {
                        }

                        @Override
                        public void onAnimationStarted() {
                            scene.highSprite.animate(new long[]{200, 200, 200, 200}
                                    , new int[]{0,1,2,1});
                        }
                    });
                    break;


                default: break;
            }




        }

        return instance;
    }

    /**
     * Only drops the reference. The next getInstance runs the constructor again, which creates and
     * loads a new set of atlases.
     */
    public static void clearInstance() {
        instance = null;
    }
}
