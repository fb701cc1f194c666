// Stand-in for AndEngine's SoundReleasedException: unchecked, for a sound used after release.
package org.andengine.audio.sound.exception;

public class SoundReleasedException extends RuntimeException {
}
