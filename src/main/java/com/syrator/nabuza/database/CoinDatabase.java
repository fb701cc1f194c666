/*
 * Defines a version 1 SQLite schema with two tables, coins and normalcoins, each an autoincrement
 * id plus a non-null text column. The helper is an inner class, so it is built from a CoinDatabase
 * instance with a caller-chosen file name; the static database field is shared by all instances.
 */
package com.syrator.nabuza.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class CoinDatabase {
    public final Context context;
    public static SQLiteDatabase database;

    public CoinDatabase(Context ctx) {
        this.context = ctx;
    }

    public final class CoinOpenHelper extends SQLiteOpenHelper {

        public CoinOpenHelper(Context context, String db) {
            super(context, db, null, 1);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            db.execSQL("create table coins(_id integer primary key autoincrement, data text not null );");
            db.execSQL("create table normalcoins(_id integer primary key autoincrement, data text not null );");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops both tables before recreating them, so stored rows are
            // lost.
            db.execSQL("DROP TABLE IF EXISTS coins");
            db.execSQL("DROP TABLE IF EXISTS normalcoins");
            onCreate(db);
        }
    }
}
