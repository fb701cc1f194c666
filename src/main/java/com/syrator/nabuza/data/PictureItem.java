package com.syrator.nabuza.data;

import android.graphics.Bitmap;

public final class PictureItem {
    public int index = 0;
    public String title = null;
    public int itemWidth = 0;
    public String path = null;
    public long timestamp = 0;
    public int flags = 0;
    public Bitmap bitmap = null;
    public int rating = 0;
    public String caption = null;
    public long startTime = 0;
    public long endTime = 0;
}
