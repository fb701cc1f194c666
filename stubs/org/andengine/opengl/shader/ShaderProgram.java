// Stand-in for AndEngine's ShaderProgram: passed along to a sprite batch.
package org.andengine.opengl.shader;

public class ShaderProgram {
}
