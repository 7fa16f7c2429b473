package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot

/**
 * The groups that the @Route annotations declare, in the form ARouter's annotation processor writes.
 */
class `ARouter$$Root$$app` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        routes["app"] = `ARouter$$Group$$app`::class.java
        routes["bizAccount"] = `ARouter$$Group$$bizAccount`::class.java
        routes["bizAlarm"] = `ARouter$$Group$$bizAlarm`::class.java
        routes["bizVehicle"] = `ARouter$$Group$$bizVehicle`::class.java
    }
}
