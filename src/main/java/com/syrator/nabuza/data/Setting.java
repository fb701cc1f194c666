package com.syrator.nabuza.data;

public final class Setting {
    public String key = null;
    public int x = 0;
    public int y = 0;
    public int color = 0;
}
