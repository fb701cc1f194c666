/*
 * Mutable holder for one friend entry's fields; numbers start at zero and strings at null until
 * filled.
 */
package com.syrator.nabuza.data;

public final class FriendStore {
    public int id = 0;
    public String title = null;
    public String imageUrl = null;
    public int dayCount = 0;
    public String started = null;
    public String finished = null;
    public int active = 0;
    public String created = null;
    public String nickname = null;
    public int highscore = 0;
    public int gold = 0;
}
