/*
 * Fills the "bizVehicle" group with two activity routes, the vehicle detail and track screens, in
 * the same form as the other group tables.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.brasaza.app.enterprise.bizvehicle.activity.TrackActivity
import com.brasaza.app.enterprise.bizvehicle.activity.VehicleDetailActivity

class `ARouter$$Group$$bizVehicle` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        // The key and the path argument must agree, and the group argument must equal the name the
        // root table uses for this class.
        atlas["/bizVehicle/VehicleDetailActivity"] = RouteMeta.build(RouteType.ACTIVITY, VehicleDetailActivity::class.java, "/bizVehicle/VehicleDetailActivity", "bizVehicle", null, -1, Int.MIN_VALUE)
        atlas["/bizVehicle/TrackActivity"] = RouteMeta.build(RouteType.ACTIVITY, TrackActivity::class.java, "/bizVehicle/TrackActivity", "bizVehicle", null, -1, Int.MIN_VALUE)
    }
}
