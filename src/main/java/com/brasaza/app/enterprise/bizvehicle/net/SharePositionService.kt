/*
 * Declares the Retrofit endpoints for the position-sharing room: create a room, add people, look
 * up the current room, read details and the member list, exit or remove, and fetch the invitation
 * message. Each call returns an RxJava Observable of a BaseResponse, and the request is only sent
 * when that Observable is subscribed. Creating a room and adding people both send a
 * CreatShareRoomRequest body. Leaving or removing uses PUT with an ExitShareRoomRequest. Callers
 * get the implementation from SharePositionServiceHelper.
 */
package com.brasaza.app.enterprise.bizvehicle.net

import com.brasaza.app.enterprise.baselibrary.net.model.BaseResponse
import com.brasaza.app.enterprise.commonbase.modle.CreatShareRoomRequest
import com.brasaza.app.enterprise.commonbase.modle.CreateShareResult
import com.brasaza.app.enterprise.commonbase.modle.ExitShareResult
import com.brasaza.app.enterprise.commonbase.modle.ExitShareRoomRequest
import com.brasaza.app.enterprise.commonbase.modle.GetShareRoomResult
import com.brasaza.app.enterprise.commonbase.modle.ShareInvite
import com.brasaza.app.enterprise.commonbase.modle.SharePersonResult

import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Retrofit builds this at runtime through create(), and each path starting with "/" resolves from
 * the host root of the base URL. When the nullable share_id for the member list is null, Retrofit
 * leaves that query parameter out.
 */
interface SharePositionService {

    /**
     * 创建共享房
     */
    @POST("/api/risk-api/v1/app_share_create")
    fun createShareRoom(@Body request: CreatShareRoomRequest): Observable<BaseResponse<CreateShareResult>>

    /**
     * 添加共享人
     */
    @POST("/api/risk-api/v1/app_share_add")
    fun addShareRoom(@Body request: CreatShareRoomRequest): Observable<BaseResponse<Any>>
    /**
     * Sends no parameters and returns a GetShareRoomResult.
     */
    @GET("/api/risk-api/v1/app_share_room_id")
    fun getCurrentRoom():Observable<BaseResponse<GetShareRoomResult>>
    /**
     * 获取共享详情信息
     */
    @GET("/api/risk-api/v1/app_share_detail")
    fun getSharingPerson(@Query("share_id")shareId:String):Observable<BaseResponse<ArrayList<ExitShareResult>>>
    /**
     * 获取共享人列表
     */
    @GET("/api/risk-api/v1/app_share_list")
    fun getSharePersonList(@Query("share_id") shareId:String?): Observable<BaseResponse<SharePersonResult>>

    /**
     * 退出或者删除共享人
     */
    @PUT("/api/risk-api/v1/app_share_out")
    fun exitShare(@Body request: ExitShareRoomRequest): Observable<BaseResponse<ExitShareResult>>
    /**
     * Sends no parameters and returns a ShareInvite.
     */
    @GET("/api/risk-api/v1/share_invitation_message")
    fun getShareInvite():Observable<BaseResponse<ShareInvite>>

}
