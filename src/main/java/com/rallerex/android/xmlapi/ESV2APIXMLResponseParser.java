/*
 * Base parser for v2 API responses, called before subclass handling in startElement. It copies the
 * status element's code and is_successful attributes, and each error message, into the shared
 * response status.
 */
package com.rallerex.android.xmlapi;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Override startElement to handle v2 API XML parsing of status
 *
 */
class ESV2APIXMLResponseParser extends ESAPIXMLResponseParser {

	public ESV2APIXMLResponseParser() {
		
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		String value;
		if(localName.equals("status")){
			value = attributes.getValue("code");
			// A missing, empty or non-numeric code leaves the status code unchanged.
			if(value != null && value.length() > 0) {
				try {
					int code = Integer.parseInt(value);
					getResponseStatus().setCode(code);
				} catch(NumberFormatException ex){
					
				}
			}
			value = attributes.getValue("is_successful");
			if(value != null && !value.isEmpty()) {
				// Boolean.parseBoolean gives true only for "true" in any case, so any other
				// non-empty value records failure.
				boolean success = Boolean.parseBoolean(value);
				getResponseStatus().setSuccessful(success);
			}
		} else if(localName.equals("error")){
			value = attributes.getValue("message");
			if(value != null && !value.isEmpty()) {
				// Each non-empty message becomes its own Exception, so several error elements add
				// several errors.
				Exception ex = new Exception(value);
				getResponseStatus().addError(ex);
			}
		}
	}
}
