/*
 * Declares the alarm endpoints as a Retrofit interface, where each method maps to one HTTP call
 * whose path segments come from @Path arguments and whose request body is the @Body object. Every
 * method returns an RxJava Observable of BaseResponse, which only issues the request once
 * subscribed. Instances come from AlarmServiceHelper.
 */
package com.brasaza.app.enterprise.bizalarm.net

import com.brasaza.app.enterprise.baselibrary.net.model.BaseResponse
import com.brasaza.app.enterprise.bizalarm.vm.AlarmSettingVM
import com.brasaza.app.enterprise.commonbase.modle.AlarmDetail
import com.brasaza.app.enterprise.commonbase.modle.AlarmList
import com.brasaza.app.enterprise.commonbase.modle.BaseListResponse
import com.brasaza.app.enterprise.commonbase.modle.Enclosure
import com.brasaza.app.enterprise.commonbase.modle.KeyValue
import com.brasaza.app.enterprise.commonbase.modle.VehicleAlarm

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface AlarmService {
    @DELETE("/api/risk-api/alarm/rule/{id}")
    fun deleteEnclosure(@Path("id") id: Int): Observable<BaseResponse<Any>>

    /**
     * Same path as getVehicleAlarm: GET reads the vehicle's alarm status, and this PUT sends a new
     * one.
     */
    @PUT("/api/risk-api/v1/vehicle_alarm/{vehicle_id}/alarm_status")
    fun changeVehicleAlarm(
        @Path("vehicle_id") vehicleId: Int,
        @Body vehicleAlarm: AlarmSettingVM.ChangeVehicleAlarm
    ): Observable<BaseResponse<Any>>

    @PUT("/api/risk-api/v1/vehicle_alarm/enclosure/{id}")
    fun changeEnclosure(@Path("id") id: Int, @Body enclosure: Enclosure): Observable<BaseResponse<Any>>

    /**
     * Creates an enclosure under a vehicle, while changeEnclosure updates one by its own id.
     */
    @POST("/api/risk-api/v1/vehicle_alarm/{vehicle_id}/enclosure")
    fun addEnclosure(
        @Path("vehicle_id") vehicleId: Int,
        @Body enclosure: Enclosure
    ): Observable<BaseResponse<Any>>

    @GET("/api/risk-api/v1/vehicle_alarm/{alarm_id}/location")
    fun getAlarmDetail(@Path("alarm_id") alarm_id: Int): Observable<BaseResponse<AlarmDetail>>

    /**
     * PATCH sends the params map as the body, so only the fields put in it are sent.
     */
    @PATCH("/api/risk-api/api/alarm_management/alarm_message/{id}")
    fun dealAlarm(
        @Path("id") id: Int,
        @Body params: HashMap<String, Any>
    ): Observable<BaseResponse<List<KeyValue>>>

    @GET("/api/risk-api/alarm/type")
    fun getAlarmType(): Observable<BaseResponse<List<KeyValue>>>

    @GET("/api/risk-api/v1/vehicle_alarm/{vehicle_id}/alarm_status")
    fun getVehicleAlarm(@Path("vehicle_id") vehicleId: Int): Observable<BaseResponse<VehicleAlarm>>

    /**
     * The caller passes the whole endpoint in url, which is resolved against the base URL if
     * relative. Each params entry is appended as a query parameter.
     */
    @GET
    fun getAlarmList(
        @Url url: String,
        @QueryMap params: HashMap<String, Any>
    ): Observable<BaseResponse<BaseListResponse<AlarmList>>>
}
