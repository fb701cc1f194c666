// Stand-in for AndEngine's PositionTextureCoordinatesShaderProgram: the shared instance is getInstance().
package org.andengine.opengl.shader;

public class PositionTextureCoordinatesShaderProgram extends ShaderProgram {
    private static final PositionTextureCoordinatesShaderProgram INSTANCE = new PositionTextureCoordinatesShaderProgram();

    public static PositionTextureCoordinatesShaderProgram getInstance() { return INSTANCE; }
}
