package com.syrator.nabuza.data;

public final class Level {
    public int id = 0;
    public int rank = 0;
    public String sender = null;
    public int level = 0;
    public int cols = 0;
    public int giftType = 0;
    public boolean locked = false;
    public String imagePath = null;
    public String soundPath = null;
}
