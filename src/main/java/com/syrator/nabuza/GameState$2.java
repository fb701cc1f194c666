package com.syrator.nabuza;

import com.syrator.nabuza.data.RankEntry;

import java.util.Comparator;

final class GameState$2 implements Comparator
{

    final GameState this$0;

    GameState$2(GameState gameState)
    {
        this$0 = gameState;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        RankEntry left = (RankEntry)obj;
        RankEntry right = (RankEntry)obj1;
        int i = 0;
        if(left.score > right.score)
            i = -1;
        else
            i = 1;
        return i;
    }
}
