package com.brasaza.app.enterprise.commonbase.modle

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * des:图形验证码
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class ImgCaptcha(val captcha_key: String, val captcha_img: String) : Parcelable
