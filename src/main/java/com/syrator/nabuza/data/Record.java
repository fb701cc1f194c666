package com.syrator.nabuza.data;

public final class Record {
    public long start = 0;
    public long end = 0;
    public String label = null;
    public long duration = 0;
}
