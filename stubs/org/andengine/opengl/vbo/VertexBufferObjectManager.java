// Stand-in for AndEngine's VertexBufferObjectManager: passed along to shapes.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
