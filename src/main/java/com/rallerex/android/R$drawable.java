/*
 * Holds two drawable resource identifiers; hotspot gets its value in a static block.
 */
package com.rallerex.android;

public final class R$drawable {
    public static final int slink = 2131231574;
    public static final int hotspot;

    static {
        hotspot = 2131231016;
    }
}
