package com.rallerex.android.base;

import android.os.Environment;

import java.nio.FloatBuffer;

public class ESConstants {

	/**
	 * Selects the API and media hosts (ESAPIServiceImpl, ESAPIService). An intent may name one by
	 * its constant name.
	 */
	public enum ESEnvironment {
		DEV,
		PROD,
		CONTENT_DEV
	}

	/**
	 * Compressed texture formats for the preview download: ETC comes as a .pkm file, ATI has no
	 * file name of its own, and PVRTC is the T_01_01.PVR tile.
	 */
	public enum TextureCompressedType {
		PVRTC,
		ETC,
		ATI
	}

	public static ESEnvironment environment = ESEnvironment.PROD;

	public static TextureCompressedType defaultType = TextureCompressedType.PVRTC;

	/**
	 * Where textures were kept on external storage; ESPanoramaActivity empties it on start.
	 */
	public static final String DEFAULT_TEXTURE_PATH =
			Environment.getExternalStorageDirectory().getPath() + "/rallerex/textures";

	/**
	 * The camera position in a panorama: slink locations are stored relative to it.
	 */
	public static final float[] DEFAULT_PANORAMA_LOCATION = {0.0f, 0.0f, 0.0f};

	/**
	 * The 32-tile sphere vertices (S_32_1..3) in one direct buffer, built once per process.
	 */
	public static FloatBuffer s_32fullTexturePoints;
}
