/*
 * Holds one id with its text, the entry type TagList collects.
 */
package com.syrator.nabuza.data;

public final class Tag {
    public int id = 0;
    public String text = null;
}
