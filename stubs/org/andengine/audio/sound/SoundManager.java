// Stand-in for AndEngine's SoundManager: passed along to SoundFactory.
package org.andengine.audio.sound;

public class SoundManager {
}
