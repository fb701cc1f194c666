// Stand-in for AndEngine's Sound: keeps play count, playing flag and volume; no audio.
package org.andengine.audio.sound;

public class Sound {
    public int playCount;
    public boolean playing;
    public float volume = 1;

    /** Play. */
    public void d() { playCount++; playing = true; }

    /** Stop. */
    public void g() { playing = false; }

    public void a(float left, float right) { volume = left; }

    public void i() { }

    public void j() { }
}
