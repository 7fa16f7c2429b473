/*
 * Looks up a terminal's location by its name and hands the map coordinate to a callback.
 */
package com.brasaza.app.enterprise.bizvehicle.util

import com.amap.api.maps.model.LatLng
import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.util.ObservableUtil
import com.brasaza.app.enterprise.bizvehicle.net.VehicleServiceHelper
import com.brasaza.app.enterprise.tlmap.extension.toLatlng

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object DeviceInfoUtil {

    /**
     * Runs the request on the io scheduler and delivers the result on the main thread. The other
     * three handlers given to subscribeBy are empty. Dispose the returned Disposable to stop
     * delivery.
     */
    fun getDeviceInfo(deviceName: String, onNext: (LatLng) -> Unit): Disposable =
            VehicleServiceHelper.vehicleService.getDeviceInfo(deviceName)
                    .compose(ObservableUtil.unWrap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy({
                        // If the unwrapped value or its converted coordinate is null, onNext is
                        // never called.
                        it?.toLatlng()?.let { latLng ->
                            onNext(latLng)
                        }
                    }, {}, {}, {})
}
