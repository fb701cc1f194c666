/*
 * A clipped vertical list of rows, each 80 high, built by a SceneProvider, which scrolls by drag
 * with inertia and reports taps. A repeating 0.02 s timer calls updateScroll, which lays out the
 * rows and applies decaying velocity. While dragging, onScroll moves the list directly, and
 * onScrollFinished turns the last drag step into coasting velocity. onSceneTouchEvent records the
 * row under ACTION_DOWN and reports it on ACTION_UP, unless a scroll has started in between and
 * cleared it.
 */
package com.syrator.nabuza.custom;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;

public final class SceneScroller extends ScissorScene implements ScrollDetector.IScrollDetectorListener {
    private final int[] heights;
    private final SceneProvider provider;
    private final Scene[] scenes;
    private final SurfaceScrollDetector scrollDetector;
    /**
     * -1 means no row is pressed.
     */
    private int pressedIndex;
    /**
     * Content height minus view height. For 10 rows (800) in a 400-high view it is 400, so scroll
     * runs from -400 to 0. When the rows fit it is zero or less.
     */
    private final float maxScroll;
    private final int count;
    /**
     * Always 0 or below, and added to each row's y, so a negative value moves rows up.
     */
    private float scroll;
    private float velocity;
    private float savedVelocity;

    public SceneScroller(SceneProvider pProvider, int pY, int pHeight) {
        super(pHeight);
        this.pressedIndex = -1;
        GameUtils.setTextureFolder(true);
        BitmapTextureAtlas backTextureAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        TextureRegion messageBgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(backTextureAtlas, Main.getInstance(), "message_bg_back.png");
        backTextureAtlas.load();
        Sprite backImgSprite = new Sprite(0.0f, 155.0f, messageBgRegion, Main.getInstance().engine.mVertexBufferObjectManager);
        this.mBackground = new SpriteBackground(backImgSprite);
        this.provider = pProvider;
        // The count is read once, so rows the provider adds later are never shown.
        this.count = this.provider.getSceneCount();
        this.heights = new int[this.count];
        this.scenes = new Scene[this.count];
        int totalHeight = 0;
        for (int i = 0; i < this.count; i++) {
            this.heights[i] = 80;
            this.scenes[i] = new Scene();
            // The provider may return a different scene than the one it was given, and the
            // returned scene is the one kept.
            this.scenes[i] = this.provider.getScene(this.scenes[i], i);
            attachChild(this.scenes[i]);
            this.scenes[i].mBackgroundEnabled = false;
            totalHeight += this.heights[i];
        }
        // The overridden setPosition also runs layoutScenes, so the rows are placed as soon as the
        // scroller is.
        setPosition(38.0f, (float) pY);
        this.scroll = 0.0f;
        this.maxScroll = (float) (totalHeight - getDesignHeight());
        // Runs about 50 times a second, which sets the speed of coasting and of decay.
        registerUpdateHandler(new TimerHandler(0.02f, true, new ITimerCallback() {
            public final void onTimePassed(TimerHandler pTimerHandler) {
                SceneScroller.this.updateScroll();
            }
        }));
        this.scrollDetector = new SurfaceScrollDetector(this);
    }

    // applies inertia to the scroll offset and keeps it inside the content bounds
    private void updateScroll() {
        layoutScenes();
        // An overspeed value is only clamped on this tick and not applied. A velocity of 100
        // becomes 80, and on the next tick it is decayed to 78.4 and applied.
        if (Math.abs(this.velocity) > 80.0f) {
            if (this.velocity > 0.0f) {
                this.velocity = 80.0f;
            } else {
                this.velocity = -80.0f;
            }
        } else if (Math.abs(this.velocity) < 0.2f) {
            this.velocity = 0.0f;
        } else {
            // Loses 2% each tick, so -12 is applied as -11.76, and motion stops once the magnitude
            // falls under 0.2.
            this.velocity *= 0.98f;
            this.scroll += this.velocity;
            this.savedVelocity = this.velocity;
        }
        // Stopping at either end also stops coasting.
        if (this.scroll > 0.0f) {
            this.scroll = 0.0f;
            this.velocity = 0.0f;
        } else if (Math.abs(this.scroll) > Math.abs(this.maxScroll)) {
            this.scroll = -Math.abs(this.maxScroll);
            this.velocity = 0.0f;
        }
    }

    // positions each row and hides the rows outside the visible area
    private void layoutScenes() {
        float x0;
        float y0;
        int yOffset;
        for (int i = 0; i < this.count; i++) {
            Scene scene = this.scenes[i];
            x0 = super.getX();
            y0 = super.getY();
            // Row 0 sits 10 below the top. A later row sits at the sum of the earlier heights, so
            // row 1 is at 80 and row 2 at 160.
            if (i == 0) {
                yOffset = 10;
            } else {
                yOffset = 0;
                for (int j = 0; j < i; j++) {
                    yOffset += this.heights[j];
                }
            }
            scene.setPosition(x0, ((float) yOffset) + y0 + this.scroll);
            // A row is hidden when it lies wholly above the area or starts below its bottom.
            if (this.scenes[i].getY() + ((float) this.heights[i]) < super.getY() || this.scenes[i].getY() > super.getY() + ((float) getDesignHeight())) {
                this.scenes[i].setVisible(false);
            } else {
                this.scenes[i].setVisible(true);
            }
        }
    }

    /**
     * Clears the pressed row and calls setScale(1.0f) on every row.
     */
    private void resetPress() {
        this.pressedIndex = -1;
        for (int i = 0; i < this.count; i++) {
            this.scenes[i].setScale(1.0f);
        }
    }

    /**
     * Moves directly by pDistanceY. pDistanceY is kept in savedVelocity so that onScrollFinished() can carry the motion on as
     * coasting. Content that fits stays at the top, without coasting.
     */
    @Override
    public final void onScroll(float pDistanceY) {
        this.scroll += pDistanceY;
        this.savedVelocity = pDistanceY;
        // When the content fits, the list stays at the top and no coasting is kept.
        if (this.maxScroll <= 0.0f) {
            this.scroll = 0.0f;
            this.velocity = 0.0f;
            this.savedVelocity = 0.0f;
        } else if (this.scroll > 0.0f) {
            this.scroll = 0.0f;
            this.velocity = 0.0f;
        } else if (Math.abs(this.scroll) > Math.abs(this.maxScroll)) {
            this.scroll = -Math.abs(this.maxScroll);
            this.velocity = 0.0f;
        }
    }

    @Override
    public final void setPosition(float x, float y) {
        super.setPosition(x, y);
        layoutScenes();
    }

    @Override
    public final boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
        int i;
        boolean handled = true;
        // These local coordinates are used only for the in-area test. The hit test below uses
        // scene coordinates, as the row positions do.
        float localX = pSceneTouchEvent.getX() - super.getX();
        float localY = pSceneTouchEvent.getY() - super.getY();
        // Touches outside the area are not handled. If the action is ACTION_UP there, coasting resumes
        // through onScrollFinished() and the press is cleared.
        if (localX < 0.0f || localX > ((float) getDesignWidth()) || localY < 0.0f || localY > ((float) getDesignHeight())) {
            if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
                onScrollFinished();
                resetPress();
            }
            handled = false;
        } else {
            // Every in-area event goes to the detector, which may call onScrollStarted, onScroll
            // or onScrollFinished.
            this.scrollDetector.onTouchEvent(pSceneTouchEvent);
            switch (pSceneTouchEvent.getAction()) {
                case TouchEvent.ACTION_DOWN:
                    // Stops coasting and lays the rows out again, so the hit test uses their
                    // current positions.
                    this.velocity = 0.0f;
                    updateScroll();
                    localX = pSceneTouchEvent.getX();
                    localY = pSceneTouchEvent.getY();
                    i = 0;
                    while (true) {
                        if (i >= this.count) {
                            i = -1;
                            break;
                        } else if (localX >= this.scenes[i].getX() && localX <= this.scenes[i].getX() + ((float) getDesignWidth()) && localY >= this.scenes[i].getY() && localY <= this.scenes[i].getY() + ((float) this.heights[i])) {
                            break;
                        } else {
                            i++;
                        }
                    }
                    this.pressedIndex = i;
                    break;
                case TouchEvent.ACTION_UP:
                    if (this.pressedIndex >= 0) {
                        // A release at scene x above 350 reports button 2, otherwise 1. For
                        // example, x 400 gives 2.
                        this.provider.onSceneSelected(this.pressedIndex, pSceneTouchEvent.getX() > 350.0f ? 2 : 1);
                    }
                    resetPress();
                    break;
                case TouchEvent.ACTION_MOVE:
                    break;
                default:
                    // Other actions, such as a cancel, are left unhandled.
                    handled = false;
                    break;
            }
        }
        return handled;
    }

    @Override
    public final void onScrollStarted() {
        // A drag that starts stops any coasting and cancels the pending tap, so lifting after a
        // drag selects nothing.
        this.velocity = 0.0f;
        updateScroll();
        resetPress();
    }

    @Override
    public final void onScrollFinished() {
        // The last drag step becomes the coasting velocity. A final step of -12 carries on as
        // -11.76, -11.52 and so on.
        this.velocity = this.savedVelocity;
        this.savedVelocity = 0.0f;
    }
}
