/*
 * Fills the "bizAccount" group's routes: the login screen as an activity route and the account
 * service as a provider route.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.brasaza.app.enterprise.bizaccount.activity.LoginActivity
import com.brasaza.app.enterprise.bizaccount.arouter.AccountServiceImpl

class `ARouter$$Group$$bizAccount` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        atlas["/bizAccount/LoginActivity"] = RouteMeta.build(RouteType.ACTIVITY, LoginActivity::class.java, "/bizAccount/LoginActivity", "bizAccount", null, -1, Int.MIN_VALUE)
        // Same class and path as the entry in the providers table, which keys this service by
        // interface name instead of by path.
        atlas["/bizAccount/account/service"] = RouteMeta.build(RouteType.PROVIDER, AccountServiceImpl::class.java, "/bizAccount/account/service", "bizAccount", null, -1, Int.MIN_VALUE)
    }
}
