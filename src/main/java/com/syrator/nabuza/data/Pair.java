/*
 * Holds two strings, a message and a result, both starting null.
 */
package com.syrator.nabuza.data;

public final class Pair {
    public String message = null;
    public String result = null;
}
