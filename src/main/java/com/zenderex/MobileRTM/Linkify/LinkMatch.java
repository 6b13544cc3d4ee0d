package com.zenderex.MobileRTM.Linkify;

/**
 * A link found in text, from start (inclusive) to end (exclusive).
 */
public final class LinkMatch {
    public int start;
    public int end;
}
