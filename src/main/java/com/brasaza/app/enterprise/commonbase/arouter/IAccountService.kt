package com.brasaza.app.enterprise.commonbase.arouter

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 帐户服务，其他业务组件模块会用到比如说userId
 */
interface IAccountService : IProvider {

    /**
     * 获取userId
     */
    fun getUserId(): String
}
