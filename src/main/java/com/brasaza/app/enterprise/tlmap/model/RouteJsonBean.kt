/*
 * A Parcelable wrapper around a single json string, so it can be passed through an Intent or
 * Bundle.
 */
package com.brasaza.app.enterprise.tlmap.model

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class RouteJsonBean(var json: String) : Parcelable
