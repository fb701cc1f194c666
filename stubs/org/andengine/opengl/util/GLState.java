// Stand-in for AndEngine's GLState: the scissor test switch of a draw pass (never drawn here).
package org.andengine.opengl.util;

/**
 * enableScissorTest always returns false here, as if the test had been off.
 */
public class GLState {
    /** Enables the scissor test and returns whether it was on. */
    public boolean enableScissorTest() { return false; }

    /** Disables the scissor test. */
    public void disableScissorTest() { }
}
