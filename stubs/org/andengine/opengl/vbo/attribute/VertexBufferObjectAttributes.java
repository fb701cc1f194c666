// Stand-in for AndEngine's VertexBufferObjectAttributes: the vertex layout passed to a vertex buffer.
package org.andengine.opengl.vbo.attribute;

public class VertexBufferObjectAttributes {
}
