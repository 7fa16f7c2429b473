package com.brasaza.app.enterprise.baselibrary.net.util

/**
 * 自定义异常
 */
class CustomerException(errorMsg:String) : Exception(errorMsg) {
}
