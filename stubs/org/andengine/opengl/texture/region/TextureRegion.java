// Stand-in for AndEngine's TextureRegion: a region of a given size (texture coordinates span the whole texture).
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion implements ITextureRegion, Cloneable {
    private float width;
    private final float height;

    public TextureRegion(ITexture texture, float width, float height) {
        this.width = width; this.height = height;
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }
    /**
     * Changes only the width; U2 stays 1, whereas AndEngine's recomputes U2 from the new width.
     */
    public void setTextureWidth(float width) { this.width = width; }
    public float getU() { return 0; }
    public float getV() { return 0; }
    public float getU2() { return 1; }
    public float getV2() { return 1; }

    public TextureRegion deepCopy() {
        try {
            return (TextureRegion) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
