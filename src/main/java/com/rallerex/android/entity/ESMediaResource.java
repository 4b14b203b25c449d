/*
 * Describes one downloadable media item of a panorama by its type, a free-form subtype string and
 * its URL. It also translates four-character resource codes into ESMediaResourceType values. The
 * static initializer fills the code table once when the class loads. getMediaTypeFromCode only
 * reads that table and turns any code it does not hold into Unknown.
 */
package com.rallerex.android.entity;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ESMediaResource {
    /**
     * Package-visible static table holding thirty codes, each mapped to a different type; every
     * type except Unknown has exactly one code.
     */
    static final Map<String, ESMediaResourceType> s_mediaResourceCodeToType =
            new HashMap<String, ESMediaResourceType>();

    static {

        s_mediaResourceCodeToType.put("BNG1", ESMediaResourceType.Pano_BingFormat1);
        s_mediaResourceCodeToType.put("BNG2", ESMediaResourceType.Pano_BingJsonFile);
        s_mediaResourceCodeToType.put("BNG3", ESMediaResourceType.Pano_BingFormat3);
        s_mediaResourceCodeToType.put("BTH1", ESMediaResourceType.Pano_BingThumb1);
        s_mediaResourceCodeToType.put("BTH2", ESMediaResourceType.Pano_BingThumb2);
        s_mediaResourceCodeToType.put("BTH3", ESMediaResourceType.Pano_BingThumb3);
        s_mediaResourceCodeToType.put("CUBE", ESMediaResourceType.Pano_LowResUntiledAlignedCubeJpg);
        s_mediaResourceCodeToType.put("MAPJ", ESMediaResourceType.Map_ImageJpeg);
        s_mediaResourceCodeToType.put("MAPS", ESMediaResourceType.Map_ImageSwf);
        s_mediaResourceCodeToType.put("MK3F", ESMediaResourceType.Morph_Mk3);
        s_mediaResourceCodeToType.put("MORF", ESMediaResourceType.Morph_MovieFlv);
        s_mediaResourceCodeToType.put("MORW", ESMediaResourceType.Morph_MovieWmv);
        s_mediaResourceCodeToType.put("PFH1", ESMediaResourceType.Pano_FacebookShareHtml1);
        s_mediaResourceCodeToType.put("PFS1", ESMediaResourceType.Pano_FacebookSwf1);
        s_mediaResourceCodeToType.put("PH5T", ESMediaResourceType.Pano_Html5Tile);
        s_mediaResourceCodeToType.put("POTH", ESMediaResourceType.Poi_CalloutThumbnail);
        s_mediaResourceCodeToType.put("PSIM", ESMediaResourceType.PanoSynth_Image);
        s_mediaResourceCodeToType.put("PSSW", ESMediaResourceType.PanoSynth_SWF);
        s_mediaResourceCodeToType.put("PSTH", ESMediaResourceType.PanoSynth_Thumbnail);
        s_mediaResourceCodeToType.put("PVR1", ESMediaResourceType.Pano_PvrFormat1);
        s_mediaResourceCodeToType.put("SPHR", ESMediaResourceType.Pano_LowResUntiledAlignedSphereJpg);
        s_mediaResourceCodeToType.put("TFS1", ESMediaResourceType.Tour_FacebookSwf1);
        s_mediaResourceCodeToType.put("TH5T", ESMediaResourceType.Tour_Html5);
        s_mediaResourceCodeToType.put("TILE", ESMediaResourceType.Pano_HighResTiledAlignedCube);
        s_mediaResourceCodeToType.put("USPR", ESMediaResourceType.Pano_HighResUntiledUnalignedSphereJpg);
        s_mediaResourceCodeToType.put("UTSP", ESMediaResourceType.Pano_HighResTiledUnalignedSphere);
        s_mediaResourceCodeToType.put("WTHV", ESMediaResourceType.WorldTag_HostedVideo);
        s_mediaResourceCodeToType.put("WTIM", ESMediaResourceType.WorldTag_Image);
        s_mediaResourceCodeToType.put("WTSW", ESMediaResourceType.WorldTag_SWF);
        s_mediaResourceCodeToType.put("WTTH", ESMediaResourceType.WorldTag_Thumbnail);
    }

    /**
     * Starts as Unknown rather than null, so an item whose type was never set is grouped under
     * Unknown by ESPanoramaInMemory.addMediaResource.
     */
    private ESMediaResourceType _mediaType = ESMediaResourceType.Unknown;
    /**
     * Stored as given; nothing in this class parses or checks it.
     */
    private String mediaSubType;
    private URL _url;

    public ESMediaResourceType getMediaType() {
        return _mediaType;
    }

    public void setMediaType(ESMediaResourceType value) {
        _mediaType = value;
    }

    public String getMediaSubType() {
		return mediaSubType;
	}

	public void setMediaSubType(String mediaSubType) {
		this.mediaSubType = mediaSubType;
	}

	public URL getUrl() {
        return _url;
    }

    public void setUrl(URL value) {
        _url = value;
    }

    /**
     * The lookup is exact and case-sensitive: "MAPJ" yields Map_ImageJpeg, while "mapj", "MAP" or
     * null yield Unknown because the table holds no such key.
     */
    public static ESMediaResourceType getMediaTypeFromCode(final String mediaResourceCode) {

        ESMediaResourceType mrt = ESMediaResourceType.Unknown;
        if (s_mediaResourceCodeToType.containsKey(mediaResourceCode)) {
            mrt = s_mediaResourceCodeToType.get(mediaResourceCode);
        }
        return mrt;
    }

}
