/*
 * Holds an id, sender id, name and gold, receiver id, gift type, a flag, and modified and created
 * strings.
 */
package com.syrator.nabuza.data;

public final class Level {
    public int id = 0;
    public int senderId = 0;
    public String sender = null;
    public int senderGold = 0;
    public int receiverId = 0;
    public int giftType = 0;
    public boolean unused = false;
    public String modified = null;
    public String created = null;
}
