/*
 * SAX handler for POI responses. At each poi element it reuses the manager's stored POI or creates
 * one, sets its name and phone, and makes it current. Later address, geolocation and dropoff
 * elements fill in that current POI. The best drop-off is kept as primary and attached when the
 * poi element closes. At the end of the document, the POI list and the search_result count go into
 * _response and the caller gets status 1001. After that the manager saves and a 1001 message is
 * posted to it.
 */
package com.rallerex.android.xmlapi;

import android.location.Location;

import com.rallerex.android.entity.ESDropoff;
import com.rallerex.android.entity.ESDropoffType;
import com.rallerex.android.entity.ESPOI;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class ESPOIResponseParser extends ESV2APIXMLResponseParser {

	private ArrayList<ESPOI> _POIs = new ArrayList<ESPOI>();
	private ESPOI _currentPOI = null;
	private ESDropoff _primaryDropoff = null;
	/**
	 * Stays 0 if the response has no search_result element.
	 */
	private int totalMatchingRecords;

	public void setCurrentPOI(ESPOI p) {
		_currentPOI = p;
	}

	public ESPOI getCurrentPOI() {
		return _currentPOI;
	}

	public void setPrimaryDropoff(ESDropoff d) {
		_primaryDropoff = d;
	}

	public ESDropoff getPrimaryDropoff() {
		return _primaryDropoff;
	}

	private long parseIdFromAttribute(String s, String prefix) {
		// A null or empty value gives 0. With "poi:123" the prefix ends at 0 + 4, so "123" is
		// parsed to 123. If the prefix is absent, indexOf gives -1, so "4567" gives 3 and parses
		// "7". Text that is not a number throws NumberFormatException.
		if (s == null || s.length() == 0) return 0;
		int idx;
		String v;

		idx = s.indexOf(prefix);

		idx += prefix.length();
		v = s.substring(idx);

        return Long.parseLong(v);
	}

	public long getPoiIdFromAttribute(String value) {
		return parseIdFromAttribute(value, "poi:");
	}

	private long getPanoramaIdFromAttribute(String value) {
		return parseIdFromAttribute(value, "panorama:");
	}

	private void parseCityStateFromCityLine(String cityLine) {
		int idx1, idx2;
		String city = "", state = "";

		// "Posterity, PN 88888"
		idx1 = cityLine.indexOf(',');
		// Without a comma the city stays empty and the state search starts at index 0.
		if (idx1 > -1)
			city = cityLine.substring(0, idx1).trim();

		idx2 = cityLine.indexOf(' ', idx1 + 1);
		if (idx2 > -1)
			state = cityLine.substring(idx1 + 1, idx2).trim();

		// Writes into the current POI, so an address element must come inside a poi element.
		ESPOI poi = getCurrentPOI();
		poi.setCityName(city);
		poi.setStateAbbreviation(state);
	}

	private ESDropoff parseDropoff(Attributes attributes) {
		ESDropoff dropoff = new ESDropoff();
		ESDropoffType dropoffType;

		String val = attributes.getValue("type");
		// Type 2 is interior, 3 is sidewalk and any other number is unknown. A missing or
		// non-numeric type throws, which ends the parse; parse() records the exception.
		int typeValue = Integer.parseInt(val);
		switch (typeValue) {
		case 2:
			dropoffType = ESDropoffType.ESDropoffTypeInterior;
			break;
		case 3:
			dropoffType = ESDropoffType.ESDropoffTypeSidewalk;
			break;
		default:
			dropoffType = ESDropoffType.ESDropoffTypeUnknown;
		}
		dropoff.setType(dropoffType);

		dropoff.setName(attributes.getValue("name"));

		val = attributes.getValue("panorama_id");
		dropoff.setPanoramaID(getPanoramaIdFromAttribute(val));

		val = attributes.getValue("yaw");
		dropoff.setYaw(Float.parseFloat(val));

		val = attributes.getValue("pitch");
		dropoff.setPitch(Float.parseFloat(val));

		return dropoff;
	}

	public ESPOIResponseParser() {
	}

	@Override
	public void endDocument() {
		_response.put("pois", _POIs);
		_response.put("totalCount", totalMatchingRecords);

		// The caller is told first; the manager's message is handled later on the Handler's
		// looper.
		getCaller().updateStatus(1001, _response, getResponseStatus());

		ESDataManager mgr = getDelegate();
		mgr.save();
		// An empty message, so msg.obj is null when the manager handles it.
		mgr.sendEmptyMessage(1001);
	}

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)	throws SAXException {

		super.startElement(uri, localName, qName, attributes);
		
		// For address, geolocation and dropoff this is the POI set by the enclosing poi start tag.
		ESPOI poi = getCurrentPOI();

		if (localName.equalsIgnoreCase("poi")) {
			String idString = attributes.getValue("id");
			long poiID = getPoiIdFromAttribute(idString);
			
			poi = getDelegate().retrievePOI(poiID);
			if(poi == null) {
				// The manager stores the new POI under its ID, so later responses with the same ID
				// update this same object.
				poi = getDelegate().sharedManager().createNewPOI(poiID);
			}
			
			String nameString = attributes.getValue("name");
			poi.setName(nameString);

			String phoneString = attributes.getValue("phone");
			poi.setPhone(phoneString);

			setCurrentPOI(poi);
			// Cleared so drop-offs of the previous POI cannot become this one's primary.
			setPrimaryDropoff(null);
			// A POI that appears twice in one response is added to the list twice.
			_POIs.add(poi);

		} else if (localName.equalsIgnoreCase("address")) {
			String addressLine = attributes.getValue("street1");
			poi.setAddressLine(addressLine);

			String cityLine = attributes.getValue("city_line");
			parseCityStateFromCityLine(cityLine);

		} else if (localName.equalsIgnoreCase("geolocation")) {
			String latString = attributes.getValue("latitude");
			String longString = attributes.getValue("longitude");

			Location locn = new Location("gps");
			locn.setLatitude(Double.parseDouble(latString));
			locn.setLongitude(Double.parseDouble(longString));

			poi.setLocation(locn);
		} else if (localName.equalsIgnoreCase("dropoff")) {
			ESDropoff dropoff = parseDropoff(attributes);

			ESDropoffType dropoffType = dropoff.getType();

			// Algorithm is:
			// - if no primary yet, make this drop-off primary
			// - if this is interior, make primary
			// - if primary isn't interior or sidewalk and this is sidewalk,
			// make primary
			ESDropoff primaryDropoff = getPrimaryDropoff();
			boolean noPrimary = primaryDropoff == null;
			boolean isInterior = dropoffType == ESDropoffType.ESDropoffTypeInterior;
			boolean primaryIsNotSidewalk = (primaryDropoff == null) ? false
					: primaryDropoff.getType() == ESDropoffType.ESDropoffTypeUnknown;
			boolean isSidewalk = dropoffType == ESDropoffType.ESDropoffTypeSidewalk;

			if (noPrimary || isInterior || (isSidewalk && primaryIsNotSidewalk)) {
				setPrimaryDropoff(dropoff);
			}

		} else if (localName.equalsIgnoreCase("search_result")) {
			
			String tmrString = attributes.getValue("total_matching_records");
			totalMatchingRecords = Integer.parseInt(tmrString);
			
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		if (localName.equalsIgnoreCase("poi")) {
			// Runs before super.endElement pops the stack, while this POI is still current.
			_currentPOI.setPrimaryDropoff(getPrimaryDropoff());
		}
		super.endElement(uri, localName, qName);
	}
}
