// Stand-in for AndEngine's AnimatedSprite: steps its tile (mCurrentTileIndex) through frames with engine time; mAnimationRunning is set while it runs.
package org.andengine.entity.sprite;

import java.util.Arrays;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends TiledSprite {
    /** Animation running. */
    public boolean mAnimationRunning;
    private long[] durations;
    private int[] frames;
    private int loopsLeft, step;
    private long elapsedMs;
    private boolean started;
    private IAnimationListener listener;

    public AnimatedSprite(float x, float y, ITiledTextureRegion region, VertexBufferObjectManager manager) {
        super(x, y, region, manager);
    }

    /** Stops the animation on the given tile. */
    public void stopAnimation(int tile) { mAnimationRunning = false; mCurrentTileIndex = tile; }

    /** Loops over all tiles, each shown for the given milliseconds. */
    public void animate(long duration) {
        long[] all = new long[((ITiledTextureRegion) getTextureRegion()).getTileCount()];
        Arrays.fill(all, duration);
        start(all, null, -1, null);
    }

    public void animate(long[] durations, int[] frames) { start(durations, frames, -1, null); }

    /** Plays the frames loopCount + 1 times (a negative count loops forever). */
    public void animate(long[] durations, int[] frames, int loopCount) { start(durations, frames, loopCount, null); }

    public void animate(long[] durations, int[] frames, int loopCount, IAnimationListener listener) { start(durations, frames, loopCount, listener); }

    public void animate(long[] durations, int[] frames, boolean loop, IAnimationListener listener) { start(durations, frames, loop ? -1 : 0, listener); }

    private void start(long[] durations, int[] frames, int loopCount, IAnimationListener listener) {
        this.durations = durations; this.frames = frames; this.loopsLeft = loopCount; this.listener = listener;
        step = 0; elapsedMs = 0; started = false; mAnimationRunning = true;
        mCurrentTileIndex = frame(0);
    }

    private int frame(int i) { return frames == null ? i : frames[i]; }

    @Override protected void onManagedUpdate(float seconds) {
        if (mAnimationRunning) {
            IAnimationListener l = listener;
            if (!started) {
                started = true;
                if (l != null) l.onAnimationStarted();
            }
            // Rounds each tick to whole milliseconds, so a 16.7 ms tick counts as 17; AndEngine
            // counts nanoseconds.
            elapsedMs += Math.round(seconds * 1000);
            while (mAnimationRunning && elapsedMs >= Math.max(1, durations[step])) {
                elapsedMs -= Math.max(1, durations[step]);
                if (++step == durations.length) {
                    if (loopsLeft == 0) {
                        mAnimationRunning = false;
                        if (l != null) l.onAnimationFinished();
                        break;
                    }
                    if (loopsLeft > 0) loopsLeft--;
                    step = 0;
                }
                mCurrentTileIndex = frame(step);
            }
        }
        super.onManagedUpdate(seconds);
    }

    /**
     * Has only start and finish, with no arguments; AndEngine's listener also gets frame changes
     * and finished loops, each with the sprite passed in.
     */
    public interface IAnimationListener {
        void onAnimationStarted();
        void onAnimationFinished();
    }
}
