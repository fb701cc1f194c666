/*
 * Holds login, last-login and game-start times as longs, plus a result string.
 */
package com.syrator.nabuza.data;

public final class Record {
    public long loginTime = 0;
    public long lastLoginTime = 0;
    public String result = null;
    public long startGameTime = 0;
}
