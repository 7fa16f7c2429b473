package com.brasaza.app.enterprise.bizaccount.other

import com.brasaza.app.enterprise.commonbase.modle.UserInfo

object AccountStatusInstance {
      var loginStatus: String = "NotLogged"
        get() = synchronized(this) { field }
        set(value) = synchronized(this) { field = value }


    var userInfo: UserInfo = UserInfo()
        get() = synchronized(this) { field }
        set(value) = synchronized(this) { field = value }
}
