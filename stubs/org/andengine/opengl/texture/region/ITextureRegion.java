// Stand-in for AndEngine's ITextureRegion: a sized part of a texture.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
    float b();
    float getHeight();
    float d();
    float f();
    float e();
    float g();
    ITextureRegion i();
}
