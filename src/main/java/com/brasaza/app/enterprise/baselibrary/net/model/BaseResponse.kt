/*
 * Generic response wrapper that carries a code, a message and a payload, where code 0 means
 * success.
 */
package com.brasaza.app.enterprise.baselibrary.net.model

class BaseResponse<T> {

    var code: Int = 0
    var msg: String? = null
    var data: T? = null

    companion object {
        const val STATUS_CODE_SUCCESS = 0
    }

    /**
     * 是否成功
     */
    fun isSuccess(): Boolean {
        return code == STATUS_CODE_SUCCESS
    }

    /**
     * 是否服务器错误
     */
    fun isServerErrorCode(): Boolean {
        // The range is inclusive, so both 500 and 599 count as server errors.
        return code >= 500 && code <= 599
    }
}
