package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot

/**
 * The groups that the @Route annotations declare, in the form ARouter's annotation processor writes.
 */
class `ARouter$$Root$$app` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        routes["bizAccount"] = `ARouter$$Group$$bizAccount`::class.java
    }
}
