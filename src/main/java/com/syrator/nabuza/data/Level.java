package com.syrator.nabuza.data;

public final class Level {
    public int number = 0;
    public int stars = 0;
    public String title = null;
    public int rows = 0;
    public int cols = 0;
    public int coins = 0;
    public boolean locked = false;
    public String imagePath = null;
    public String soundPath = null;
}
