// Stand-in for AndEngine's ITextureRegion: a sized part of a texture.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
    float getWidth();
    float getHeight();
    float getU();
    float getV();
    float getU2();
    float getV2();
    ITextureRegion deepCopy();
}
