/*
 * Models one tagged point in the world: an ID, a kind, a yaw/pitch look direction, string
 * attributes, and media resources grouped by media type. Attributes are stored under short codes
 * from AttributeType, so getTitle and getCategory read the same map that addAttribute fills.
 * getMediaUrl combines the tag kind, attributes and resources into one URL. Photos use the photo
 * URL attribute. Videos prefer the first hosted video resource and otherwise build a URL from the
 * video attribute, adding the YouTube watch prefix when the source attribute names YouTube. Adding
 * and listing media resources are synchronized on the instance.
 */
package com.rallerex.android.entity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * A world tag with its look direction, attributes and media resources.
 */

public class ESWorldTag {
	/**
	 * Compared with the Source attribute in getMediaUrl using String.equals, so the match is exact
	 * and case-sensitive.
	 */
	static String SOURCE_YOUTUBE = "YouTube";
	/**
	 * Prefix joined to a bare video ID to make a full watch URL.
	 */
	static String YOUTUBE_VIDEO_URL_BASE = "http://www.youtube.com/watch?v=";
	
	private long mId;    
	private ESWorldTagType mTagType;
	private ESLookDirection mLookDirection;
	private String mName;

	/**
	 * Keyed by attribute code strings such as "T"; adding a key again replaces its earlier value.
	 */
	private Map<String, String> mAttributes;
	/**
	 * One list per media type, created on that type's first add; a type never added has no entry,
	 * so lookups give null rather than an empty list.
	 */
	private Map<ESMediaResourceType, List<ESMediaResource>> mMediaResources;
	
	// New object with the specified ID
	public ESWorldTag(long id) {
		mId = id;    
		mTagType = ESWorldTagType.Unknown;
		// Starts at yaw 0 and pitch 0 in the server coordinate system; the hotspot setters and
		// yaw/pitch getters act on this object.
		mLookDirection = new ESLookDirection(0, 0, ESCoordinateSystem.ES_CS_Server);
		mAttributes = new HashMap<String, String>();
		mMediaResources = new HashMap<ESMediaResourceType, List<ESMediaResource>>();		
	}

	public long getId() { 
		return mId; 
	}

	public ESWorldTagType getTagType() { 
		return mTagType; 
	}
	public void setTagType(ESWorldTagType tagType) {
		mTagType = tagType;		
	}

	public String getName() { 
		return mName; 
	}
	public void setName(String name) {
		mName = name;		
	}

	public void setHotspotYaw(float yaw) {
		if (mLookDirection != null) {
		  mLookDirection.setYaw(yaw);
		}
	}

	public void setHotspotPitch(float pitch) {
		if (mLookDirection != null) {
		  mLookDirection.setPitch(pitch);
		}
	}

	public float getYaw() {	
		// Falls back to 0 when there is no look direction.
		return (mLookDirection != null) ? mLookDirection.getYaw() : 0;	
	}

	public float getPitch() {
		return (mLookDirection != null) ? mLookDirection.getPitch() : 0;		
	}
	
	public void addAttribute(String key, String value) {
		mAttributes.put(key, value);
	}
    /**
     * Returns null for a key that was never added.
     */
    public String getAttributeValue(String key) {
    	return mAttributes.get(key);
	}
    public String getAttributeValue(AttributeType attr) {
    	return getAttributeValue(attr.getCode());
	}
    
    public String getTitle() {
    	return getAttributeValue(AttributeType.Title);
    }
    public String getCategory() {
    	return getAttributeValue(AttributeType.TagCategory);
    }
	

	/**
	 * Resources are appended in call order and duplicates are kept, so the first one added of a
	 * type is what getFirstMediaResourceOfType returns.
	 */
	public synchronized void addMediaResource(ESMediaResource mediaResource) {
		ESMediaResourceType resourceType = mediaResource.getMediaType();
		List<ESMediaResource> typeList = mMediaResources.get(resourceType);
		if (typeList == null) {
			typeList = new ArrayList<ESMediaResource>();
			mMediaResources.put(resourceType,  typeList);
		}	
		typeList.add(mediaResource);
	}	
	/**
	 * Hands back the map's own list, so changes to it change this tag; returns null if nothing of
	 * that type was added.
	 */
	public synchronized List<ESMediaResource> getMediaResourcesOfType(ESMediaResourceType resourceType) {
		return mMediaResources.get(resourceType);	
	}
	
	public ESMediaResource getFirstMediaResourceOfType(ESMediaResourceType resourceType) {
		ESMediaResource result = null;
	    List<ESMediaResource> list = getMediaResourcesOfType(resourceType);
	    // A null list and an empty list both give a null result.
	    if (list != null && list.size() > 0) {
	    	result = list.get(0);
	    }	
	    return result;
	}

	public URL getMediaUrl() {
		URL mediaUrl = null;
		String mediaUrlString = null;
		ESWorldTagType tagType = getTagType();
		
		if (tagType == ESWorldTagType.Photo) {
			mediaUrlString = getAttributeValue(AttributeType.PhotoUrl);
		} else if (tagType == ESWorldTagType.Video) {
			// first check for hosted video resource
			ESMediaResource resource = getFirstMediaResourceOfType(ESMediaResourceType.WorldTag_HostedVideo);
			// A hosted resource wins: its URL is used as is, and the parse below is skipped
			// because mediaUrl is already set.
			if (resource != null) {
				mediaUrl = resource.getUrl();
			} else {
			    mediaUrlString = getAttributeValue(AttributeType.VideoUrl); // this it the youtube "id"
			    String source = getAttributeValue(AttributeType.Source);
			    // Example: VideoUrl "abc" with Source "YouTube" becomes the watch prefix followed
			    // by "abc". With any other source the attribute is parsed as a full URL.
			    if (mediaUrlString != null && source != null && source.equals(SOURCE_YOUTUBE)) {
				    mediaUrlString = YOUTUBE_VIDEO_URL_BASE.concat(mediaUrlString);
				}
			}
		}
		
		// Parses only when no resource URL was found. Tag kinds other than Photo and Video leave
		// both values null, so the method returns null.
		if (mediaUrl == null && mediaUrlString != null) {
			try {
				mediaUrl = new URL(mediaUrlString);
			} catch (MalformedURLException e) {
				// A malformed string is printed and the method returns null.
				e.printStackTrace();
			}
		}
		return mediaUrl; 
	}
	
	/**
	 * Pairs each attribute with the short code that serves as its key in the attribute map.
	 */
	public enum AttributeType {	
		Title ("T"),
		Description("D"),
		TitleUrl("TU"),
		TagCategory("TC"),
		Source("S"),
		SourceRequest("SR"),
		SourceBrandingHtml("SBH"),
		ContentUrl("CU"),
		ContentUrllDisplay("CUD"), // content Url display
		PhotoUrl("PU"),
		PhotoUrlDisplay("PUD"),
		PhotoType("PT"),
		VideoUrl("VU"),
		VideoUrlDisplay("VUD"),
		VideoType("VT"),
	    ThumbnailImageUrl("TIU"),
        VideoThumbnailUrl("VTU"),
	    SwfUrl("WU");	

		
		
		private String _code;
		AttributeType(String code) {
			_code = code;	
		}

		public String getCode() {
			return _code;
		}
		

	};
	

};
