/*
 * Shows a Gold Mall screen with up to four items fetched from a server, each with a countdown, a
 * reward count, a percent and a button to join it. The private constructor starts LoadItemsTask.
 * Its background step fetches the item list and each item's image, reading from a file cache on
 * external storage first, and its UI step builds textures, sprites and touch handlers for the
 * first four items, or a bare screen when there are none. A tap on a slot's button runs
 * SubmitTask, which posts the item id, then rewrites that slot's texts and the player's gold.
 * show() is the singleton entry point, updateCountdowns() refreshes the timers, and reset() drops
 * the singleton so the next show() loads again. The tasks and the static methods share
 * goldmallItems, slotCount, the per-slot Text fields and the loading flag.
 */
package com.syrator.nabuza;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.syrator.nabuza.api.GoldMallApi;
import com.syrator.nabuza.api.ServerClient;
import com.syrator.nabuza.custom.ArgbTextureSource;
import com.syrator.nabuza.custom.BackgroundBoard;
import com.syrator.nabuza.custom.HudOverlay;
import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.data.PictureItem;
import com.syrator.nabuza.data.PictureList;
import com.syrator.nabuza.data.Stat;
import com.syrator.nabuza.dialog.AlertView;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;
import com.syrator.nabuza.dialog.MessageScene;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

/**
 * A singleton Scene. Its content is built asynchronously after construction, so fields that hold
 * sprites and texts stay null until LoadItemsTask.onPostExecute has run.
 */
public class GoldMallScene extends Scene {

    /**
     * The one scene that show() creates and returns. updateCountdowns() reads it and reset()
     * clears it.
     */
    private static GoldMallScene instance;
    /**
     * Holds JewelButton's shared sprite once loading finishes. show() reattaches it on later
     * calls, because another scene may have taken it in the meantime.
     */
    private Sprite jewelButtonSprite;
    private Sprite goldButtonSprite;
    private ITextureRegion buttonRegion;
    private ITextureRegion exitButtonRegion;
    private ITextureRegion backgroundRegion;
    private ITextureRegion titleRegion;
    public boolean locked = false;
    private ITextureRegion item0Region;
    private ITextureRegion item1Region;
    private ITextureRegion item2Region;
    private ITextureRegion item3Region;
    /**
     * Slot texts, three per slot (timer, reward, percent). A slot's texts are created only when
     * that slot index is below the number of loaded items, so texts for absent slots stay null.
     */
    private Text timerText0;
    private Text rewardText0;
    private Text percentText0;
    private Text timerText1;
    private Text rewardText1;
    private Text percentText1;
    private Text timerText2;
    private Text rewardText2;
    private Text percentText2;
    private Text timerText3;
    private Text rewardText3;
    private Text percentText3;
    /**
     * Set from the list size after loading, and 0 when the list is empty. SubmitTask and
     * updateCountdowns compare it with a slot index before they touch that slot's texts, so a slot
     * without texts is never written.
     */
    private int slotCount = 0;
    private boolean ready = false;
    /**
     * Replaced by LoadItemsTask, first from its background thread and then again in onPostExecute
     * with the returned value. SubmitTask and updateCountdowns index into its pictures list.
     */
    PictureList goldmallItems = new PictureList();
    /**
     * True from a task's onPreExecute until its onPostExecute or onCancelled.
     */
    private boolean loading = false;

    /**
     * Load the Gold Mall items
     */
    private final class LoadItemsTask extends AsyncTask {

        /**
         * Runs off the UI thread. It fetches the list with the session token, then gives every
         * returned item a bitmap, not only the four that get slots, and returns the list for
         * onPostExecute. A null result from getRequest, or an empty list, skips the image step and
         * is returned as it is.
         */
        protected final Object doInBackground(final Object[] args) {
            new GoldMallApi();
            final ServerClient client = new ServerClient();
            client.addParam("token", GameUtils.authToken);
            // getRequest is given the path and a numeric code, and its result is cast to
            // PictureList. A null result leads to the empty-screen branch of onPostExecute.
            goldmallItems = (PictureList) client.getRequest("/goldmall_items/get/", 147);
            if (goldmallItems != null && goldmallItems.pictures != null && goldmallItems.pictures.size() != 0) {
                for (final PictureItem item : goldmallItems.pictures) {
                    // Use the cached image if present, else download and cache it
                    String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.nabuza/";
                    String encoded = null;
                    try {
                        encoded = URLEncoder.encode(item.imageUrl, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    File f = new File(cachePath + encoded);
                    // A cache hit skips the network entirely. If the cached file no longer
                    // decodes, decodeFile gives null and the item keeps a null bitmap.
                    if (f.exists()) {
                        item.bitmap = BitmapFactory.decodeFile(cachePath + encoded);
                    } else {
                        // If url.openStream() throws, or the data decodes as no image, the bitmap
                        // stays null for this item and nothing is cached.
                        item.bitmap = null;
                        try {
                            URL url = new URL(item.imageUrl);
                            InputStream inputStream = url.openStream();

                            // The stream is closed only after decoding, because decodeStream reads
                            // the data from it.
                            item.bitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            // Throwing here jumps to the catch and skips the cache write, so a
                            // failed decode never leaves an empty or broken file behind.
                            if (item.bitmap == null) throw new IOException("No image at " + item.imageUrl);
                            File cacheDirectory = new File(cachePath);
                            // create the cache directory, if needed.
                            if (!cacheDirectory.exists()) {
                                // mkdir creates only the last directory level. Its boolean result
                                // is not checked, so a failure shows up as an IOException when the
                                // file is opened below.
                                cacheDirectory.mkdir();
                            }
                            File cacheFile = new File(cachePath, encoded);
                            // try-with-resources closes the stream even when compress or flush
                            // throws. That IOException goes to the outer catch, and the bitmap
                            // already decoded stays on the item.
                            try (OutputStream outStream = new FileOutputStream(cacheFile)) {
                                // PNG is lossless, so Android ignores the quality value of 100.
                                // The cached copy keeps the full pixel data of the downloaded
                                // image.
                                item.bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                                outStream.flush();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The list, with bitmaps filled in where loading worked, becomes the argument of
            // onPostExecute.
            return goldmallItems;
        }

        /**
         * Clears the flag that onPreExecute set. No scene content is built in this case.
         */
        protected final void onCancelled() {
            loading = false;
        }

        /**
         * Runs on the UI thread with the list from doInBackground. Both branches load the same
         * exit, background, button and title assets and attach the shared jewel and gold sprites.
         * Only the non-empty branch builds item slots, sets slotCount above zero and starts the
         * countdown message.
         */
        protected final void onPostExecute(final Object o) {
            goldmallItems = (PictureList) o;
            // Read the items
            if (goldmallItems != null && goldmallItems.pictures!=null && goldmallItems.pictures.size() > 0) {
                final int size = goldmallItems.pictures.size();
                final VertexBufferObjectManager vertexBufferObjectManager = Main.getInstance().engine.mVertexBufferObjectManager;
                // Cleared in both branches once the response is in hand.
                GameUtils.networkBusy = false;
                // Each static image gets its own atlas, loaded before its region is used. The
                // atlas must be at least as large as the asset, and this one is 256 by 64 for the
                // exit button.
                final BitmapTextureAtlas exitButtonAtlas = new BitmapTextureAtlas(
                        Main.getInstance().engine.mTextureManager, 256, 64, TextureOptions.BILINEAR
                );
                exitButtonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                        exitButtonAtlas, Main.getInstance(), "help_exit_btn.png"
                );
                exitButtonAtlas.load();

                final BitmapTextureAtlas backgroundAtlas = new BitmapTextureAtlas(
                        Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR
                );
                backgroundRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                        backgroundAtlas, Main.getInstance(), "golds_bg.png"
                );
                backgroundAtlas.load();

                // 0
                if (size > 0) {
                    // Wraps item 0's downloaded bitmap as a texture source. Each slot gets its own
                    // 512 by 1024 atlas, with the source placed at 0,0, and extractFromTexture
                    // cuts a region the size of that source. The blocks for slots 1 to 3 repeat
                    // this with their own index.
                    final ArgbTextureSource source = new ArgbTextureSource(goldmallItems.pictures.get(0).bitmap);
                    final BitmapTextureAtlas itemAtlas = new BitmapTextureAtlas(
                            Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA
                    );
                    itemAtlas.addTextureAtlasSource(source, 0, 0);
                    itemAtlas.load();
                    item0Region = TextureRegionFactory.extractFromTexture(itemAtlas, source);
                }
                // 1
                if (size > 1) {
                    final ArgbTextureSource source = new ArgbTextureSource(goldmallItems.pictures.get(1).bitmap);
                    final BitmapTextureAtlas itemAtlas = new BitmapTextureAtlas(
                            Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA
                    );
                    itemAtlas.addTextureAtlasSource(source, 0, 0);
                    itemAtlas.load();
                    item1Region = TextureRegionFactory.extractFromTexture(itemAtlas, source);
                }
                // 2
                if (size > 2) {
                    final ArgbTextureSource source = new ArgbTextureSource(goldmallItems.pictures.get(2).bitmap);
                    final BitmapTextureAtlas itemAtlas = new BitmapTextureAtlas(
                            Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA
                    );
                    itemAtlas.addTextureAtlasSource(source, 0, 0);
                    itemAtlas.load();
                    item2Region = TextureRegionFactory.extractFromTexture(itemAtlas, source);
                }
                // 3
                if (size > 3) {
                    final ArgbTextureSource source = new ArgbTextureSource(goldmallItems.pictures.get(3).bitmap);
                    final BitmapTextureAtlas itemAtlas = new BitmapTextureAtlas(
                            Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA
                    );
                    itemAtlas.addTextureAtlasSource(source, 0, 0);
                    itemAtlas.load();
                    item3Region = TextureRegionFactory.extractFromTexture(itemAtlas, source);
                }

                final BitmapTextureAtlas buttonAtlas = new BitmapTextureAtlas(
                        Main.getInstance().engine.mTextureManager, 256, 64, TextureOptions.BILINEAR
                );
                buttonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                        buttonAtlas, Main.getInstance(), "golds_btn.png"
                );
                buttonAtlas.load();

                final BitmapTextureAtlas titleAtlas = new BitmapTextureAtlas(
                        Main.getInstance().engine.mTextureManager, 512, 32, TextureOptions.BILINEAR
                );
                titleRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                        titleAtlas, Main.getInstance(), "goldmall_text.png"
                );
                titleAtlas.load();

                // Background
                mBackground = new SpriteBackground(BackgroundBoard.getInstance().sprite);
                final Sprite backgroundSprite = new Sprite(21, 108, backgroundRegion, vertexBufferObjectManager);
                attachChild(backgroundSprite);

                // The jewel sprite is shared between scenes, and an entity can have only one
                // parent. So it is detached from any current parent before it is attached here,
                // and its touch area is registered in this scene each time.
                final JewelButton jewelButton = JewelButton.getInstance();
                jewelButtonSprite = jewelButton.sprite;
                // Both branches end with the same attachChild() and registerTouchArea() calls on the sprite from
                // JewelButton.getInstance(). The else branch adds detachSelf() first, for a sprite whose
                // getParent() is already set; show() repeats this on later calls.
                if (jewelButtonSprite.getParent() == null) {
                    attachChild(jewelButtonSprite);
                    registerTouchArea(jewelButtonSprite);
                }
                else {
                    jewelButtonSprite.detachSelf();
                    attachChild(jewelButtonSprite);
                    registerTouchArea(jewelButtonSprite);
                }
                // Gold button
                final GoldButton goldButton = GoldButton.getInstance();
                goldButtonSprite = goldButton.sprite;
                if (goldButtonSprite.getParent() == null) {
                    attachChild(goldButtonSprite);
                    registerTouchArea(goldButtonSprite);
                }
                else {
                    goldButtonSprite.detachSelf();
                    attachChild(goldButtonSprite);
                    registerTouchArea(goldButtonSprite);
                }
                // Stores the full list size, which can be greater than four. Code that reads it
                // tests fixed thresholds (greater than 0, at least 2, 3 or 4), so only indexes 0
                // to 3 are ever used.
                slotCount = size;

                // Returns true for every event. Only case 1 acts, and only while pressed is still
                // set, so a touch that case 2 found outside 0..mWidth by 0..getHeight() does nothing on
                // release. Case 4 clears pressed as well.
                final Sprite exitButtonSprite = new Sprite(132, 672, exitButtonRegion, vertexBufferObjectManager) {
                    boolean pressed = false;

                    // AndEngine passes touchX and touchY in the sprite's local coordinates. That
                    // is why the ACTION_MOVE check compares them with 0 and with the sprite's own
                    // width and height.
                    public final boolean onAreaTouched(final TouchEvent touchEvent, final float touchX, final float touchY) {
                        switch (touchEvent.getAction()) {
                            case TouchEvent.ACTION_DOWN:
                                pressed = true;
                                this.setScale(1.1f);
                                // Play a sound when the button is touched
                                Main.playFx();
                                break;
                            case TouchEvent.ACTION_UP:
                                if (pressed) {
                                    this.setScale(1.0f);
                                    // Undoes the goldMallOpen set in show(), on every release
                                    // while pressed, whether or not the scene changes.
                                    GameUtils.goldMallOpen = false;
                                    // Any lastSceneName other than these two leaves the current
                                    // scene in place.
                                    if (GameUtils.lastSceneName.equals("TestScene")) {
                                        Main.getInstance().switchScene(FriendRankScene.getInstance());
                                    }
                                    else if (GameUtils.lastSceneName.equals("WaitingRoomScene")) {
                                        Main.getInstance().switchScene(GameScene.getInstance());
                                    }
                                }
                                break;
                            case TouchEvent.ACTION_MOVE:
                                if (this.mWidth > touchX &&
                                    0 < touchX &&
                                    this.getHeight() > touchY &&
                                    0 < touchY
                                    ) {
                                    this.pressed = true;
                                    setScale(1.1f);

                                } else {
                                    this.pressed = false;
                                    setScale(1.0f);
                                }
                                break;
                            case TouchEvent.ACTION_OUTSIDE:
                                if (pressed) {
                                    this.pressed = false;
                                    setScale(1.0f);
                                }
                                break;
                        }
                        return true;
                    }
                };
                attachChild(exitButtonSprite);
                registerTouchArea(exitButtonSprite);
                // 0
                if (size > 0) {
                    // Slots sit on a two by two grid: x is 40 or 245, y is 171 or 415. Each slot's
                    // texts use the same coordinates in every slot, and only this sprite's
                    // position differs between slots.
                    final Sprite backSprite0 = new Sprite(40, 171, item0Region, vertexBufferObjectManager);
                    // The fifth Text argument is AndEngine's character capacity: 100 for the
                    // timer, which updateCountdowns rewrites, and 10 for reward and percent. Later
                    // strings set into these texts must fit the same capacity. For example, a
                    // winningProbability of "12.5" becomes "12.5%", five characters.
                    timerText0 = new Text(181, 90, GameUtils.defaultFont, "" + goldmallItems.pictures.get(0).startTime, 100, new TextOptions(HorizontalAlign.CENTER), vertexBufferObjectManager);
                    timerText0.setColor(0.0f, 0.0f, 0.0f);
                    // Every string change of a slot text in this class, here, in SubmitTask and in
                    // updateCountdowns, is followed by setX(181 - mWidth). Keep each change paired with
                    // that step.
                    timerText0.setX(181.0f - timerText0.mWidth);
                    // Right-aligning at x 181 by subtracting the width keeps the right edge fixed.
                    // For example, a text 40 wide lands at x 141.
                    rewardText0 = new Text(181, 126.0f, GameUtils.defaultFont, "" + goldmallItems.pictures.get(0).submitCount, 10, new TextOptions(HorizontalAlign.CENTER), vertexBufferObjectManager);
                    rewardText0.setColor(0.0f, 0.0f, 1.0f);
                    rewardText0.setX(181.0f - rewardText0.mWidth);
                    percentText0 = new Text(181, 164.0f, GameUtils.defaultFont, goldmallItems.pictures.get(0).winningProbability + "%", 10, new TextOptions(HorizontalAlign.CENTER), vertexBufferObjectManager);
                    percentText0.setColor(1.0f, 0.0f, 0.0f);
                    percentText0.setX(181.0f - percentText0.mWidth);
                    // HudOverlay is built from the slot sprite and its three texts, and only its
                    // background is attached to the scene. The Text fields are still kept, so
                    // later setText calls change what this slot shows.
                    HudOverlay hudOverlay = new HudOverlay(backSprite0, timerText0, rewardText0, percentText0);

                    attachChild(hudOverlay.background);

                    // The play button sits under its slot's sprite. It follows the same touch
                    // pattern as the exit button, but a release while pressed starts a new
                    // SubmitTask for this slot's item.
                    final Sprite playButtonSprite = new Sprite(37, 346, buttonRegion, vertexBufferObjectManager) {
                        boolean pressed = false;

                        public final boolean onAreaTouched(final TouchEvent touchEvent, final float touchX, final float touchY) {
                            switch (touchEvent.getAction()) {
                                case TouchEvent.ACTION_DOWN:
                                    pressed = true;
                                    this.setScale(1.1f);
                                    // Play a sound when the button is touched
                                    Main.playFx();
                                    break;
                                case TouchEvent.ACTION_UP:
                                    if (pressed) {
                                        this.setScale(1.0f);
                                        // Each qualifying release starts a separate SubmitTask
                                        // with item 0 as args[0]. The result comes back through
                                        // SubmitTask.onPostExecute, which finds the slot again by
                                        // item id.
                                        new SubmitTask().execute(goldmallItems.pictures.get(0));
                                    }
                                    break;
                                case TouchEvent.ACTION_MOVE:
                                    if (this.mWidth > touchX &&
                                            0 < touchX &&
                                            this.getHeight() > touchY &&
                                            0 < touchY
                                            ) {
                                        this.pressed = true;
                                        setScale(1.1f);

                                    } else {
                                        this.pressed = false;
                                        setScale(1.0f);
                                    }
                                    break;
                                case TouchEvent.ACTION_OUTSIDE:
                                    if (pressed) {
                                        this.pressed = false;
                                        setScale(1.0f);
                                    }
                                    break;
                            }
                            return true;
                        }
                    };
                    attachChild(playButtonSprite);
                    registerTouchArea(playButtonSprite);
                }

                //1
                if (size > 1) {
                    final Sprite backSprite1 = new Sprite(245, 171, item1Region, vertexBufferObjectManager);
                    timerText1 = new Text(181, 90, GameUtils.defaultFont, "" + goldmallItems.pictures.get(1).startTime, 100, new TextOptions(HorizontalAlign.CENTER), vertexBufferObjectManager);
                    timerText1.setColor(0.0f, 0.0f, 0.0f);
                    timerText1.setX(181.0f - timerText1.mWidth);
                    rewardText1 = new Text(181, 126.0f, GameUtils.defaultFont, "" + goldmallItems.pictures.get(1).submitCount, 10, new TextOptions(HorizontalAlign.CENTER), vertexBufferObjectManager);
                    rewardText1.setColor(0.0f, 0.0f, 1.0f);
                    rewardText1.setX(181.0f - rewardText1.mWidth);
                    percentText1 = new Text(181, 164.0f, GameUtils.defaultFont, goldmallItems.pictures.get(1).winningProbability + "%", 10, new TextOptions(HorizontalAlign.CENTER), vertexBufferObjectManager);
                    percentText1.setColor(1.0f, 0.0f, 0.0f);
                    percentText1.setX(181.0f - percentText1.mWidth);
                    HudOverlay hudOverlay = new HudOverlay(backSprite1, timerText1, rewardText1, percentText1);

                    attachChild(hudOverlay.background);

                    // Slot 1 is the right-hand column of the top row. Its handler differs from
                    // slot 0's only in the item index it submits.
                    final Sprite playButtonSprite = new Sprite(243, 346, buttonRegion, vertexBufferObjectManager) {
                        boolean pressed = false;

                        public final boolean onAreaTouched(final TouchEvent touchEvent, final float touchX, final float touchY) {
                            switch (touchEvent.getAction()) {
                                case TouchEvent.ACTION_DOWN:
                                    pressed = true;
                                    this.setScale(1.1f);
                                    // Play a sound when the button is touched
                                    Main.playFx();
                                    break;
                                case TouchEvent.ACTION_UP:
                                    if (pressed) {
                                        this.setScale(1.0f);
                                        new SubmitTask().execute(goldmallItems.pictures.get(1));
                                    }
                                    break;
                                case TouchEvent.ACTION_MOVE:
                                    if (this.mWidth > touchX &&
                                            0 < touchX &&
                                            this.getHeight() > touchY &&
                                            0 < touchY
                                            ) {
                                        this.pressed = true;
                                        setScale(1.1f);

                                    } else {
                                        this.pressed = false;
                                        setScale(1.0f);
                                    }
                                    break;
                                case TouchEvent.ACTION_OUTSIDE:
                                    if (pressed) {
                                        this.pressed = false;
                                        setScale(1.0f);
                                    }
                                    break;
                            }
                            return true;
                        }
                    };
                    attachChild(playButtonSprite);
                    registerTouchArea(playButtonSprite);
                }
                //2
                if (size > 2) {
                    final Sprite backSprite2 = new Sprite(40, 415, item2Region, vertexBufferObjectManager);
                    timerText2 = new Text(181, 90, GameUtils.defaultFont, "" + goldmallItems.pictures.get(2).startTime, 100, new TextOptions(HorizontalAlign.CENTER), vertexBufferObjectManager);
                    timerText2.setColor(0.0f, 0.0f, 0.0f);
                    timerText2.setX(181.0f - timerText2.mWidth);
                    rewardText2 = new Text(181, 126.0f, GameUtils.defaultFont, "" + goldmallItems.pictures.get(2).submitCount, 10, new TextOptions(HorizontalAlign.CENTER), vertexBufferObjectManager);
                    rewardText2.setColor(0.0f, 0.0f, 1.0f);
                    rewardText2.setX(181.0f - rewardText2.mWidth);
                    percentText2 = new Text(181, 164.0f, GameUtils.defaultFont, goldmallItems.pictures.get(2).winningProbability + "%", 10, new TextOptions(HorizontalAlign.CENTER), vertexBufferObjectManager);
                    percentText2.setColor(1.0f, 0.0f, 0.0f);
                    percentText2.setX(181.0f - percentText2.mWidth);
                    HudOverlay hudOverlay = new HudOverlay(backSprite2, timerText2, rewardText2, percentText2);

                    attachChild(hudOverlay.background);

                    // Slot 2 is the left-hand column of the bottom row, at y 589 for its button.
                    final Sprite playButtonSprite = new Sprite(37, 589, buttonRegion, vertexBufferObjectManager) {
                        boolean pressed = false;

                        public final boolean onAreaTouched(final TouchEvent touchEvent, final float touchX, final float touchY) {
                            switch (touchEvent.getAction()) {
                                case TouchEvent.ACTION_DOWN:
                                    pressed = true;
                                    this.setScale(1.1f);
                                    // Play a sound when the button is touched
                                    Main.playFx();
                                    break;
                                case TouchEvent.ACTION_UP:
                                    if (pressed) {
                                        this.setScale(1.0f);
                                        new SubmitTask().execute(goldmallItems.pictures.get(2));
                                    }
                                    break;
                                case TouchEvent.ACTION_MOVE:
                                    if (this.mWidth > touchX &&
                                            0 < touchX &&
                                            this.getHeight() > touchY &&
                                            0 < touchY
                                            ) {
                                        this.pressed = true;
                                        setScale(1.1f);

                                    } else {
                                        this.pressed = false;
                                        setScale(1.0f);
                                    }
                                    break;
                                case TouchEvent.ACTION_OUTSIDE:
                                    if (pressed) {
                                        this.pressed = false;
                                        setScale(1.0f);
                                    }
                                    break;
                            }
                            return true;
                        }
                    };
                    attachChild(playButtonSprite);
                    registerTouchArea(playButtonSprite);
                }
                //3
                if (size > 3) {
                    final Sprite backSprite3 = new Sprite(245, 415, item3Region, vertexBufferObjectManager);
                    timerText3 = new Text(181, 90, GameUtils.defaultFont, "" + goldmallItems.pictures.get(3).startTime, 100, new TextOptions(HorizontalAlign.CENTER), vertexBufferObjectManager);
                    timerText3.setColor(0.0f, 0.0f, 0.0f);
                    timerText3.setX(181.0f - timerText3.mWidth);
                    rewardText3 = new Text(181, 126.0f, GameUtils.defaultFont, "" + goldmallItems.pictures.get(3).submitCount, 10, new TextOptions(HorizontalAlign.CENTER), vertexBufferObjectManager);
                    rewardText3.setColor(0.0f, 0.0f, 1.0f);
                    rewardText3.setX(181.0f - rewardText3.mWidth);
                    percentText3 = new Text(181, 164.0f, GameUtils.defaultFont, goldmallItems.pictures.get(3).winningProbability + "%", 10, new TextOptions(HorizontalAlign.CENTER), vertexBufferObjectManager);
                    percentText3.setColor(1.0f, 0.0f, 0.0f);
                    percentText3.setX(181.0f - percentText3.mWidth);
                    HudOverlay hudOverlay = new HudOverlay(backSprite3, timerText3, rewardText3, percentText3);

                    attachChild(hudOverlay.background);

                    // Slot 3 is the right-hand column of the bottom row. It is the last slot, and
                    // items beyond index 3 get no sprite or button.
                    final Sprite playButtonSprite = new Sprite(243, 589, buttonRegion, vertexBufferObjectManager) {
                        boolean pressed = false;

                        public final boolean onAreaTouched(final TouchEvent touchEvent, final float touchX, final float touchY) {
                            switch (touchEvent.getAction()) {
                                case TouchEvent.ACTION_DOWN:
                                    pressed = true;
                                    this.setScale(1.1f);
                                    // Play a sound when the button is touched
                                    Main.playFx();
                                    break;
                                case TouchEvent.ACTION_UP:
                                    if (pressed) {
                                        this.setScale(1.0f);
                                        new SubmitTask().execute(goldmallItems.pictures.get(3));
                                    }
                                    break;
                                case TouchEvent.ACTION_MOVE:
                                    if (this.mWidth > touchX &&
                                            0 < touchX &&
                                            this.getHeight() > touchY &&
                                            0 < touchY
                                            ) {
                                        this.pressed = true;
                                        setScale(1.1f);

                                    } else {
                                        this.pressed = false;
                                        setScale(1.0f);
                                    }
                                    break;
                                case TouchEvent.ACTION_OUTSIDE:
                                    if (pressed) {
                                        this.pressed = false;
                                        setScale(1.0f);
                                    }
                                    break;
                            }
                            return true;
                        }
                    };
                    attachChild(playButtonSprite);
                    registerTouchArea(playButtonSprite);
                }
                // The title is attached last, so it is drawn above everything attached before it.
                final Sprite titleSprite = new Sprite(0, 740, titleRegion, vertexBufferObjectManager);
                attachChild(titleSprite);
                // With binding on ACTION_DOWN, the area that took the down event keeps getting
                // move and up events even after the finger leaves it. That lets the buttons'
                // ACTION_MOVE bounds check clear pressed. Front-to-back traversal offers a touch
                // to the topmost area first.
                mTouchAreaBindingOnActionDownEnabled = true;
                mOnAreaTouchTraversalFrontToBack = true;
                mTouchAreaBindingOnActionMoveEnabled = true;
                // Start the countdown timer when there is at least one item
                if (size > 0) {
                    GameUtils.goldMallTimerStarted = true;
                    Main.getInstance().handler.sendEmptyMessage(105);
                }
                // Hides the blocking indicator that onPreExecute showed and sets its overlay alpha
                // to 0.3, down from the 1.0 used during loading. SubmitTask.onPreExecute does not
                // change the alpha, so later submits show it at 0.3.
                IndicatorScene.getInstance().back();
                IndicatorScene.getInstance().overlay.setAlpha(0.3f);
            }
            else {
                // =========
                // NO ITEMS
                // =========
                final int size = 0;
                final VertexBufferObjectManager vertexBufferObjectManager = Main.getInstance().engine.mVertexBufferObjectManager;
                GameUtils.networkBusy = false;

                final BitmapTextureAtlas exitButtonAtlas = new BitmapTextureAtlas(
                        Main.getInstance().engine.mTextureManager, 256, 64, TextureOptions.BILINEAR
                );
                exitButtonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                        exitButtonAtlas, Main.getInstance(), "help_exit_btn.png"
                );
                exitButtonAtlas.load();

                final BitmapTextureAtlas backgroundAtlas = new BitmapTextureAtlas(
                        Main.getInstance().engine.mTextureManager, 512, 1024, TextureOptions.BILINEAR
                );
                backgroundRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                        backgroundAtlas, Main.getInstance(), "golds_bg.png"
                );
                backgroundAtlas.load();

                final BitmapTextureAtlas buttonAtlas = new BitmapTextureAtlas(
                        Main.getInstance().engine.mTextureManager, 256, 64, TextureOptions.BILINEAR
                );
                buttonRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                        buttonAtlas, Main.getInstance(), "golds_btn.png"
                );
                buttonAtlas.load();

                final BitmapTextureAtlas titleAtlas = new BitmapTextureAtlas(
                        Main.getInstance().engine.mTextureManager, 512, 32, TextureOptions.BILINEAR
                );
                titleRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                        titleAtlas, Main.getInstance(), "goldmall_text.png"
                );
                titleAtlas.load();
                // Background
                mBackground = new SpriteBackground(BackgroundBoard.getInstance().sprite);
                final Sprite backgroundSprite = new Sprite(21, 108, backgroundRegion, vertexBufferObjectManager);
                attachChild(backgroundSprite);

                final JewelButton jewelButton = JewelButton.getInstance();
                jewelButtonSprite = jewelButton.sprite;
                if (jewelButtonSprite.getParent() == null) {
                    attachChild(jewelButtonSprite);
                    registerTouchArea(jewelButtonSprite);
                }
                else {
                    jewelButtonSprite.detachSelf();
                    attachChild(jewelButtonSprite);
                    registerTouchArea(jewelButtonSprite);
                }
                // Gold button
                final GoldButton goldButton = GoldButton.getInstance();
                goldButtonSprite = goldButton.sprite;
                if (goldButtonSprite.getParent() == null) {
                    attachChild(goldButtonSprite);
                    registerTouchArea(goldButtonSprite);
                }
                else {
                    goldButtonSprite.detachSelf();
                    attachChild(goldButtonSprite);
                    registerTouchArea(goldButtonSprite);
                }
                slotCount = size;

                // Behaves the same as the exit button in the item branch: a release while pressed
                // clears goldMallOpen and may switch scene based on lastSceneName.
                final Sprite exitButtonSprite = new Sprite(132, 672, exitButtonRegion, vertexBufferObjectManager) {
                    boolean pressed = false;

                    public final boolean onAreaTouched(final TouchEvent touchEvent, final float touchX, final float touchY) {
                        switch (touchEvent.getAction()) {
                            case TouchEvent.ACTION_DOWN:
                                pressed = true;
                                this.setScale(1.1f);
                                // Play a sound when the button is touched
                                Main.playFx();
                                break;
                            case TouchEvent.ACTION_UP:
                                if (pressed) {
                                    this.setScale(1.0f);
                                    GameUtils.goldMallOpen = false;
                                    if (GameUtils.lastSceneName.equals("TestScene")) {
                                        Main.getInstance().switchScene(FriendRankScene.getInstance());
                                    }
                                    else if (GameUtils.lastSceneName.equals("WaitingRoomScene")) {
                                        Main.getInstance().switchScene(GameScene.getInstance());
                                    }
                                }
                                break;
                            case TouchEvent.ACTION_MOVE:
                                if (this.mWidth > touchX &&
                                    0 < touchX &&
                                    this.getHeight() > touchY &&
                                    0 < touchY
                                    ) {
                                    this.pressed = true;
                                    setScale(1.1f);

                                } else {
                                    this.pressed = false;
                                    setScale(1.0f);
                                }
                                break;
                            case TouchEvent.ACTION_OUTSIDE:
                                if (pressed) {
                                    this.pressed = false;
                                    setScale(1.0f);
                                }
                                break;
                        }
                        return true;
                    }
                };
                attachChild(exitButtonSprite);
                registerTouchArea(exitButtonSprite);

                final Sprite titleSprite = new Sprite(0, 740, titleRegion, vertexBufferObjectManager);
                attachChild(titleSprite);
                mTouchAreaBindingOnActionDownEnabled = true;
                mOnAreaTouchTraversalFrontToBack = true;
                mTouchAreaBindingOnActionMoveEnabled = true;
                IndicatorScene.getInstance().back();
                IndicatorScene.getInstance().overlay.setAlpha(0.3f);
            }
            // Cleared after either branch has finished building the scene.
            loading = false;
        }

        /**
         * Runs on the thread that called execute(), inside the constructor. On first construction
         * instance is still null, so this uses the scene's own setChildScene() rather than instance.setChildScene().
         */
        protected final void onPreExecute() {
            // Sets the overlay to full opacity while loading. The last argument of setChildScene
            // makes the child modal for touch, so the half-built scene behind it takes no taps.
            loading = true;
            IndicatorScene.getInstance().overlay.setAlpha(1.0f);
            setChildScene(IndicatorScene.getInstance(),false, false, true);
            super.onPreExecute();
        }

        protected final void onProgressUpdate(final Object[] values) {
        }
    }

    /**
     * Submit an item to join the Gold Mall
     */
    final class SubmitTask extends AsyncTask {

        /**
         * Sends the item's id as goldmall_item_id together with the session token. Returns the
         * parsed Stat, or null.
         */
        protected final Object doInBackground(final Object[] args) {
            // The item comes from the args[0] that the play button's execute call passes in. Only
            // its id is sent.
            final PictureItem item = (PictureItem) args[0];
            new GoldMallApi();
            new Stat();
            final int itemId = item.id;
            final ServerClient client = new ServerClient();
            client.addParam("token", GameUtils.authToken);
            client.addParam("goldmall_item_id", Integer.toString(itemId));
            // getRequest is given the path and a numeric code, and its result is cast to Stat. A
            // null result reaches onPostExecute and is treated as failure.
            final Stat response = (Stat) client.getRequest("/goldmall_players/submit/", 148);
            return response;
        }

        protected final void onCancelled() {
            loading = false;
        }

        /**
         * Stat fields are read as follows: message is the result code, itemId is the item id, submitCount is
         * the new reward, winningProbability is the new percent caption, and ownGold is the player's gold after the
         * submit. A null result, a null message or any message other than "OK" (case ignored) counts as
         * failure.
         */
        protected final void onPostExecute(final Object o) {
            // Runs on the UI thread. Failure shows one of three messages, chosen by the result
            // code. Success updates the matching slot's texts and the player's gold, then shows
            // the AlertView.
            final Stat submitResult = (Stat) o;
            // Stays this empty PictureItem if no loaded item matches submitResult.itemId, and is
            // then passed to AlertView as is.
            PictureItem submittedItem = new PictureItem();
            // Read the result
            if (submitResult==null || submitResult.message==null || !submitResult.message.equalsIgnoreCase("OK")) {
                // Failed to join in Gold Mall
                if (submitResult!=null && submitResult.message!=null && submitResult.message.equalsIgnoreCase("NEED_MORE_GOLD")) {
                    // The message scene is built later, on the engine's update thread, while
                    // IndicatorScene.back() below runs right away on this thread. setChildScene
                    // replaces whatever child scene the scene has when the runnable runs.
                    Main.getInstance().runOnUpdateThread(new Runnable() {
                        public final void run() {
                            // Show a blocking scene
                            final MessageScene messageScene = MessageScene.show("", Main.getInstance().getString(R.string.not_enough_gold_notjoin));
                            setChildScene(messageScene, false, false, true);
                        }
                    });
                    // Hide blocking scene
                    IndicatorScene.getInstance().back();
                }
                else if (submitResult!=null && submitResult.message!=null && submitResult.message.equalsIgnoreCase("NOT_VALID_SUBMIT_TIME")) {
                    // Chosen only when the code is NOT_VALID_SUBMIT_TIME (case ignored). It shows
                    // the timeover_join string the same way.
                    Main.getInstance().runOnUpdateThread(new Runnable() {
                        public final void run() {
                            // Show a blocking scene
                            final MessageScene messageScene = MessageScene.show("", Main.getInstance().getString(R.string.timeover_join));
                            setChildScene(messageScene, false, false, true);
                        }
                    });
                    // Hide blocking scene
                    IndicatorScene.getInstance().back();
                }
                else {
                    // Failed for some other reason
                    Main.getInstance().runOnUpdateThread(new Runnable() {
                        // Covers a null result, a null message and any code other than the two
                        // handled above. All of these show fail_join.
                        public final void run() {
                            // Show a blocking scene
                            final MessageScene messageScene = MessageScene.show("", Main.getInstance().getString(R.string.fail_join));
                            setChildScene(messageScene, false, false, true);
                        }
                    });
                    // Hide blocking scene
                    IndicatorScene.getInstance().back();
                }
            }
            else {
                // Successfully joined in Gold Mall
                for (int idx=0;idx<goldmallItems.pictures.size();idx++) {
                    // Matches by server id, not by position. If no item matches, no text changes,
                    // submittedItem stays empty, and the gold is still updated from the result.
                    if (goldmallItems.pictures.get(idx).id == submitResult.itemId) {
                        goldmallItems.pictures.get(idx).submitCount = submitResult.submitCount;
                        goldmallItems.pictures.get(idx).winningProbability = submitResult.winningProbability;
                        submittedItem = goldmallItems.pictures.get(idx);
                        // The slot index equals the list index. For example, a match at idx 1 with
                        // submitCount 12 and winningProbability "3.5" sets rewardText1 to "12" and
                        // percentText1 to "3.5%", and each text is then right-aligned again.
                        switch (idx) {
                            case 0:
                                if (slotCount>0) {
                                    rewardText0.setText("" + goldmallItems.pictures.get(idx).submitCount);
                                    rewardText0.setX(181.0f - rewardText0.mWidth);
                                    percentText0.setText(goldmallItems.pictures.get(idx).winningProbability+"%");
                                    percentText0.setX(181.0f - percentText0.mWidth);
                                }
                                break;
                            case 1:
                                if (slotCount>=2) {
                                    rewardText1.setText("" + goldmallItems.pictures.get(idx).submitCount);
                                    rewardText1.setX(181.0f - rewardText1.mWidth);
                                    percentText1.setText(goldmallItems.pictures.get(idx).winningProbability+"%");
                                    percentText1.setX(181.0f - percentText1.mWidth);
                                }
                                break;
                            case 2:
                                if (slotCount>=3) {
                                    rewardText2.setText("" + goldmallItems.pictures.get(idx).submitCount);
                                    rewardText2.setX(181.0f - rewardText2.mWidth);
                                    percentText2.setText(goldmallItems.pictures.get(idx).winningProbability+"%");
                                    percentText2.setX(181.0f - percentText2.mWidth);
                                }
                                break;
                            case 3:
                                if (slotCount>=4) {
                                    rewardText3.setText("" + goldmallItems.pictures.get(idx).submitCount);
                                    rewardText3.setX(181.0f - rewardText3.mWidth);
                                    percentText3.setText(goldmallItems.pictures.get(idx).winningProbability+"%");
                                    percentText3.setX(181.0f - percentText3.mWidth);
                                }
                                break;
                        }
                    }
                }
                // Update gold amount
                GoldButton.getInstance().setAmount(submitResult.ownGold);
                // The gold button, user.gold and lastGold all take submitResult.ownGold. Keep
                // the three in step.
                GameUtils.saveData.user.gold = submitResult.ownGold;
                GameUtils.saveData.lastGold = GameUtils.saveData.user.gold;
                // Hide blocking scene
                IndicatorScene.getInstance().back();
                // Show successful Enter message
                final AlertView alertScene = AlertView.getInstance(submittedItem);
                setChildScene(alertScene, false, false, true);
            }
            loading = false;
        }

        protected final void onPreExecute() {
            // Unlike LoadItemsTask, this leaves the overlay alpha unchanged. It uses the static
            // instance, which the first show() has already set.
            loading = true;
            // Show a blocking scene
            instance.setChildScene(IndicatorScene.getInstance(),false, false, true);
            super.onPreExecute();
        }

        protected final void onProgressUpdate(final Object[] values) {
        }
    }

    /**
     * The first call builds the scene, which starts the load. Later calls reuse the items already
     * loaded without fetching again; they only reattach the JewelButton and GoldButton sprites.
     * Call reset() to force a fresh load. Sets goldMallOpen, which the exit button clears.
     */
    public static GoldMallScene show() {
        // Set on every call, before the scene is created or reused. The exit button's release
        // clears it.
        GameUtils.goldMallOpen = true;
        if (instance == null) {
            // Construction starts the asynchronous load. The returned scene is empty until
            // LoadItemsTask.onPostExecute runs.
            instance = new GoldMallScene();
        }
        else {
            // Restore jewel button
            if (instance.jewelButtonSprite.getParent() == null) {
                instance.attachChild(instance.jewelButtonSprite);
                instance.registerTouchArea(instance.jewelButtonSprite);
            }
            else {
                instance.jewelButtonSprite.detachSelf();
                instance.attachChild(instance.jewelButtonSprite);
                instance.registerTouchArea(instance.jewelButtonSprite);
            }
            // Restore gold button
            if (instance.goldButtonSprite.getParent() == null) {
                instance.attachChild(instance.goldButtonSprite);
                instance.registerTouchArea(instance.goldButtonSprite);
            }
            else {
                instance.goldButtonSprite.detachSelf();
                instance.attachChild(instance.goldButtonSprite);
                instance.registerTouchArea(instance.goldButtonSprite);
            }
        }
        return instance;
    }

    /**
     * Update the countdowns on screen
     */
    public static void updateCountdowns(final int deltaSeconds) {
        // Refreshes timer texts only while the object from engine.currentScene() belongs to a class whose
        // simple name is GoldMallScene. Finish and server times are treated as milliseconds: their
        // difference, minus deltaSeconds * 1000, divided by 1000 gives seconds.
        if (instance != null){
            // Compares simple class names of the engine's current scene. Because of that check,
            // the timers change only while this scene is on screen.
            if (Main.getInstance() != null &&
                Main.getInstance().engine.currentScene().getClass().getSimpleName().equals(GoldMallScene.class.getSimpleName())
                ) {
                if (instance.slotCount>0) {
                    // startTimestamp holds finishTime and endTimestamp holds serverTime, as the
                    // names stand.
                    final long startTimestamp = (long) instance.goldmallItems.pictures.get(0).finishTime;
                    final long endTimestamp = (long) instance.goldmallItems.pictures.get(0).serverTime;
                    // Worked example: finishTime 1,000,000, serverTime 400,000 and deltaSeconds
                    // 100 give (600,000 − 100,000) / 1000 = 500 seconds left.
                    final int secondsLeft = (int) ((startTimestamp - endTimestamp - deltaSeconds * 1000) / 1000L);
                    // days and hours are both whole counts of the total seconds, not remainders.
                    // For example, 7,265 seconds gives hours 2 and days 0, and 90,000 seconds
                    // gives days 1.
                    final int days = secondsLeft/86400;
                    final int hours = secondsLeft/3600;
                    // The checks go from largest to smallest unit. Anything at zero or below shows
                    // the finished string, a day or more shows days, an hour or more shows hours,
                    // and the rest shows minutes and seconds.
                    if (secondsLeft<=0) {
                        instance.timerText0.setText(Main.getInstance().getString(R.string.finished));
                        instance.timerText0.setX(181.0f - instance.timerText0.mWidth);
                    }
                    else if (days>0) {
                        instance.timerText0.setText(days + Main.getInstance().getString(R.string.per_day));
                        instance.timerText0.setX(181.0f - instance.timerText0.mWidth);
                    }
                    else if (hours>0) {
                        instance.timerText0.setText(hours + Main.getInstance().getString(R.string.per_hour));
                        instance.timerText0.setX(181.0f - instance.timerText0.mWidth);
                    }
                    else {
                        // Minutes are not padded, but seconds are padded to two digits. For
                        // example, 500 seconds shows "8:20" and 65 seconds shows "1:05".
                        instance.timerText0.setText(secondsLeft/60 + ":" + (secondsLeft%60<10?("0"+secondsLeft%60):(secondsLeft%60)));
                        instance.timerText0.setX(181.0f - instance.timerText0.mWidth);
                    }
                }

                // Slot 1 repeats the slot 0 arithmetic using item 1's times and timerText1. It
                // runs only when the list has at least two items.
                if (instance.slotCount>1) {
                    final long startTimestamp = (long) instance.goldmallItems.pictures.get(1).finishTime;
                    final long endTimestamp = (long) instance.goldmallItems.pictures.get(1).serverTime;
                    final int secondsLeft = (int) ((startTimestamp - endTimestamp - deltaSeconds * 1000) / 1000L);
                    final int days = secondsLeft/86400;
                    final int hours = secondsLeft/3600;
                    if (secondsLeft<=0) {
                        instance.timerText1.setText(Main.getInstance().getString(R.string.finished));
                        instance.timerText1.setX(181.0f - instance.timerText1.mWidth);
                    }
                    else if (days>0) {
                        instance.timerText1.setText(days + Main.getInstance().getString(R.string.per_day));
                        instance.timerText1.setX(181.0f - instance.timerText1.mWidth);
                    }
                    else if (hours>0) {
                        instance.timerText1.setText(hours + Main.getInstance().getString(R.string.per_hour));
                        instance.timerText1.setX(181.0f - instance.timerText1.mWidth);
                    }
                    else {
                        instance.timerText1.setText(secondsLeft/60 + ":" + (secondsLeft%60<10?("0"+secondsLeft%60):(secondsLeft%60)));
                        instance.timerText1.setX(181.0f - instance.timerText1.mWidth);
                    }
                }

                // Slot 2 uses item 2's times and timerText2, and runs only when at least three
                // items were loaded.
                if (instance.slotCount>2) {
                    final long startTimestamp = (long) instance.goldmallItems.pictures.get(2).finishTime;
                    final long endTimestamp = (long) instance.goldmallItems.pictures.get(2).serverTime;
                    final int secondsLeft = (int) ((startTimestamp - endTimestamp - deltaSeconds * 1000) / 1000L);
                    final int days = secondsLeft/86400;
                    final int hours = secondsLeft/3600;
                    if (secondsLeft<=0) {
                        instance.timerText2.setText(Main.getInstance().getString(R.string.finished));
                        instance.timerText2.setX(181.0f - instance.timerText2.mWidth);
                    }
                    else if (days>0) {
                        instance.timerText2.setText(days + Main.getInstance().getString(R.string.per_day));
                        instance.timerText2.setX(181.0f - instance.timerText2.mWidth);
                    }
                    else if (hours>0) {
                        instance.timerText2.setText(hours + Main.getInstance().getString(R.string.per_hour));
                        instance.timerText2.setX(181.0f - instance.timerText2.mWidth);
                    }
                    else {
                        instance.timerText2.setText(secondsLeft/60 + ":" + (secondsLeft%60<10?("0"+secondsLeft%60):(secondsLeft%60)));
                        instance.timerText2.setX(181.0f - instance.timerText2.mWidth);
                    }
                }

                // Slot 3 uses item 3's times and timerText3. Items past index 3 have no timer, and
                // their times are never read here.
                if (instance.slotCount>3) {
                    final long startTimestamp = (long) instance.goldmallItems.pictures.get(3).finishTime;
                    final long endTimestamp = (long) instance.goldmallItems.pictures.get(3).serverTime;
                    final int secondsLeft = (int) ((startTimestamp - endTimestamp - deltaSeconds * 1000) / 1000L);
                    final int days = secondsLeft/86400;
                    final int hours = secondsLeft/3600;
                    if (secondsLeft<=0) {
                        instance.timerText3.setText(Main.getInstance().getString(R.string.finished));
                        instance.timerText3.setX(181.0f - instance.timerText3.mWidth);
                    }
                    else if (days>0) {
                        instance.timerText3.setText(days + Main.getInstance().getString(R.string.per_day));
                        instance.timerText3.setX(181.0f - instance.timerText3.mWidth);
                    }
                    else if (hours>0) {
                        instance.timerText3.setText(hours + Main.getInstance().getString(R.string.per_hour));
                        instance.timerText3.setX(181.0f - instance.timerText3.mWidth);
                    }
                    else {
                        instance.timerText3.setText(secondsLeft/60 + ":" + (secondsLeft%60<10?("0"+secondsLeft%60):(secondsLeft%60)));
                        instance.timerText3.setX(181.0f - instance.timerText3.mWidth);
                    }
                }
            }
        }
    }

    /**
     * Drops the singleton without touching the old scene's children. The next show() constructs a
     * new scene, which fetches the items again.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Private, so show() is the only way to create the scene. The argument given to execute is not
     * read by doInBackground.
     */
    private GoldMallScene() {
        // Load the items; the task shows a blocking scene while it runs
        new LoadItemsTask().execute(true);
    }

}
