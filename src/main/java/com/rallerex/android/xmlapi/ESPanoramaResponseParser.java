/*
 * Builds panorama, transition and world-tag entities from a SAX stream of v2 API XML and hands the
 * requested panoramas back to the caller. startElement treats panorama, transition, world_tag,
 * poi, panosynth, tour and map as key elements and records the current one in _keyElementName. It
 * then routes each nested element to a parser chosen by that key. Dropoffs from nested elements
 * collect in _dropoffs and are resolved in endElement when their key element closes. A panorama
 * with exactly one dropoff gets it as its default, and a transition with morph start and end
 * dropoffs is linked to its two panoramas. setRequestData should run before parsing, because its
 * ids decide which panoramas are returned at endDocument and marked fully defined.
 */
package com.rallerex.android.xmlapi;

import com.rallerex.android.entity.ESCoordinateSystem;
import com.rallerex.android.entity.ESDropoff;
import com.rallerex.android.entity.ESDropoffType;
import com.rallerex.android.entity.ESHotspotType;
import com.rallerex.android.entity.ESLookDirection;
import com.rallerex.android.entity.ESMediaResource;
import com.rallerex.android.entity.ESPanorama;
import com.rallerex.android.entity.ESPanoramaInternal;
import com.rallerex.android.entity.ESPanoramaVista;
import com.rallerex.android.entity.ESTransition;
import com.rallerex.android.entity.ESWorldTag;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class ESPanoramaResponseParser extends ESV2APIXMLResponseParser {

	/**
	 * Dropoffs of the current key element in document order; endElement reads them and clears
	 * them.
	 */
	ArrayList<ESDropoff> _dropoffs;
	
	/**
	 * Panorama being filled in, replaced at each panorama start; null when the data manager
	 * neither has nor can create it, and the sub-parsers then do nothing.
	 */
	ESPanoramaInternal _currentPanorama;
	
	/**
	 * Ids taken from the request data; a set, so an id given both singly and in the list counts
	 * once.
	 */
	HashSet<Long> _requestedPanoramaIds;
	/**
	 * A Hashtable, which takes no null keys or values, so entries are added only for a non-null
	 * panorama.
	 */
	Dictionary<Long, ESPanorama> _requestedPanoramas;
	
	/**
	 * Transition under construction; it is handed to its start panorama and reset to null when the
	 * transition element closes.
	 */
	ESTransition _transition;
	ESWorldTag _worldTag;
	
	/**
	 * Name of the open key element, used to route nested elements; cleared when an element of the
	 * same name closes.
	 */
	String _keyElementName;
	
	@Override
	public void setRequestData(Dictionary<String,Object> data) {
		super.setRequestData(data);
		{
			Object obj = data.get("panoramaIds");
			if (obj instanceof List) {
				// The cast is unchecked, so the element types of the list are not verified here.
				List<Long> result = (List<Long>)obj;
				_requestedPanoramaIds.addAll(result);
			}
		}
		{
			Object obj = data.get("panoramaId");
			if (obj instanceof Long) {
				_requestedPanoramaIds.add((Long)obj);
			}
		}
	}
	
	/**
	 * Creates the collections so that setRequestData and the parse callbacks can add to them
	 * without null checks.
	 */
	private void initialize() {
		this._requestedPanoramaIds = new HashSet<Long>();
		this._requestedPanoramas = new Hashtable<Long, ESPanorama>();
		this._dropoffs = new ArrayList<ESDropoff>();
	}
	
	public ESPanoramaResponseParser(){
		initialize();
	}

	/**
	 * Rig height is kept only when its units are "feet": rig_height="5.5" in feet gives 5.5, and
	 * any other unit leaves 0. An absent look restriction leaves the panorama's current value
	 * unchanged.
	 */
	private void parsePanorama(Attributes attributes) {
		if (_currentPanorama == null) {
			return;
		}
		ESPanoramaInternal p = _currentPanorama;

		String name = attributes.getValue("name");
		String rigHeight = attributes.getValue("rig_height");
		float rigHeightFeet = 0;
		String rigHeightUnits = attributes.getValue("rig_height_units");
		if (rigHeightUnits.equals("feet")) {
			rigHeightFeet = parseFloat(rigHeight);
		}
		p.setName(name);
		p.setRigHeightFeet(rigHeightFeet);
		{
			String val = attributes.getValue("look_up_restriction");
			if (val != null) {
				float fval = parseFloat(val);
				p.setLookUpMaxPitch(fval);
			}
		}
		{
			String val = attributes.getValue("look_down_restriction");
			if (val != null) {
				float fval = parseFloat(val);
				p.setLookDownMinPitch(fval);
			}
		}
	}
	
	/**
	 * Each attribute is optional and is applied only when present; altitude is stored by its unit,
	 * and a unit other than feet or meters drops the value.
	 */
	private void parseOrientedGeoLocation(Attributes attributes) {
		ESPanoramaInternal p = _currentPanorama;
		if (p == null) {
			return;
		}
		{ // latitude
			String value = null;
			value = attributes.getValue("latitude");
			if (value != null) {
				p.setLatitude(parseDouble(value));
			}
		}
		{ // longitude
			String value = null;
			value = attributes.getValue("longitude");
			if (value != null) {
				p.setLongitude(parseDouble(value));
			}
		}
		{ // altitude
			String value = null;
			float altitude = 0.0f;
			value = attributes.getValue("altitude");
			if (value != null) {
				altitude = parseFloat(value);
				value = attributes.getValue("altitude_units");
				if (value.equals("feet")) {
					p.setAltitudeFeet(altitude);
				} else if (value.equals("meters")) {
					p.setAltitudeMeters(altitude);
				}
			}
		}
		{ // heading
			String value = null;
			value = attributes.getValue("heading");
			if (value != null) {
				p.setHeading(parseFloat(value));
			}
		}
	}
	
	/**
	 * Returns null unless both uri and type are present, and the subtype is optional.
	 */
	private ESMediaResource createMediaResourceFromAttributes(Attributes attributes) {
		ESMediaResource mediaResource = null;

		String uri = attributes.getValue("uri");
		String type = attributes.getValue("type");
		if (uri != null && type != null) {
			mediaResource = new ESMediaResource();
			mediaResource.setMediaType(ESMediaResource.getMediaTypeFromCode(type));
			try {
				// On a MalformedURLException the resource is still returned, just without a URL
				// set.
				mediaResource.setUrl(new URL(uri));
			} catch (MalformedURLException e) {
				
			}
			String subtype = attributes.getValue("subtype");
			if (subtype != null) {
				mediaResource.setMediaSubType(subtype);
			}
		}
		return mediaResource;
	}
	
	private void parsePanoramaMediaResource(Attributes attributes) {
		ESMediaResource mediaResource = createMediaResourceFromAttributes(attributes);
		if (mediaResource != null && _currentPanorama != null) {
			_currentPanorama.addMediaResource(mediaResource);
		}
	}
	
	/**
	 * Used only inside a world_tag key element, so it adds to the tag that parseWorldTag created.
	 */
	private void parseWorldTagMediaResource(Attributes attributes) {
		ESMediaResource mediaResource = createMediaResourceFromAttributes(attributes);
		if (mediaResource != null) {
			_worldTag.addMediaResource(mediaResource);
		}
	}	
	
	private void parseWorldTagAttribute(Attributes attributes) {
		String attributeCode = attributes.getValue("attribute_code");
		String value = attributes.getValue("value");
		// The pair is added as read, including null values.
		_worldTag.addAttribute(attributeCode, value);
	}
	
	/**
	 * Only a positive id creates a transition; otherwise _transition keeps whatever value it
	 * already had.
	 */
	private void parseTransition(Attributes attributes) {
		String idStr = attributes.getValue("id");
		long id = parseIdString(idStr);
		if (id > 0) {
			ESTransition t = new ESTransition(id);
			String value = attributes.getValue("name");
			t.setName(value);
			_transition = t;
		}
	}
	
	/**
	 * Same positive-id rule as parseTransition, here for _worldTag.
	 */
	private void parseWorldTag(Attributes attributes) {
		String idStr = attributes.getValue("id");
		long id = parseIdString(idStr);
		if (0 < id) {
			ESWorldTag t = new ESWorldTag(id);
			String value = attributes.getValue("name");
			t.setName(value);
			_worldTag = t;
		}
	}
		
	/**
	 * Reads yaw and pitch in server coordinates and converts them to mobile-client coordinates, so
	 * every caller stores client-space angles.
	 */
	private ESLookDirection newLookDirection(Attributes attributes, String yawAttrName, String pitchAttrName) {
		String yawStr = attributes.getValue(yawAttrName);
		String pitchStr = attributes.getValue(pitchAttrName);
		float yaw = parseFloat(yawStr);
		float pitch = parseFloat(pitchStr);
		ESLookDirection ld = new ESLookDirection(yaw, pitch, 
				ESCoordinateSystem.ES_CS_Server);
		ld.convertToCoordinateSystem(ESCoordinateSystem.ES_CS_Client_Mobile);
		return ld;
	}
	
	private ESLookDirection newLookDirection(Attributes attributes) {
		return newLookDirection(attributes, "yaw", "pitch");
	}
	
	/**
	 * The converted yaw is stored as phi and the pitch as theta.
	 */
	private void parseTransitionHotspot(Attributes attributes) {
		ESLookDirection ld = newLookDirection(attributes); 
		ESTransition t = _transition;
		if (t == null) {
			return;
		}
		// TODO: check if the coordinate system is correct
		t.setHotspotDirPhi(ld.getYaw());
		t.setHotspotDirTheta(ld.getPitch());
	}
	
	private void parseWorldTagHotspot(Attributes attributes) {
		ESLookDirection ld = newLookDirection(attributes); 
		ESWorldTag t = _worldTag;
		t.setHotspotYaw(ld.getYaw());
		t.setHotspotPitch(ld.getPitch());
		String typeStr = attributes.getValue("type");
		// The numeric type is mapped by ordinal to a hotspot type, and from that to the tag's
		// type.
		int typeElement = parseInt(typeStr);
		ESHotspotType hotspotType = ESHotspotType.fromOrdinal(typeElement);
		t.setTagType(hotspotType.toWorldTagType());
		
		// The tag is attached only if the data manager already holds the panorama named by
		// panorama_id.
		long panoId = parseIdString(attributes.getValue("panorama_id"));
        ESPanorama panorama = ESDataManager.sharedDataManager().networkForPanorama(panoId);
        if (panorama != null) {
			panorama.addWorldTag(t);
        }
	}
	
	/**
	 * Every dropoff is appended whatever its type; which one is used is decided later in
	 * endElement.
	 */
	private void parseDropoff(Attributes attributes) {
		ESDropoff dropoff = null;

		String type = attributes.getValue("type");
		ESDropoffType dtype = ESDropoffType.getDropoffTypeByCode(parseInt(type));
		String name = attributes.getValue("name");
		String panoramaID = attributes.getValue("panorama_id");

		dropoff = new ESDropoff();
		dropoff.setName(name);
		dropoff.setType(dtype);
		dropoff.setPanoramaID(parseIdString(panoramaID));
		ESLookDirection ld = newLookDirection(attributes); 
		dropoff.setLookDirection(ld);
		
		_dropoffs.add(dropoff);
	}
	
	/**
	 * Puts the requested panoramas under "panoramas" and reports status 1001 to the caller before
	 * the delegate saves and posts message 1001.
	 */
	@Override
	public void endDocument(){
		_response.put("panoramas", _requestedPanoramas);
		this.getCaller().updateStatus(1001, _response, getResponseStatus());

		// Store response
		this.getDelegate().save();
		this.getDelegate().sendEmptyMessage(1001);
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// The base class runs first, so status and error elements are recorded for every subclass
		// element as well.
		super.startElement(uri, localName, name, attributes);

		if(localName.equalsIgnoreCase("panorama")) {	
			_keyElementName = localName;
			String idStr = attributes.getValue("id");
			long id = parseIdString(idStr);
			ESDataManager dmgr = ESDataManager.sharedDataManager();
			// An unknown id creates a panorama only with the in-memory data manager; a found
			// panorama that is not an ESPanoramaInternal leaves pi null, so its nested elements
			// are skipped.
			ESPanorama p = dmgr.networkForPanorama(id);
			ESPanoramaInternal pi = null;

			if (p == null) {
				if (dmgr instanceof ESDataManagerInMemory) {
					pi = ((ESDataManagerInMemory)dmgr).createNewPanorama(id);
				}
			}
			else if (p instanceof ESPanoramaInternal) {
				pi = (ESPanoramaInternal)p;
			}
			_currentPanorama = pi;
			 
			// Only panoramas whose ids were requested are collected for the response.
			if (pi != null && _requestedPanoramaIds.contains(id)) {
				_requestedPanoramas.put(id, pi);
			}

			parsePanorama(attributes);
		} else if (localName.equalsIgnoreCase("transition")) {	
			_keyElementName = localName;
			parseTransition(attributes);
		} else if (localName.equals("world_tag")) {
			_keyElementName = localName; // always set _keyElementName to "world_tag"
			parseWorldTag(attributes);
		} else if (localName.equals("poi")) {
			_keyElementName = localName; // POI needs no parsing
		} else if (localName.equals("panosynth")) {
			_keyElementName = localName; // Panosynth needs no parsing
		} else if (localName.equals("tour")) {
			_keyElementName = localName; // Tour needs no parsing
		} else if (localName.equals("map")) {
			_keyElementName = localName; // Map needs no parsing
		} else if (_keyElementName != null) {
			// Parse inner XML elements of the current key element
			if (_keyElementName.equals("panorama")) {
				// Dropoffs appear under both panorama and transition keys, and in each case they
				// land in the same shared list.
				if (localName.equals("dropoff")) {
					parseDropoff(attributes);
				} else if (localName.equals("oriented_geolocation")) {
					parseOrientedGeoLocation(attributes);
				} else if (localName.equals("media_resource")) {
					parsePanoramaMediaResource(attributes);
				} 
			} else if (_keyElementName.equals("transition")) {
				if (localName.equals("dropoff")) {
					parseDropoff(attributes);
				} else if (localName.equals("hotspot")) {
					parseTransitionHotspot(attributes);
				}
			} else if (_keyElementName.equals("world_tag")) {
				if (localName.equals("hotspot")) {
					parseWorldTagHotspot(attributes);
				} else if (localName.equals("media_resource")) {
					parseWorldTagMediaResource(attributes);
				} else if (localName.equals("world_tag_attribute")) {
					parseWorldTagAttribute(attributes);
				}
			}
		}
	}	
	
	/**
	 * Linear search that returns the first dropoff of the given type, or null.
	 */
	private ESDropoff findDropoff(ESDropoffType dtype) {
		for (ESDropoff e : _dropoffs) {
			if (e.getType() == dtype) {
				return e;
			}
		}
		return null;
	}
	
	@Override
	public void endElement(String nsUri, String localName, String name) throws SAXException {
		int dropoffCount = _dropoffs.size();
		boolean clearDropoffs = false;
		
		if(localName.equals("panorama")) {			
			// A panorama's dropoffs are used only when there is exactly one; with any count they are
			// cleared here, so that the next key element does not see them.
			clearDropoffs = true;
			if(dropoffCount == 1){
				ESDropoff d = _dropoffs.get(0);
				if (_currentPanorama != null) {
					// Only a dropoff of the default type becomes the default; a panorama is marked
					// fully defined only when it was requested.
					if (d.getType() == ESDropoffType.ESDropoffTypeDefault) {
						_currentPanorama.setDefaultDropoff(d);
					}
					
					Long pid = _currentPanorama.getPanoramaId();
					if (_requestedPanoramaIds.contains(pid)) {
						_currentPanorama.setFullyDefined(true);
					}
				}
			}
		} else if (localName.equals("transition")) {
			// Both morph dropoffs must be present; when either is missing, clearDropoffs stays
			// false and the list is not cleared here.
			if (dropoffCount >= 2) {
				ESPanoramaVista startVista = findDropoff(ESDropoffType.ESDropoffTypeMorphStart);
				ESPanoramaVista endVista = findDropoff(ESDropoffType.ESDropoffTypeMorphEnd);

				//save transition
				if (startVista != null && endVista != null) {
					long startPanoId = startVista.getPanoramaID();
					long endPanoId = endVista.getPanoramaID();
					ESTransition t = _transition;
					
					// The panoramas are looked up through the delegate, not through the shared
					// data manager used in startElement.
					ESDataManager dataManager = super.getDelegate();
					ESPanorama startPano = dataManager.networkForPanorama(startPanoId);
					ESPanorama endPano = dataManager.networkForPanorama(endPanoId);
					
					if (startPano != null) {
						if (endPano != null) {
							// The connection is added one way only, from the start panorama to the
							// end panorama.
							startPano.addConnectionsObject(endPano);
						}
						if (t != null) {
							t.setSrcPanoramaId(startPanoId);
							t.setDestPanoramaId(endPanoId);
							t.setStartLookDirection(startVista.getLookDirection());
							t.setEndLookDirection(endVista.getLookDirection());
							
							startPano.addTransition(t);
							// Reset so that the same transition is not attached again by a later
							// transition element.
							_transition = null;
						}
					}
					clearDropoffs = true;
				}
			} 
		} else if (localName.equals("world_tag")) {
			_worldTag = null;
		}
		if (clearDropoffs) {
			_dropoffs.clear();
		}
		// Runs after the dropoff handling above, which still depends on the element that is
		// closing.
		if (_keyElementName != null && _keyElementName.equals(localName)) {
			_keyElementName = null;
		}
		super.endElement(nsUri, localName, name);
	}
}
