/*
 * Publishes this IAccountService under the router path, giving other modules the cached user's id.
 * getUserId returns an empty string when the id is null, and init does nothing.
 */
package com.brasaza.app.enterprise.bizaccount.arouter

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route
import com.brasaza.app.enterprise.bizaccount.other.AccountStatusInstance
import com.brasaza.app.enterprise.commonbase.arouter.IAccountService

@Route(path = "/bizAccount/account/service")
class AccountServiceImpl : IAccountService {

    override fun getUserId(): String {
        return AccountStatusInstance.userInfo.id?.toString() ?: ""
    }

    override fun init(context: Context?) {
    }
}
