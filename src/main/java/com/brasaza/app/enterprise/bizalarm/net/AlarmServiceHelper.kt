/*
 * Creates AlarmService once, on first access, from the application's Retrofit instance. The global
 * context must be a BaseApplication, or the cast throws.
 */
package com.brasaza.app.enterprise.bizalarm.net

import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider
import com.brasaza.app.enterprise.commonbase.BaseApplication

object AlarmServiceHelper {

    val alarmService: AlarmService by lazy {
        (GlobalContextProvider.globalContext as BaseApplication).retrofit.create(AlarmService::class.java)
    }
}
