/*
 * A Parcelable bundle of a device name, a device LatLng and a list of LatLng points.
 */
package com.brasaza.app.enterprise.tlmap.model

import android.annotation.SuppressLint
import android.os.Parcelable

import com.amap.api.maps.model.LatLng

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class RouteBean(var deviceName: String, var deviceLocation: LatLng, var points: ArrayList<LatLng>) : Parcelable
