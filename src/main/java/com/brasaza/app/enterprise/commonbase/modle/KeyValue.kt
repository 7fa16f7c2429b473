package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * des:文本key value实体类
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class KeyValue(var key: String? = null, var value: String? = null) : Parcelable
