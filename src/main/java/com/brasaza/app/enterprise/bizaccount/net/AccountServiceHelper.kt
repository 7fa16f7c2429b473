package com.brasaza.app.enterprise.bizaccount.net

import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider
import com.brasaza.app.enterprise.commonbase.BaseApplication

object AccountServiceHelper {
    val accountService: AccountService by lazy {
        ((GlobalContextProvider.globalContext) as BaseApplication)
                .retrofit
                .create(AccountService::class.java)
    }
}
