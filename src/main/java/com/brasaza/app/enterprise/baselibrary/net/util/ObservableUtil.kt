package com.brasaza.app.enterprise.baselibrary.net.util

import com.brasaza.app.enterprise.baselibrary.net.model.BaseResponse
import io.reactivex.ObservableTransformer

object ObservableUtil {

    fun<T : Any> unWrap(): ObservableTransformer<BaseResponse<T>,T>{
        return ObservableTransformer {
            // A failed response never reaches map. It becomes a CustomerException error, and
            // server error codes get a fixed message. A success without data passes nothing on
            // and just completes.
            it.filter { t->
                if(!t.isSuccess()){
                    if(t.isServerErrorCode()){
                        throw CustomerException("服务器错误")
                    }
                    throw CustomerException(t.msg!!)
                }
                t.isSuccess() && t.data != null
            }.map{ t ->
                t.data
            }
        }
    }

}
