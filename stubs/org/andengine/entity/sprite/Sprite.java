// Stand-in for AndEngine's Sprite: a shape the size of its texture region.
package org.andengine.entity.sprite;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite extends Shape {
    private final ITextureRegion region;

    public Sprite(float x, float y, ITextureRegion region, VertexBufferObjectManager manager) {
        super(x, y, region.getWidth(), region.getHeight());
        this.region = region;
    }

    public ITextureRegion getTextureRegion() { return region; }
}
