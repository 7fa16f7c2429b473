/*
 * Drives password login: it loads an image captcha into observable state and runs a login request
 * chain that stores a ticket and then fetches user info. Both methods forward subscribe, error and
 * complete events to the optional callbacks inherited from BaseViewModel. Login also moves the
 * shared AccountStatusInstance.loginStatus through "Logging", then "Logged" or "NotLogged".
 */
package com.brasaza.app.enterprise.bizaccount.vm

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.util.CustomerException
import com.brasaza.app.enterprise.baselibrary.net.util.ExceptionUtil
import com.brasaza.app.enterprise.baselibrary.net.util.ObservableUtil
import com.brasaza.app.enterprise.baselibrary.net.util.TicketUtil
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizaccount.net.AccountServiceHelper
import com.brasaza.app.enterprise.bizaccount.other.AccountStatusInstance
import com.brasaza.app.enterprise.bizaccount.util.LoginUtil
import com.brasaza.app.enterprise.bizaccount.viewholder.ImgVerCodeViewHolder
import com.brasaza.app.enterprise.commonbase.base.BaseViewModel
import com.brasaza.app.enterprise.commonbase.modle.ImgCaptcha
import com.brasaza.app.enterprise.commonbase.util.JPushUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginWithPasswordVM : BaseViewModel() {

    //图形验证码
    var imgCaptcha = MutableLiveData<ImgCaptcha?>()

    //加载图形验证码
    fun loadImgCaptcha(viewHolder: ImgVerCodeViewHolder, showLoading: Boolean = false) {
        // The network call runs on the io scheduler, and results arrive on the main thread, which
        // LiveData's value setter requires.
        val loadCaptcha =
            AccountServiceHelper.accountService.getCaptcha()
                .compose(ObservableUtil.unWrap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // The animation is stopped on both error and completion, even when showLoading was false
        // and it was never started.
        loadCaptcha.subscribeBy(
            onNext = {
                imgCaptcha.value = it
            },
            onError = {
                viewHolder.stopAnimal()
                onError?.invoke()
            },
            onComplete = {
                viewHolder.stopAnimal()
                onComplete?.invoke()
            },
            onSubscribe = {
                onSubscribe?.invoke()
                if (showLoading) {
                    // The animation starts only after the inherited onSubscribe callback has run.
                    viewHolder.startAniaml()
                }
            }
        )

    }

    //密码登陆
    @SuppressLint("CheckResult")
    fun loginWithPassword(
        username: String,
        password: String,
        captcha: String,
        captkey: String
    ) {
        // Request body for passwordLogin; captkey is sent under the "captcha_key" field.
        val hashMap = HashMap<String, Any>()
        hashMap["username"] = username
        hashMap["password"] = password
        hashMap["captcha"] = captcha
        hashMap["captcha_key"] = captkey

        // The first unWrap applies to the login response; the trailing unWrap applies to the
        // getUserInfo response and runs on the main thread because it follows observeOn.
        val login = AccountServiceHelper.accountService.passwordLogin(hashMap)
            .compose(ObservableUtil.unWrap())
            .flatMap {
                // Both conditions must hold: a null or empty ticket, or a false result from
                // putTicket, produces a CustomerException, so getUserInfo is never called and the
                // subscriber's onError runs.
                if (!it.ticket.isNullOrEmpty() && TicketUtil.putTicket(it.ticket)) {
                    TicketUtil.putAccountId(it.account?.id)
                    // 加载getUserInfo接口
                    AccountServiceHelper.accountService.getUserInfo()
                } else {
                    // Token问题
                    Observable.error(CustomerException("get ticket failed."))
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            //总体解包
            .compose(ObservableUtil.unWrap())

        // On success, onNext saves the credentials, marks remember as true and sets userInfo
        // before push init, and onComplete then sets "Logged". On error, the ticket is overwritten
        // with an empty string and the account id is cleared.
        login.subscribeBy(
            onNext = {
                val userinfo = it
                LoginUtil.putUserName(username)
                LoginUtil.putUserPwd(password)
                LoginUtil.putIsRemember(true)
                AccountStatusInstance.userInfo = userinfo
                //存储完之后初始化推送
                JPushUtil.initJPushTagAndAlias(userinfo)
            },
            onError = {
                // 清理缓存
                TicketUtil.putTicket("")
                TicketUtil.putAccountId(null)
                ExceptionUtil.toastExceptionWithString(it, "登录")
                AccountStatusInstance.loginStatus = "NotLogged"
                onError?.invoke()
            },
            onComplete = {
                ToastUtil.showShortToast("登录成功")
                AccountStatusInstance.loginStatus = "Logged"
                onComplete?.invoke()
            },
            onSubscribe = {
                AccountStatusInstance.loginStatus = "Logging"
                onSubscribe?.invoke()
            }
        )

    }


}
