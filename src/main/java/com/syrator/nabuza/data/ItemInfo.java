package com.syrator.nabuza.data;

public final class ItemInfo {
    public String label = null;
    public int width = 0;
    public int height = 0;
    public String url = null;
}
