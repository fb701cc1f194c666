// Stand-in for AndEngine's Music: keeps playing, looping and released state; no audio.
package org.andengine.audio.music;

public class Music {
    public boolean playing, looping, released;

    /** Play. */
    public void d() { playing = true; }

    /** Pause. */
    public void e() { playing = false; }

    /** Resume. */
    public void f() { playing = true; }

    public void a(boolean looping) { this.looping = looping; }

    /** Release. */
    public void h() { playing = false; released = true; }

    /** Is playing. */
    public boolean j() { return playing; }
}
