/*
 * Holds one map marker: its MarkerType, title, content, AMap LatLng, and optional tel and id,
 * which stay null unless given.
 */
package com.brasaza.app.enterprise.tlmap.model

import com.amap.api.maps.model.LatLng

data class MarkerItem(var type: MarkerType, var title: String, var content: String, var latLng: LatLng, var tel: String? = null, var id: Int? = null)
