package com.syrator.nabuza.data;

public final class Pair {
    public String first = null;
    public String second = null;
}
