package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 　　描述：创建房间
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class CreatShareRoomRequest(
    var app_share_user_id: Array<Int>? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var share_id: String? = null,
    var vehicle_id: String? = null,
    var direction:Double? = null // 方向
) : Parcelable
