package com.quadatix.mirror.util;

/** Formats a VM flag for logs as its bits, the form the server sends it in ("atr"). */
public class FlagFormatter {

    public static String format(long flag) {
        return Long.toBinaryString(flag);
    }
}
