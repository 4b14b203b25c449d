/*
 * A panorama vista tagged with a drop-off type, on top of the look direction and panorama id it
 * inherits.
 */
package com.rallerex.android.entity;

public class ESDropoff extends ESPanoramaVista {
	private ESDropoffType _type;

	public void setType(ESDropoffType value) { _type = value; }
	public ESDropoffType getType() { return _type; }

	public void setName(String name) {  }

}
