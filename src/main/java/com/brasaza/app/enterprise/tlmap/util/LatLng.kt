/*
 * Accepts a point only when non-null, with latitude 3–54 and longitude 73–136, bounds inclusive.
 */
package com.brasaza.app.enterprise.tlmap.util

import com.amap.api.maps.model.LatLng

fun LatLng?.isValid():Boolean{
    if (this==null){
        return false
    }
    if (latitude< 3||latitude>54){
        return false
    }
    if (longitude<73||longitude>136){
        return false
    }
    return true
}
