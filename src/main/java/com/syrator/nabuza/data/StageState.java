package com.syrator.nabuza.data;

import java.util.ArrayList;

public final class StageState {
    public int level = 0;
    public String name = null;
    public ArrayList<Integer> values = new ArrayList<Integer>();
}
