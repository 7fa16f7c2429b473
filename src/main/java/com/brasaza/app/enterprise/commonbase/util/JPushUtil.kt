/*
 * Clears this device's push alias and tags through JPushInterface, then sets the alias to the
 * user's id. Both public entry points go through logoutJPush, and only its success code 0 calls
 * loginJPush with the same user. Each step retries on its own: code 6002 retries at once, codes
 * 6012 and 6102 resume push and retry after 2000 ms, and the count argument stops a step after
 * three attempts. Any other response code ends the chain without a retry.
 */
package com.brasaza.app.enterprise.commonbase.util

import android.content.Context
import android.os.Handler
import android.util.Log

import cn.jpush.android.api.JPushInterface

import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider
import com.brasaza.app.enterprise.commonbase.modle.UserInfo

object JPushUtil{
    private val TAG = JPushUtil::class.java.simpleName

    fun logoutJPush() {
        // Passes a null user, so a successful clear is followed by setting an empty alias.
        logoutJPush(GlobalContextProvider.globalContext, null)
    }

    fun initJPushTagAndAlias(userInfo: UserInfo?) {
        initJPushTagAndAlias(GlobalContextProvider.globalContext, userInfo)
    }

    fun initJPushTagAndAlias(context: Context, userInfo: UserInfo?) {
        // The alias is never set directly; it is set only after the clear step succeeds.
        logoutJPush(context, userInfo)
    }

    private fun logoutJPush(context: Context, userInfo: UserInfo?, count: Int = 0) {
        JPushInterface.getRegistrationID(context)
        var count = count
        // 最多尝试3次
        if (count >= 3) {
            return
        }

        JPushInterface.setAliasAndTags(
            context.applicationContext,
            "",
            null
        ) { responseCode, alias, tags ->
            when (responseCode) {
                0 -> {
                    Log.i(TAG, "清空别名成功，别名是：$alias tag是：$tags")
                    Log.i(TAG, "开始设置别名")
                    loginJPush(context, userInfo)
                }
                6002 -> {
                    Log.i(TAG, "清空别名超时")
                    logoutJPush(context, userInfo, ++count)
                }
                //设置失败
                6012, 6102 -> {
                    JPushInterface.resumePush(context)
                    // The retry is posted 2000 ms later through a Handler bound to the looper of
                    // the thread running this callback.
                    Handler().postDelayed({
                        logoutJPush(context, userInfo, ++count)
                    }, 2000)
                }

            }
        }
    }

    private fun loginJPush(context: Context, userInfo: UserInfo?, count: Int = 0) {
        var count = count
        // 最多尝试3次
        if (count >= 3) {
            return
        }

        // A null user gives an empty alias, and a user whose id is null gives a null alias.
        val aliasId = if (userInfo != null) userInfo.id?.toString() else ""
        JPushInterface.setAliasAndTags(
            context.applicationContext,
            aliasId,
            null
        ) { responseCode, alias, tags ->
            when (responseCode) {
                0 -> {
                    Log.i(TAG, "设置别名成功，别名是：$alias tag是：$tags")
                    val registrationID = JPushInterface.getRegistrationID(context)
                    Log.d(TAG, "$registrationID")
                }
                6002 -> {
                    Log.i(TAG, "设置别名超时")
                    loginJPush(context, userInfo, ++count)
                }
                //设置失败
                6012, 6102 -> {
                    JPushInterface.resumePush(context)
                    Handler().postDelayed({
                        loginJPush(context, userInfo, ++count)
                    }, 2000)
                }

            }
        }
    }
}
