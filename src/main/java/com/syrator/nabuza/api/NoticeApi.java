/*
 * Declares a final api class that has no fields or methods.
 */
package com.syrator.nabuza.api;

public final class NoticeApi {}
