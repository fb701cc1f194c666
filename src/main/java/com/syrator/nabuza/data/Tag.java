package com.syrator.nabuza.data;

public final class Tag {
    public int index = 0;
    public String text = null;
}
