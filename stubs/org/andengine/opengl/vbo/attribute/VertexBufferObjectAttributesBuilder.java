// Stand-in for AndEngine's VertexBufferObjectAttributesBuilder: add attributes (a(...)), then build (a()).
package org.andengine.opengl.vbo.attribute;

public class VertexBufferObjectAttributesBuilder {
    public VertexBufferObjectAttributesBuilder(int count) { }

    public VertexBufferObjectAttributesBuilder a(int location, String name, int size, int type, boolean normalized) { return this; }

    public VertexBufferObjectAttributes a() { return new VertexBufferObjectAttributes(); }
}
