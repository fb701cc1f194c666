/*
 * Holds one parsed coin-set reply: the server's sync time and the received stage states.
 */
package com.syrator.nabuza.api;

import com.syrator.nabuza.data.StageState;

import java.util.ArrayList;

final class CoinSetResponse {
    public String syncTime = null;
    public final ArrayList<StageState> coins = new ArrayList<StageState>();
}
