/*
 * Holds one picture entry: id, title, spent gold, image URL and its bitmap, start, finish and
 * server times as longs, term days, submit count.
 */
package com.syrator.nabuza.data;

import android.graphics.Bitmap;

public final class PictureItem {
    public int id = 0;
    public String title = null;
    public int spentGold = 0;
    public String imageUrl = null;
    public long startTime = 0;
    public int termDays = 0;
    public Bitmap bitmap = null;
    public int submitCount = 0;
    public String winningProbability = null;
    public long finishTime = 0;
    public long serverTime = 0;
}
