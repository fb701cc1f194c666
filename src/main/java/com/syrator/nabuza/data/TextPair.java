/*
 * Holds a message string and a link URL string, both initially null.
 */
package com.syrator.nabuza.data;

public final class TextPair {
    public String message = null;
    public String linkUrl = null;
}
