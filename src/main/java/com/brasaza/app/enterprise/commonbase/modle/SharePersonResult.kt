/*
 * Parcelable holder of a nullable SharePerson list; max defaults to 6 and select_count to 1.
 */
package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize supplies the creator that lint expects.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class SharePersonResult(
        var app_shares: ArrayList<SharePerson>? = null,
        var max: Int =6,
        var select_count: Int = 1,
        var count: Int? = null,
        var initiator: String? =null
) : Parcelable {

}
