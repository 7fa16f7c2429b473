/*
 * Gives the app one SharePositionService, built from the Retrofit instance on the application
 * object.
 */
package com.brasaza.app.enterprise.bizvehicle.net

import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider
import com.brasaza.app.enterprise.commonbase.BaseApplication

object SharePositionServiceHelper {

    /**
     * Built on first access. The cast throws ClassCastException if the global context is not a
     * BaseApplication.
     */
    val sharePositionService: SharePositionService by lazy {
        (GlobalContextProvider.globalContext as BaseApplication).retrofit.create(SharePositionService::class.java)
    }
}
