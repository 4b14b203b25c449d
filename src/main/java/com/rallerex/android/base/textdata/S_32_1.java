package com.rallerex.android.base.textdata;

/**
 * First part of the vertex table of the 32-tile panorama sphere (vertices 0 to 2047).
 * <p>
 * The sphere has radius 1 around the camera and is cut into 8 tiles around by 4 from top to
 * bottom, 45 degrees each; tile t is column t % 8 and row t / 8, matching the tile image
 * T_(row+1)_(col+1). Each tile is 144 vertices: 8 triangle strips of 18, top strip first, each
 * strip running left to right with an upper and a lower vertex per column. A vertex is 5 floats:
 * x, y, z, u, v, with u and v running 0 to 1 across the tile and v 0 at its top edge. Heading 0 is
 * -z and heading 90 is +x, the camera's convention; the image's left edge is heading -180.
 */
public class S_32_1 {
	public static final float[] s_32_1 = tileVertices(0, 2048);

	static float[] tileVertices(int firstVertex, int vertexCount) {
		float[] data = new float[vertexCount * 5];
		for (int n = 0; n < vertexCount; n++) {
			int vertex = firstVertex + n;
			int tile = vertex / 144;
			int strip = (vertex % 144) / 18;
			int column = (vertex % 18) / 2;
			int row = strip + (vertex % 2);
			float u = column / 8.0f;
			float v = row / 8.0f;
			double heading = Math.toRadians(((tile % 8) + u) * 45.0 - 180.0);
			double elevation = Math.toRadians(90.0 - ((tile / 8) + v) * 45.0);
			data[n * 5] = (float) (Math.cos(elevation) * Math.sin(heading));
			data[n * 5 + 1] = (float) Math.sin(elevation);
			data[n * 5 + 2] = (float) (-Math.cos(elevation) * Math.cos(heading));
			data[n * 5 + 3] = u;
			data[n * 5 + 4] = v;
		}
		return data;
	}
}
