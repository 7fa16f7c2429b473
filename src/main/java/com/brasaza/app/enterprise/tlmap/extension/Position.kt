/*
 * Converts a Position read as GPS coordinates into an AMap LatLng through CoordinateConverter,
 * giving null when a coordinate is missing or the converted point fails isValid.
 */
package com.brasaza.app.enterprise.tlmap.extension

import com.amap.api.maps.CoordinateConverter
import com.amap.api.maps.model.LatLng
import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider
import com.brasaza.app.enterprise.commonbase.modle.Position
import com.brasaza.app.enterprise.tlmap.util.isValid

fun Position.toLatlng(): LatLng? {
    return if(latitude == null || longitude == null){
        null
    } else {
        val lonA = LatLng(latitude!!, longitude!!)
        val converter = CoordinateConverter(GlobalContextProvider.globalContext)
        // The source is set to GPS, then the point, before convert runs.
        converter.from(CoordinateConverter.CoordType.GPS)
        converter.coord(lonA)
        val c = converter.convert()
        if(c?.isValid() == true) c else null
    }

}
