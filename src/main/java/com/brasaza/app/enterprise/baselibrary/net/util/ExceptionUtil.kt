/*
 * Builds a user-facing error message from a Throwable and an operation label, and can show it as a
 * short toast. HTTP errors are split by status code, CustomerException keeps its own message, and
 * anything else gets the label plus a failure suffix.
 */
package com.brasaza.app.enterprise.baselibrary.net.util

import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import retrofit2.HttpException

object ExceptionUtil {

    fun toastExceptionWithString(e: Throwable,operation:String){
        ToastUtil.showShortToast(
            getErrorString(e,operation)
        )
    }

    /**
     * 剩余未处理的异常.返回错误及原因
     */
    fun getErrorString(e: Throwable,operation:String) : String{
        var error=operation+"失败"
        if (e is HttpException) {
            try {
                if (e.code() == 400) {
                    error = e.message + e.response()?.errorBody()!!.string()
                } else if (e.code() >= 500) {
                    error = "服务器错误"
                } else {
                    error = e.message.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (e is CustomerException) {
            error = e.message.toString()
        }

        return error
    }

}
