/*
 * Empty interface for panorama renderers; it declares no methods.
 */
package com.rallerex.android.panoramaui;

public interface ESPanoramaRenderer {
}
