package com.brasaza.app.enterprise.commonbase.modle

/**
 * 登录账号信息
 */
data class Account(
    val id: Int?
)
