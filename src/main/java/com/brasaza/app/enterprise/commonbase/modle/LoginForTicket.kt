package com.brasaza.app.enterprise.commonbase.modle

/**
 * @param ticket 票据
 * @param account 登录账号信息
 * */
data class LoginForTicket(
    val ticket: String?,
    val account: Account?
)
