package com.syrator.nabuza.data;

public final class Size {
    public int width = 0;
    public int height = 0;
}
