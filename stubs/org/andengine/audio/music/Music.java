// Stand-in for AndEngine's Music: keeps playing, looping and released state; no audio.
package org.andengine.audio.music;

/**
 * No sound plays, and unlike AndEngine, play after release does not throw.
 */
public class Music {
    public boolean playing, looping, released;

    /** Play. */
    public void play() { playing = true; }

    /** Pause. */
    public void pause() { playing = false; }

    /** Resume. */
    public void resume() { playing = true; }

    public void setLooping(boolean looping) { this.looping = looping; }

    /** Release. */
    public void release() { playing = false; released = true; }

    /** Is playing. */
    public boolean isPlaying() { return playing; }
}
