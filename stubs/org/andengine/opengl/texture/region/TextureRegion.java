// Stand-in for AndEngine's TextureRegion: a region of a given size (texture coordinates span the whole texture).
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion implements ITextureRegion, Cloneable {
    private float width;
    private final float height;

    public TextureRegion(ITexture texture, float width, float height) {
        this.width = width; this.height = height;
    }

    public float b() { return width; }
    public float getHeight() { return height; }
    public void a(float width) { this.width = width; }
    public float d() { return 0; }
    public float f() { return 0; }
    public float e() { return 1; }
    public float g() { return 1; }

    public TextureRegion i() {
        try {
            return (TextureRegion) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
