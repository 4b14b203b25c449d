package com.rallerex.android.entity;

public enum ESDropoffType {
	ESDropoffTypeUnknown(-1),

	/**
	 * Defines a drop-off type that has no special characteristics and is defined by the exact content data of the
	 * drop-off.
	 */
	ESDropoffTypeCustom(0),
	/** A POI's Exterior drop-off */
	ESDropoffTypeEntrance(1),
	/** A POI's Interior drop-off */
	ESDropoffTypeInterior(2),
	/** A POI's Sidewalk drop-off */
	ESDropoffTypeSidewalk(3),

	ESDropoffTypeDefault(9),

	/** Dropoff type that will be populated for panoramas using morph animations to remove the black screen in a virtual tour */
	ESDropoffTypePostMorphPan(20),
	/** Panorama from a Morph where rotation starts */
	ESDropoffTypeMorphEnd(21),
	/** Panorama from a Morph that ends at the center of the correct field of view */
	ESDropoffTypeMorphStart(22), ;

	private int _code;

	private ESDropoffType(int code) {
		_code = code;
	}

	public int getCode() {
		return _code;
	}

	/**
	 * Linear scan over the constants. Codes are not contiguous, so a gap such as 4 or 10 returns
	 * ESDropoffTypeUnknown. So does -1.
	 */
	public static ESDropoffType getDropoffTypeByCode(final int code) {
		ESDropoffType type = ESDropoffTypeUnknown;
		for (ESDropoffType dt : values()) {
			if (dt.getCode() == code) {
				type = dt;
				break;
			}
		}
		return type;
	}

}
