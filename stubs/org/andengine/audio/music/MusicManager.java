// Stand-in for AndEngine's MusicManager: passed along to MusicFactory.
package org.andengine.audio.music;

public class MusicManager {
}
