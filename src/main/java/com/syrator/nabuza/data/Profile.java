/*
 * Holds three separately named message strings, each null until assigned.
 */
package com.syrator.nabuza.data;

public final class Profile {
    public String message = null;
    public String kakaoMessage = null;
    public String smsMessage = null;
}
