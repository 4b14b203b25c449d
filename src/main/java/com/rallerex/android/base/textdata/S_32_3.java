package com.rallerex.android.base.textdata;

/**
 * Last part of the 32-tile sphere vertex table (vertices 4096 to 4607); see S_32_1.
 */
public class S_32_3 {
	public static final float[] s_32_3 = S_32_1.tileVertices(4096, 512);
}
