/*
 * Builds tour entities from a SAX stream and returns them to the caller. For each tour element it
 * fetches the tour from the shared data manager, or creates it when the in-memory manager is used,
 * and sets the tour's name. Each panorama_id child's text is parsed into an id and appended to the
 * current tour. At the end of each tour the tour is stored in _requestedTours, and endDocument
 * hands that table back under "tours".
 */
package com.rallerex.android.xmlapi;

import com.rallerex.android.entity.ESTour;

import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ESTourResponseParser extends ESV2APIXMLResponseParser {

	/**
	 * Most recent tour started; it is not reset at the tour's end.
	 */
	ESTour _currentTour;

	/**
	 * Ids merged from request data; only these are added at tour start, but endElement adds every
	 * parsed tour.
	 */
	HashSet<Long> _requestedTourIds;
	Dictionary<Long, ESTour> _requestedTours;
	
	private void initialize() {
		this._requestedTourIds = new HashSet<Long>();
		this._requestedTours = new Hashtable<Long, ESTour>();
	}
	
	public ESTourResponseParser(){
		initialize();
	}
	
	@Override
	public void setRequestData(Dictionary<String,Object> data) {
		super.setRequestData(data);
		{
			Object obj = data.get("tourIds");
			if (obj instanceof List) {
				List<Long> result = (List<Long>)obj;
				_requestedTourIds.addAll(result);
			}
		}
		{
			Object obj = data.get("tourId");
			if (obj instanceof Long) {
				_requestedTourIds.add((Long)obj);
			}
		}
	}
	

	private void parseTour(Attributes attributes) {
		ESTour t = _currentTour;
		if (t == null) {
			return;
		}
		{
			String val = attributes.getValue("name");
			t.setName(val);
		}
	}

    @Override
	public void endDocument(){
		_response.put("tours", _requestedTours);
		this.getCaller().updateStatus(1001, _response, getResponseStatus());

		// Store response
		this.getDelegate().save();
		// The caller is told of status 1001 before the delegate saves and posts the same code.
		this.getDelegate().sendEmptyMessage(1001);

    }
    
    @Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		if(localName.equalsIgnoreCase("tour")) {	
			String idStr = attributes.getValue("id");
			long id = parseIdString(idStr);
			ESDataManager dmgr = ESDataManager.sharedDataManager();
			// An unknown id yields a new tour only with the in-memory data manager; otherwise
			// _currentTour becomes null and the tour's children are ignored.
			ESTour t = dmgr.networkForTour(id);
			if (t == null) {
				if (dmgr instanceof ESDataManagerInMemory) {
					t = ((ESDataManagerInMemory)dmgr).createNewTour(id);
				}
			}
			_currentTour = t;
			
			if (t != null && _requestedTourIds.contains(id)) {
				_requestedTours.put(id, t);
			}
			
			parseTour(attributes);
		}
	}
	
	@Override
	public void endElement(String nsUri, String localName, String name) throws SAXException {
		// The base class has collected the element's whole text, so each id is parsed once.
		if (localName.equalsIgnoreCase("panorama_id") && _currentTour != null && _currentValue.length() > 0) {
			long panoId = parseIdString(_currentValue);
			_currentTour.getPanoramaIds().add(panoId);
		}
		if(localName.equals("tour") && _currentTour != null) {
			// Stores every parsed tour under its own id, so the result can hold tours that were
			// not requested.
			_requestedTours.put(_currentTour.getTourId(), _currentTour);
		}
		super.endElement(nsUri, localName, name);
	}
}
