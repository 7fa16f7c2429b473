/*
 * Holds a vehicle group's id and name, both nullable, as a Parcelable that can pass between
 * Android components.
 */
package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class VehicleGroup(var id: Int? = null, var name: String? = null) : Parcelable
