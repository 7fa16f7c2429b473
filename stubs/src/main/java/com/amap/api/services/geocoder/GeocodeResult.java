/*
 * Stand-in for AMap's SDK (com.amap.api.services.geocoder.GeocodeResult): the answer type of a
 * forward geocoding, which the stand-in never makes; it exists for
 * GeocodeSearch.OnGeocodeSearchListener.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
