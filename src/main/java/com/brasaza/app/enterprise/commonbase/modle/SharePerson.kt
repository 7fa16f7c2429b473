package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * des:共享的被邀请人实体类
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class SharePerson(
    var is_selected: Boolean? = null,
    var un_selected: Boolean? = null,
    var user_id: Int? = null,
    var user_name: String? = null
) : Parcelable
