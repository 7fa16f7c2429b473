/*
 * Generic list wrapper for any element type T, whose fields are all nullable and default to null.
 */
package com.brasaza.app.enterprise.commonbase.modle

data class BaseListResponse<T>(

    var total: String? = null,//总条数
    var pages: Boolean? = null,
    var content: List<T>? = null //数据列表

)
