/*
 * Registers the one route of group "app", which maps its path to MainActivity; the root table maps
 * the "app" group to this class.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.brasaza.app.enterprise.activity.MainActivity

class `ARouter$$Group$$app` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/app/MainActivity"] = RouteMeta.build(RouteType.ACTIVITY, MainActivity::class.java, "/app/MainActivity", "app", null, -1, Int.MIN_VALUE)
    }
}
