/*
 * A Sprite placed at x 40, y 202 with a public label Text field, which nothing in this class sets
 * or attaches.
 */
package com.syrator.nabuza.custom;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public final class LabelSprite extends Sprite {
    public Text label;

    public LabelSprite(ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(40.0f, 202.0f, pTextureRegion, pVertexBufferObjectManager);
    }
}
