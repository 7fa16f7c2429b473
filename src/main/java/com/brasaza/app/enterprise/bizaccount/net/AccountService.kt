package com.brasaza.app.enterprise.bizaccount.net

import com.brasaza.app.enterprise.baselibrary.net.model.BaseResponse
import com.brasaza.app.enterprise.commonbase.modle.AlarmMsg
import com.brasaza.app.enterprise.commonbase.modle.BaseListResponse
import com.brasaza.app.enterprise.commonbase.modle.ImgCaptcha
import com.brasaza.app.enterprise.commonbase.modle.LoginForTicket
import com.brasaza.app.enterprise.commonbase.modle.UserInfo

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface AccountService {
    @POST("/auth_service/api/logout/")
    fun logout(): Observable<BaseResponse<Any>>


    @GET("/auth_service/api/captcha/")
    fun getCaptcha(): Observable<BaseResponse<ImgCaptcha>>

    @GET("/api/risk-api/v1/user_detail")
    fun getUserInfo(): Observable<BaseResponse<UserInfo>>

    @GET("/api/risk-api/v1/alarm_message/unread")
    fun getMsg(@Query("page_no") page_no: Int,
               @Query("pate_size") pate_size: Int = 10): Observable<BaseResponse<BaseListResponse<AlarmMsg>>>

    @PUT("/api/risk-api/v1/alarm_message/read")
    fun setReadMsg(@Query("id") id: Int? = null): Observable<BaseResponse<Any>>


    @POST("/api/risk-api/auth/login_with_captcha")
    fun passwordLogin(@Body params: HashMap<String, Any>): Observable<BaseResponse<LoginForTicket>>

    @POST("/api/risk-api/auth/login_by_verify_code")
    fun verCodeLogin(@Body params: HashMap<String, Any>): Observable<BaseResponse<LoginForTicket>>


    @POST("/auth_service/api/verify_code/")
    fun sendVerCode(@Body params: HashMap<String, Any>): Observable<BaseResponse<Any>>


    @PUT("/auth_service/api/account/")
    fun setNewPassword(@Body params: HashMap<String, Any>): Observable<BaseResponse<Any>>


    @PUT("/app/auth/modify_phone/")
    fun changePhone(@Body params: HashMap<String, Any>): Observable<BaseResponse<Any>>
}
