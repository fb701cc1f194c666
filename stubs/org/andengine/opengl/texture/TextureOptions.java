// Stand-in for AndEngine's TextureOptions: the filtering options the project passes along.
package org.andengine.opengl.texture;

public class TextureOptions {
    public static final TextureOptions b = new TextureOptions(), f = new TextureOptions();
}
