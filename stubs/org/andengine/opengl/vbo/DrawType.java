// Stand-in for AndEngine's DrawType: the buffer usage passed to a vertex buffer.
package org.andengine.opengl.vbo;

/**
 * Only DYNAMIC exists here.
 */
public enum DrawType { DYNAMIC }
