// Stand-in for AndEngine's Debug: c() logs an error (nothing here).
package org.andengine.util.debug;

public final class Debug {
    private Debug() { }

    public static void c() { }
}
