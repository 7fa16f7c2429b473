/*
 * Gives the app one VehicleService, built from the application's shared Retrofit instance.
 */
package com.brasaza.app.enterprise.bizvehicle.net

import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider
import com.brasaza.app.enterprise.commonbase.BaseApplication

object VehicleServiceHelper {

    /**
     * Built on first access. The cast fails if the global context is not a BaseApplication.
     */
    val vehicleService: VehicleService by lazy {
        (GlobalContextProvider.globalContext as BaseApplication).retrofit.create(VehicleService::class.java)
    }
}
