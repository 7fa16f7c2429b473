/*
 * Single-method callback that receives a location point, which may be null.
 */
package com.brasaza.app.enterprise.tlmap.util

import com.amap.api.maps.model.LatLng

interface LocationCallback {
     fun callback(latLng:LatLng?)
}
