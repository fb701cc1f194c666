package com.syrator.nabuza.data;

public final class TextPair {
    public String key = null;
    public String value = null;
}
