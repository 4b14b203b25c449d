/*
 * Holds int identifiers for raw resources, several of them paired as _vs and _fs names.
 */
package com.rallerex.android;

public final class R$raw {
    public static final int fws = 2131689473;
    public static final int fws1 = 2131689474;
    public static final int fws2 = 2131689475;
    public static final int negative = 2131689476;
    public static final int s2 = 2131689477;
    public static final int s32 = 2131689478;
    public static final int s8 = 2131689479;
    public static final int selectioncolor_fs;
    public static final int selectioncolor_vs;
    public static final int sepia = 2131689482;
    public static final int shader_fs;
    public static final int shader_vs;
    public static final int slink;
    public static final int slinkpvr = 2131689486;
    public static final int solidcolor_fs;
    public static final int solidcolor_vs;
    public static final int test;
    public static final int transition_fs;
    public static final int transition_vs;

    static {
        // Fields set here rather than at declaration are not compile-time constants, so other
        // classes read them at run time instead of copying the literal, and they cannot serve as
        // switch case labels.
        selectioncolor_fs = 2131689480;
        selectioncolor_vs = 2131689481;
        shader_fs = 2131689483;
        shader_vs = 2131689484;
        slink = 2131689485;
        solidcolor_fs = 2131689487;
        solidcolor_vs = 2131689488;
        test = 2131689489;
        transition_fs = 2131689490;
        transition_vs = 2131689491;
    }
}
