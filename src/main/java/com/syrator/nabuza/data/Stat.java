package com.syrator.nabuza.data;

public final class Stat {
    public String name = null;
    public int min = 0;
    public int max = 0;
    public String unit = null;
    public int step = 0;
}
