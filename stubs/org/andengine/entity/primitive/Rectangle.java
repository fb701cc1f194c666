// Stand-in for AndEngine's Rectangle: a plain shape of the given size.
package org.andengine.entity.primitive;

import org.andengine.entity.shape.Shape;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Rectangle extends Shape {
    public Rectangle(float x, float y, float width, float height, VertexBufferObjectManager manager) {
        // The manager is dropped; AndEngine's Rectangle builds its vertex buffer with it.
        super(x, y, width, height);
    }
}
