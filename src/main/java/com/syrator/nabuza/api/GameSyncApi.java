/*
 * Runs the coin-set syncs and the game-start call through ServerClient. Each sync sends its stored
 * last-sync time and replaces its local SQLite table only when the reply holds coin sets. It then
 * loads every stored row into a shared GameUtils list and picks a random start index, so rows from
 * an earlier sync stay usable after an empty or failed reply. The premium and normal syncs differ
 * only in database, table, preference key, list and request code.
 */
package com.syrator.nabuza.api;

import android.content.ContentValues;
import android.database.Cursor;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.data.StageState;
import com.syrator.nabuza.database.CoinDatabase;
import com.syrator.nabuza.database.NormalCoinDatabase;

public final class GameSyncApi {

    /**
     * Returns the parsed CoinSetResponse, or null after a failure, and always fills
     * GameUtils.boardLayouts and boardLayoutIndex as a side effect.
     */
    public static Object syncPremiumCoins() {
        ServerClient client = new ServerClient();
        client.addParam("token", GameUtils.authToken);

        // Include last sync time if available
        String syncTime = "20121231234212";
        // Without a stored time, a fixed default timestamp string is sent.
        if (GameUtils.getPref("COIN_SYNCTIME") != null) {
            syncTime = GameUtils.getPref("COIN_SYNCTIME");
        }
        client.addParam("last_sync_datetime", syncTime);

        CoinSetResponse response = (CoinSetResponse)
                client.getRequest("/premium_coinsets/get_all/", client.premiumCoinSetCode);

        // Replace the stored coin sets with the received ones, then load them
        CoinDatabase coinDatabase = new CoinDatabase(Main.getInstance());
        // The writable handle goes into the static CoinDatabase.database, which every later step
        // here, and any other user of that field, shares.
        CoinDatabase.database = coinDatabase.new CoinOpenHelper(coinDatabase.context, "coinset.db").getWritableDatabase();
        // A null or empty reply leaves both the table and the stored sync time untouched.
        if (response != null && response.coins != null && response.coins.size() > 0) {
            // Deleting first means the table holds only this reply's sets. Each set's orders
            // string becomes one row's data column.
            CoinDatabase.database.delete("coins", null, null);
            for (StageState coin : response.coins) {
                String data = coin.orders;
                ContentValues values = new ContentValues();
                values.put("data", data);
                CoinDatabase.database.insert("coins", null, values);
            }
            // The time is saved only after all inserts, so the next call sends this reply's time.
            GameUtils.putStringPref("COIN_SYNCTIME", response.syncTime);
        }
        Cursor cursor = CoinDatabase.database.query("coins", null, null, null, null, null, null);
        new StringBuilder("COUNT = ").append(cursor.getCount());
        while (cursor.moveToNext()) {
            // Appends without clearing the list, so a second call adds every stored row again.
            GameUtils.boardLayouts.add(cursor.getString(cursor.getColumnIndex("data")));
        }
        cursor.close();
        // Gives an index in 0..size-1. With 4 layouts and a random value of 0.73, 2.92 truncates
        // to 2. An empty list gives 0.
        GameUtils.boardLayoutIndex = (int) (Math.random() * GameUtils.boardLayouts.size());
        return response;
    }

    // // spent_gold, invitation_count, remaining_time, spent_jade_count
    public static Object startGame(int spentGold, int spentJadeCount) {
        ServerClient client = new ServerClient();
        client.addParam("token", GameUtils.authToken);
        client.addParam("spent_gold", Integer.toString(spentGold));
        // The invitation count and remaining time come from shared GameUtils state, not from the
        // arguments.
        client.addParam("invitation_count", "" + GameUtils.saveData.letterCount);
        client.addParam("remaining_time", "" + Integer.toString(GameUtils.letterTimerSeconds));
        client.addParam("spent_jade_count", "" + Integer.toString(spentJadeCount));
        return (String)
                client.getRequest("/players/start_game/", client.startGameCode);
    }

    public static Object syncNormalCoins() {
        ServerClient client = new ServerClient();
        client.addParam("token", GameUtils.authToken);

        String syncTime = "20121231234212";
        if (GameUtils.getPref("COIN_SYNCTIME_NORMAL") != null) {
            syncTime = GameUtils.getPref("COIN_SYNCTIME_NORMAL");
        }
        client.addParam("last_sync_datetime", syncTime);

        CoinSetResponse response = (CoinSetResponse)
                client.getRequest("/coinsets/get_all/", client.normalCoinSetCode);

        // Replace the stored coin sets with the received ones, then load them
        NormalCoinDatabase normalCoinDatabase = new NormalCoinDatabase(Main.getInstance());
        NormalCoinDatabase.database = normalCoinDatabase.new NormalCoinOpenHelper(normalCoinDatabase.context, "coinsetnormal.db").getWritableDatabase();
        if (response != null && response.coins != null && response.coins.size() > 0) {
            NormalCoinDatabase.database.delete("normalcoins", null, null);
            for (StageState coin : response.coins) {
                String data = coin.orders;
                ContentValues values = new ContentValues();
                values.put("data", data);
                NormalCoinDatabase.database.insert("normalcoins", null, values);
            }
            GameUtils.putStringPref("COIN_SYNCTIME_NORMAL", response.syncTime);
        }
        Cursor cursor = NormalCoinDatabase.database.query("normalcoins", null, null, null, null, null, null);
        new StringBuilder("COUNT = ").append(cursor.getCount());
        while (cursor.moveToNext()) {
            GameUtils.refillLayouts.add(cursor.getString(cursor.getColumnIndex("data")));
        }
        cursor.close();
        // Same index rule as the premium path, here applied to refillLayoutIndex.
        GameUtils.refillLayoutIndex = (int) (Math.random() * GameUtils.refillLayouts.size());
        return response;
    }
}
