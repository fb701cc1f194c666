/*
 * Same pattern as CoinDatabase, but the helper creates only the normalcoins table; it is an inner
 * class needing an outer instance, and the static database field is shared.
 */
package com.syrator.nabuza.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class NormalCoinDatabase {
    public final Context context;
    public static SQLiteDatabase database;

    public NormalCoinDatabase(Context ctx) {
        this.context = ctx;
    }

    public final class NormalCoinOpenHelper extends SQLiteOpenHelper {

        public NormalCoinOpenHelper(Context context, String db) {
            super(context, db, null, 1);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            db.execSQL("create table normalcoins(_id integer primary key autoincrement, data text not null );");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version change drops the table and recreates it empty.
            db.execSQL("DROP TABLE IF EXISTS normalcoins");
            onCreate(db);
        }
    }
}
