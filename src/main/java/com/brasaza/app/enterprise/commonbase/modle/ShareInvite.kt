package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * des:请求分享车辆时的邀请消息信息实体类
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class ShareInvite(
    var share_id: String,
    var share_message: String? = null,
    var vehicle_id: String? = null
) : Parcelable
