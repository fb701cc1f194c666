// Stand-in for AndEngine's Sound: keeps play count, playing flag and volume; no audio.
package org.andengine.audio.sound;

public class Sound {
    public int playCount;
    public boolean playing;
    public float volume = 1;

    /** Play. */
    public void play() { playCount++; playing = true; }

    /** Stop. */
    public void stop() { playing = false; }

    /**
     * Keeps only the left volume, while AndEngine sets both channels.
     */
    public void setVolume(float left, float right) { volume = left; }

    public void i() { }

    public void j() { }
}
