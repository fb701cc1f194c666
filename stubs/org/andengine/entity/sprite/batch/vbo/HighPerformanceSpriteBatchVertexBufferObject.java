// Stand-in for AndEngine's HighPerformanceSpriteBatchVertexBufferObject: the vertex data (b) and write offset (a) of a batch.
package org.andengine.entity.sprite.batch.vbo;

import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

public class HighPerformanceSpriteBatchVertexBufferObject {
    public int mBufferDataOffset;
    public final float[] mBufferData;

    public HighPerformanceSpriteBatchVertexBufferObject(VertexBufferObjectManager manager, int size, DrawType drawType, VertexBufferObjectAttributes attributes) {
        mBufferData = new float[size];
    }
}
