/*
 * Names the yaw convention a look direction is measured in: server or mobile client.
 */
package com.rallerex.android.entity;

public enum ESCoordinateSystem {
	ES_CS_Server,
	ES_CS_Client_Mobile,
}
