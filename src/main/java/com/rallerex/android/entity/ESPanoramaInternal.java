/*
 * Adds to ESPanorama the fully-defined flag and media resources grouped by type.
 */
package com.rallerex.android.entity;

import java.util.List;

public interface ESPanoramaInternal extends ESPanorama {

	public void setFullyDefined(boolean fullyDefined);

	public void addMediaResource(ESMediaResource mediaResource);
	
	public boolean isFullyDefined();
	
	public List<ESMediaResource> getMediaResources(ESMediaResourceType mediaType);
}
