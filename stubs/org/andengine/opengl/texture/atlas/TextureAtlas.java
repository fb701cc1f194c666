// Stand-in for AndEngine's TextureAtlas: a texture of a fixed size holding the sources added to it.
package org.andengine.opengl.texture.atlas;

import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.texture.ITexture;

public abstract class TextureAtlas implements ITexture {
    public final List<Object> mTextureAtlasSources = new ArrayList<>();
    /** Needs uploading again. */
    public boolean mUpdateOnHardwareNeeded;
}
