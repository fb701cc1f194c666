package com.syrator.nabuza.data;

import android.graphics.Bitmap;

public final class Thumb {
    public int index = 0;
    public String thumbName = null;
    public Bitmap image = null;
    public String thumbLabel = null;
}
