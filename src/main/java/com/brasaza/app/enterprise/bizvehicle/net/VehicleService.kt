/*
 * Declares the Retrofit endpoints for vehicles: home statistics, the vehicle and pursue lists,
 * vehicle details, a terminal's location, updating vehicle info, ignoring an alarm, and the
 * history trajectory. Every call returns an Observable of a BaseResponse and runs only when
 * subscribed. VehicleServiceHelper supplies the implementation.
 */
package com.brasaza.app.enterprise.bizvehicle.net

import com.brasaza.app.enterprise.baselibrary.net.model.BaseResponse
import com.brasaza.app.enterprise.commonbase.modle.BaseListResponse
import com.brasaza.app.enterprise.commonbase.modle.HistoryTrack
import com.brasaza.app.enterprise.commonbase.modle.HomeStatistic
import com.brasaza.app.enterprise.commonbase.modle.Position
import com.brasaza.app.enterprise.commonbase.modle.VehicleDetail
import com.brasaza.app.enterprise.commonbase.modle.VehicleList

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The date for the statistics call defaults to null, and Retrofit then leaves the date query out.
 */
interface VehicleService {
    /**
     * 获取首页数据
     */
    @GET("/api/risk-api/v1/app_vehicle_statistics")
    fun getHomeStatistic(@Query("date") date:Int?=null): Observable<BaseResponse<HomeStatistic>>

    /**
     * Each map entry becomes a query parameter, with the value turned into text. Paging and filter
     * keys are entirely up to the caller.
     */
    @GET("/api/risk-api/v1/app_vehicle_list")
    fun getVehicleList(@QueryMap params: HashMap<String, Any>):Observable<BaseResponse<BaseListResponse<VehicleList>>>

    /**
     * Takes and returns the same types as the vehicle list, but calls the pursue-list path.
     */
    @GET("/api/risk-api/v1/app_pursue_list")
    fun getTraceVehicleList(@QueryMap params: HashMap<String, Any>):Observable<BaseResponse<BaseListResponse<VehicleList>>>

    /**
     * The integer id is sent as the vehicle_id query.
     */
    @GET("/api/risk-api/v1/app_vehicle_detail")
    fun getVehicleDetail(@Query("vehicle_id")vehicleId:Int): Observable<BaseResponse<VehicleDetail>>

    /**
     * Retrofit URL-encodes the name and puts it in place of {name} in the path.
     */
    @GET("/api/risk-api/v1/terminal/{name}/location")
    fun getDeviceInfo(@Path("name") name:String): Observable<BaseResponse<Position>>

    /**
     * The whole map is serialized as the request body by the converter set up on the shared
     * Retrofit client.
     */
    @PUT("/api/risk-api/v1/app_update_vehicle_info")
    fun updateVehicleInfo(@Body params: HashMap<String, Any?>):Observable<BaseResponse<Any>>

    //忽略告警信息
    @PUT("/api/risk-api/v1/alarm_message/status/{id}")
    fun ignoreAlarmMsg(@Path("id") id:String?):Observable<BaseResponse<Any>>
    /**
     * Both dates are sent exactly as given, so the caller must use the format the server expects.
     */
    @GET("/api/risk-api/v1/vehicle_trajectory")
    fun getHistoryTrack(@Query("vehicle_id") vehicleId:Int,
                        @Query("start_date") start_date:String,
                        @Query("end_date") end_date:String):Observable<BaseResponse<HistoryTrack>>

}
