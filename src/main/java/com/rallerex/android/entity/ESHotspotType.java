/*
 * Lists hotspot kinds, builds them from numeric codes, and maps the world-tag kinds to
 * ESWorldTagType values.
 */
package com.rallerex.android.entity;

public enum ESHotspotType {
	ContentMarker,
    MobilePin,
    PoiSignArrow,
    DefaultLookDirection,
    Slink,
    PanoSynth,
    TextWorldTag,
    PhotoWorldTag,
    VideoWorldTag,
    SwfWorldTag,
    EmptyWorldTag;

    /**
     * The argument is a code, not the Java ordinal. Codes 11 to 14 give the four world-tag types,
     * whose ordinal() is 6 to 9. Codes 6 to 10, negatives and any other value give EmptyWorldTag.
     */
    public static ESHotspotType fromOrdinal(int ordinal) {
    	switch (ordinal) {
    		case 0 : return ContentMarker;
    		case 1 : return MobilePin;
    		case 2 : return PoiSignArrow;
    		case 3 : return DefaultLookDirection;
    		case 4 : return Slink;
    		case 5 : return PanoSynth;
    		case 11 : return TextWorldTag;
    		case 12 : return PhotoWorldTag;
    		case 13 : return VideoWorldTag;
    		case 14 : return SwfWorldTag;
    		default : return EmptyWorldTag;
    	}
    }
    
    /**
     * Only the five world-tag constants have a match; every other hotspot type yields
     * ESWorldTagType.Unknown.
     */
    public ESWorldTagType toWorldTagType() {
    	ESWorldTagType wtType = ESWorldTagType.Unknown;
    	switch (this) {
    		case TextWorldTag:
    			wtType = ESWorldTagType.Text;
    			break;
    		case PhotoWorldTag:
    			wtType = ESWorldTagType.Photo;
    			break;
    		case VideoWorldTag:
    			wtType = ESWorldTagType.Video;
    			break;
    		case SwfWorldTag:
    			wtType = ESWorldTagType.Swf;
    			break;
    		case EmptyWorldTag:
    			wtType = ESWorldTagType.Empty;
    			break;
    	}
    	return wtType;
	}
    
}
