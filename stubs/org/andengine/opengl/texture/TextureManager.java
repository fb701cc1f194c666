// Stand-in for AndEngine's TextureManager: passed along to atlases and fonts.
package org.andengine.opengl.texture;

public class TextureManager {
}
