package com.rallerex.android.base.textdata;

/**
 * Second part of the 32-tile sphere vertex table (vertices 2048 to 4095); see S_32_1.
 */
public class S_32_2 {
	public static final float[] s_32_2 = S_32_1.tileVertices(2048, 2048);
}
