package com.brasaza.app.enterprise.bizaccount.other

import com.brasaza.app.enterprise.commonbase.modle.UserInfo

object AccountStatusInstance {
      var loginStatus: String = "NotLogged"
        get() = synchronized(field) { field }
        set(value) = synchronized(field) { field = value }


    var userInfo: UserInfo = UserInfo()
        get() = synchronized(field) { field }
        set(value) = synchronized(field) { field = value }
}
