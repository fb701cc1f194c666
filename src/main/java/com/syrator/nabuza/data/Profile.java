package com.syrator.nabuza.data;

public final class Profile {
    public String nickname = null;
    public String avatarUrl = null;
    public String token = null;
}
