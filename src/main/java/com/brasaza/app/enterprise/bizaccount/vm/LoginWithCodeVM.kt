/*
 * Runs a phone login that uses a verification code: it loads an image captcha, requests a
 * verification code, then logs in and loads the user. Each method calls
 * AccountServiceHelper.accountService, runs the request on the io scheduler and handles results on
 * the Android main thread. Progress is reported through the nullable onSubscribe, onError and
 * onComplete callbacks. The captcha reaches observers through imgCaptcha, while login writes the
 * ticket, account id, user info and status into shared singletons.
 */
package com.brasaza.app.enterprise.bizaccount.vm

import androidx.lifecycle.MutableLiveData

import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.model.BaseResponse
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
import com.brasaza.app.enterprise.commonbase.modle.UserInfo
import com.brasaza.app.enterprise.commonbase.util.JPushUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginWithCodeVM : BaseViewModel() {

    /**
     * Receives each unwrapped captcha on the main thread, so observers see the newest one.
     */
    var imgCaptcha = MutableLiveData<ImgCaptcha>()

    /**
     * showLoading only decides whether the animation starts; it is stopped on both error and
     * completion either way.
     */
    fun loadImgCaptcha(viewHolder: ImgVerCodeViewHolder, showLoading: Boolean = false) {
        AccountServiceHelper.accountService.getCaptcha()
            .compose(ObservableUtil.unWrap()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                {
                    imgCaptcha.value = it
                }, {
                    viewHolder.stopAnimal()
                    onError?.invoke()
                }, {
                    viewHolder.stopAnimal()
                    onComplete?.invoke()
                }, {
                    // Runs before the request is sent, so callers can show progress first.
                    onSubscribe?.invoke()
                    if (showLoading) {
                        viewHolder.startAniaml()
                    }
                }
            )
    }

    fun sendVerCode(phone: String, captcha: String, captcha_key: String) {
        // timeout and platform are fixed values that go with every request.
        val map = HashMap<String, Any>().apply {
            put("phone", phone)
            put("captcha", captcha)
            put("captcha_key", captcha_key)
            put("timeout", 5)
            put("platform", "apollo")
        }

        // Nothing unwraps this response, so a non-success code still arrives in onNext and is
        // treated as failure there. Transport errors reach the error callback instead. The
        // completion callback is empty, so onComplete fires only for a success code.
        AccountServiceHelper.accountService.sendVerCode(map).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                {
                    if (it.code == BaseResponse.STATUS_CODE_SUCCESS) {
                        ToastUtil.showShortToast("验证码发送成功")
                        onComplete?.invoke()
                    } else {
                        ToastUtil.showShortToast(it.msg)
                        onError?.invoke()
                    }
                }, {
                    onError?.invoke()
                    ToastUtil.showShortToast(it.message)
                }, {}, {
                    onSubscribe?.invoke()
                }
            )
    }

    fun loginWithCode(phone: String, verify_code: String) {
        val map = HashMap<String, Any>().apply {
            put("phone", phone)
            put("verify_code", verify_code)
        }
        // The first unwrap yields the login result for flatMap. The second compose, after
        // observeOn, unwraps the user info response from getUserInfo.
        AccountServiceHelper.accountService.verCodeLogin(map).compose(ObservableUtil.unWrap())
            .flatMap {
                // Only fetch the user info once a ticket was received and stored
                if (it.ticket.isNullOrEmpty() || !TicketUtil.putTicket(it.ticket)) {
                    // Turning a missing or unstored ticket into an error routes the flow to the
                    // error callback, which clears the ticket and marks the user logged out.
                    Observable.error<BaseResponse<UserInfo>>(CustomerException("get ticket failed."))
                } else {
                    // A null account gives a null id, which is passed through unchanged.
                    TicketUtil.putAccountId(it.account?.id)
                    AccountServiceHelper.accountService.getUserInfo()
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .compose(ObservableUtil.unWrap())
            .subscribeBy(
                {
                    AccountStatusInstance.userInfo = it
                    JPushUtil.initJPushTagAndAlias(it)

                    // When a different phone logs in than the stored user name, the saved password
                    // is cleared so it is not paired with the new name.
                    if (LoginUtil.getUserName() != phone) {
                        LoginUtil.putUserPwd("")
                    }
                    LoginUtil.putUserName(phone)
                }, {
                    ExceptionUtil.toastExceptionWithString(it, "登录")
                    // 走到这里，说明没有 userInfo，此时 logout
                    TicketUtil.putTicket("")
                    AccountStatusInstance.loginStatus = "NotLogged"
                    onError?.invoke()
                }, {
                    // Logged is set only on completion, after onNext has stored the user info.
                    // Errors set NotLogged instead.
                    AccountStatusInstance.loginStatus = "Logged"
                    onComplete?.invoke()
                }, {
                    // Set before the request runs so the status shows a login in progress until it
                    // completes or fails.
                    AccountStatusInstance.loginStatus = "Logging"
                    onSubscribe?.invoke()
                }
            )
    }

}
