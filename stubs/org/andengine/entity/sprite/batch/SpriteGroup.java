// Stand-in for AndEngine's SpriteGroup: an entity holding sprites for one batch; drawWithoutChecks(Sprite) writes a sprite when drawing, which never happens here.
package org.andengine.entity.sprite.batch;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.batch.vbo.HighPerformanceSpriteBatchVertexBufferObject;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.texture.ITexture;

public class SpriteGroup extends Entity {
    public final HighPerformanceSpriteBatchVertexBufferObject mSpriteBatchVertexBufferObject;
    /** Sprites in the buffer. */
    public int f;

    public SpriteGroup(ITexture texture, int capacity, HighPerformanceSpriteBatchVertexBufferObject vbo, ShaderProgram shader) { mSpriteBatchVertexBufferObject = vbo; }

    /**
     * Adds nothing and leaves f unchanged; AndEngine's writes the sprite's vertices into the batch
     * buffer.
     */
    public void drawWithoutChecks(Sprite sprite) { }
}
