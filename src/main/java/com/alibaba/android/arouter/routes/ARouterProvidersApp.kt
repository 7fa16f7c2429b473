/*
 * Lists provider services by the fully qualified interface name, so a lookup by interface type
 * finds AccountServiceImpl.
 */
package com.alibaba.android.arouter.routes

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IProviderGroup
import com.brasaza.app.enterprise.bizaccount.arouter.AccountServiceImpl

class `ARouter$$Providers$$app` : IProviderGroup {
    override fun loadInto(providers: MutableMap<String, RouteMeta>) {
        // The path and group match the bizAccount group entry, so both lookups describe the same
        // service.
        providers["com.brasaza.app.enterprise.commonbase.arouter.IAccountService"] = RouteMeta.build(RouteType.PROVIDER, AccountServiceImpl::class.java, "/bizAccount/account/service", "bizAccount", null, -1, Int.MIN_VALUE)
    }
}
