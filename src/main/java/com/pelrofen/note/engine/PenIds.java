/*
 * Holds four fixed integer resource ids as constants; their declared order differs from their
 * numeric order.
 */
package com.pelrofen.note.engine;

public final class PenIds {
    public static final int resIdFirst = 2131427349;
    public static final int resIdSecond = 2131427351;
    public static final int resIdThird = 2131427350;
    public static final int resIdFourth = 2131427352;
}
