// Stand-in for AndEngine's VertexBufferObjectAttributesBuilder: add attributes, then build.
package org.andengine.opengl.vbo.attribute;

public class VertexBufferObjectAttributesBuilder {
    public VertexBufferObjectAttributesBuilder(int count) { }

    /**
     * Records nothing; build returns an empty layout.
     */
    public VertexBufferObjectAttributesBuilder add(int location, String name, int size, int type, boolean normalized) { return this; }

    public VertexBufferObjectAttributes build() { return new VertexBufferObjectAttributes(); }
}
