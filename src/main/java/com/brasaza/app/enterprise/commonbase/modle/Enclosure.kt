/*
 * Holds the fields of a fence, each nullable and defaulting to null, so an empty constructor call
 * is valid.
 */
package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Backticks let a property be named in, a Kotlin keyword.
 */
@Parcelize
@SuppressLint(value = ["ParcelCreator"])
data class Enclosure(
    var fence_name: String? = null,
    var id: Int? = null,
    var `in`: Boolean? = null,
     var latitude: Double ? = null,
    var longitude: Double ?=null,
    var out: Boolean? = null,
    var radius: Int ? = null
) : Parcelable
