package com.rallerex.android.entity;

/**
 * Every constant except Unknown has a four-character code in ESMediaResource. Unknown is the
 * fallback for codes not in that table.
 */
public enum ESMediaResourceType {
	Pano_BingFormat1,			// Switch code for bing in-house 1024 pixel image data for free form scroll pan
	Pano_BingJsonFile,			// Switch code for single bing JSON File for free form scroll pan
	Pano_BingFormat3,			// switch code for bing image dat provided from external source for free form scroll pan
	Pano_BingThumb1,			// Bing pano media thumbnail sourced from in house for free form scroll pan
	Pano_BingThumb2,			// Bing pano media thumbnail sourced from external source in free form scroll pan
	Pano_BingThumb3,			// Bing media thumbnail for free form scroll pan
	Pano_LowResUntiledAlignedCubeJpg,
	Map_ImageJpeg,
	Map_ImageSwf,
	Morph_Mk3,
	Morph_MovieFlv,
	Morph_MovieWmv,
	Pano_FacebookShareHtml1,
	Pano_FacebookSwf1,
	Pano_Html5Tile,
	Poi_CalloutThumbnail,
	PanoSynth_Image,
	PanoSynth_SWF,
	PanoSynth_Thumbnail,
	Pano_PvrFormat1,				// 1024x1024px image for panosynth dpending on device type
	Pano_LowResUntiledAlignedSphereJpg,
	Tour_FacebookSwf1,
	Tour_Html5,
	Pano_HighResTiledAlignedCube,
	Pano_HighResUntiledUnalignedSphereJpg,
	Pano_HighResTiledUnalignedSphere,
	WorldTag_HostedVideo,
	WorldTag_Image,
	WorldTag_SWF,
	WorldTag_Thumbnail,
	Unknown
}
