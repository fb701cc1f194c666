// Stand-in for AndEngine's ITexture: a texture that regions are cut from (nothing is uploaded).
package org.andengine.opengl.texture;

public interface ITexture {
}
