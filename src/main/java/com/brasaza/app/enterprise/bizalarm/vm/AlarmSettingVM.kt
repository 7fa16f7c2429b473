/*
 * Loads and edits a vehicle's alarm settings and enclosures through the alarm service. Each method
 * starts an RxJava request on the IO scheduler and handles its result on the main thread. It
 * reports progress through the onSubscribe, onComplete and onError callbacks inherited from
 * BaseViewModel, so a screen should set those before calling. Only getVehicleAlarm publishes data,
 * through vehicleAlarm; the other methods report only success or failure.
 */
package com.brasaza.app.enterprise.bizalarm.vm

import androidx.lifecycle.MutableLiveData

import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.model.BaseResponse
import com.brasaza.app.enterprise.baselibrary.net.util.ObservableUtil
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizalarm.net.AlarmServiceHelper
import com.brasaza.app.enterprise.commonbase.base.BaseViewModel
import com.brasaza.app.enterprise.commonbase.modle.Enclosure
import com.brasaza.app.enterprise.commonbase.modle.VehicleAlarm

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AlarmSettingVM : BaseViewModel() {

    /**
     * Type strings for changeVehicleAlarm, sent to the server exactly as written.
     */
    companion object {
        const val ALARM_TYPE_STOP = "STOP"
        const val ALARM_TYPE_DRIVE = "STRATING"
        const val ALARM_TYPE_REMOVE = "TERMINAL_REMOVE"
    }

    /**
     * Holds no value until the first successful getVehicleAlarm, and is then assigned on the main
     * thread.
     */
    var vehicleAlarm = MutableLiveData<VehicleAlarm>()

    fun getVehicleAlarm(vehicleId: Int) {
        // The result goes through ObservableUtil.unWrap before its value is stored, so no status
        // code is checked here, unlike in the other methods.
        AlarmServiceHelper.alarmService.getVehicleAlarm(vehicleId)
                .compose(ObservableUtil.unWrap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({
                    vehicleAlarm.value = it
                }, {
                    // A failed load leaves the previous vehicleAlarm value in place.
                    ToastUtil.showShortToast(it.message)
                    onError?.invoke()
                }, {
                    onComplete?.invoke()

                }, {
                    onSubscribe?.invoke()
                })
    }

    fun changeVehicleAlarm(vehicleId: Int, type: String, status: Boolean) {
        // The type and status are wrapped in ChangeVehicleAlarm to form the request body.
        AlarmServiceHelper.alarmService.changeVehicleAlarm(vehicleId, ChangeVehicleAlarm(type, status))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({
                    // The outcome depends on the server's status code, not on whether the call
                    // arrived. The server's msg is shown as a toast for both success and failure.
                    if (it.code == BaseResponse.STATUS_CODE_SUCCESS)
                        onComplete?.invoke()
                    else onError?.invoke()
                    ToastUtil.showShortToast(it.msg)
                }, {
                    // A transport error shows no toast here, unlike the enclosure methods.
                    onError?.invoke()
                }) {
                    onSubscribe?.invoke()
                }
    }

    fun addEnclosure(vehicleId: Int, enclosure: Enclosure) {
        AlarmServiceHelper.alarmService.addEnclosure(vehicleId, enclosure)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({
                    // A response that is not a success is routed to onError with the server's msg,
                    // so onComplete means the server accepted the new enclosure.
                    if (it.code == BaseResponse.STATUS_CODE_SUCCESS)
                        onComplete?.invoke()
                    else {
                        ToastUtil.showShortToast(it.msg)
                        onError?.invoke()
                    }
                }, {
                    ToastUtil.showShortToast(it.message)
                    onError?.invoke()
                }) {
                    onSubscribe?.invoke()
                }
    }

    fun changeEnclosure(id: Int, enclosure: Enclosure) {
        // Uses the same success test as addEnclosure, but the enclosure is found by its own id
        // rather than by the vehicle id.
        AlarmServiceHelper.alarmService.changeEnclosure(id, enclosure)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({
                    if (it.code == BaseResponse.STATUS_CODE_SUCCESS)
                        onComplete?.invoke()
                    else {
                        ToastUtil.showShortToast(it.msg)
                        onError?.invoke()
                    }
                }, {
                    ToastUtil.showShortToast(it.message)
                    onError?.invoke()

                }) {
                    onSubscribe?.invoke()
                }

    }

    fun deleteEnclosure(id: Int) {
        AlarmServiceHelper.alarmService.deleteEnclosure(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({
                    // A rejected delete shows the server's msg, and a network failure shows the
                    // exception message. Both cases end in onError.
                    if (it.code == BaseResponse.STATUS_CODE_SUCCESS)
                        onComplete?.invoke()
                    else {
                        ToastUtil.showShortToast(it.msg)
                        onError?.invoke()
                    }
                }, {
                    ToastUtil.showShortToast(it.message)
                    onError?.invoke()
                }) {
                    onSubscribe?.invoke()
                }
    }

    /**
     * The request body for changeVehicleAlarm, where type is one of the companion constants.
     */
    data class ChangeVehicleAlarm(val type: String, val status: Boolean)

}
