/*
 * Parses an XML response with SAX, using this object as the handler, and tracks where the parse is
 * in the tree with a stack of open element local names. It also gathers the text of the element
 * most recently opened. parse() reads _data and never lets a parser failure escape; any exception
 * goes onto the response status as an error instead. Element handlers are expected to call these
 * startElement and endElement methods so the stack stays in step with the document.
 */
package com.rallerex.android.xmlapi;

import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class ESAPIXMLResponseParser extends ESAPIResponseParser {

	final static String EMPTY_STRING = new String();

	protected Stack<String> _elementNames;
	protected String _currentValue;

	public ESAPIXMLResponseParser() {
		_elementNames = new Stack<String>();
		_currentValue = EMPTY_STRING;
	}

	public String getCurrentElementName() {
		String result = EMPTY_STRING;

		if(!_elementNames.empty()) {
			// On a Stack, lastElement() is the top, the innermost open element; with nothing open
			// the result is the empty string.
			result = _elementNames.lastElement();
		}
		return result;
	}

	@Override
	public void parse() throws Exception {
		
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The handlers match elements by local name, which a parser reports only when it is
			// namespace aware.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(_data, this);
		} catch (Exception e) {
			// SAX stops at the first exception, including one thrown from a handler, so a response
			// can be only partly handled when this records the error.
			getResponseStatus().addError(e);
		}

	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)	throws SAXException {

		String currentElementName = getCurrentElementName();
		setPreviousElementName(currentElementName);
		_elementNames.push(localName);
		// Text is reset at every start tag, so text a parent had before a child element is
		// discarded.
		_currentValue = EMPTY_STRING;

	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (getCurrentElementName() != null)
			_currentValue = _currentValue + new String(ch, start, length);
	}

    /**
     * Hook called with the enclosing element's name on every start tag and with the new innermost
     * name after every end tag; this base version does nothing.
     */
    public void setPreviousElementName(String previousElementName) { }

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		_elementNames.pop();
		setPreviousElementName(getCurrentElementName());
	}
	
}
