/*
 * Drives a phone-based account flow: it fetches an image captcha, requests an SMS code that needs
 * that captcha's answer and key, and logs in with the phone and the SMS code. Each request runs on
 * the IO scheduler and delivers results on the main thread. Each one reports its start, failure
 * and success through the view model's optional onSubscribe, onError and onComplete callbacks.
 * Login also stores the ticket and account id, loads the user profile and moves the shared login
 * status through its states.
 */
package com.brasaza.app.enterprise.bizaccount.vm

import androidx.lifecycle.MutableLiveData
import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.model.BaseResponse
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
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FindPassVM : BaseViewModel(){
    /**
     * Updated on the main thread with each captcha from loadImgCaptcha; observers read the image
     * and key from it.
     */
    var imgCaptcha = MutableLiveData<ImgCaptcha>()

    /**
     * showLoading only decides whether the view holder animation starts; the animation is stopped
     * on both error and completion either way.
     */
    fun loadImgCaptcha(viewHolder: ImgVerCodeViewHolder, showLoading : Boolean=false) {
        AccountServiceHelper.accountService.getCaptcha()
            .compose(ObservableUtil.unWrap())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .apply {
                // The returned subscription is not kept, so the request runs to its end even if
                // the screen goes away.
                subscribeBy(onNext = {
                    imgCaptcha.value = it
                }, onError = {
                    viewHolder.stopAnimal()
                    onError?.invoke()
                }, onComplete = {
                    viewHolder.stopAnimal()
                    onComplete?.invoke()
                },onSubscribe = {
                    onSubscribe?.invoke()
                    if (showLoading) viewHolder.startAniaml()
                })
            }
    }

    /**
     * The answer and key from the current captcha must be passed together, because the server
     * checks them as a pair.
     */
    fun sendVerCode(phone: String, captcha: String, captcha_key: String) {
        val param: HashMap<String, Any> = HashMap<String, Any>().also {
            it["phone"] = phone
            it["captcha"] = captcha
            it["captcha_key"] = captcha_key
            // timeout and platform are fixed values sent with every request.
            it["timeout"] = 5
            it["platform"] = "apollo"
        }
        AccountServiceHelper.accountService.sendVerCode(param)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .apply {
                // This response is not unwrapped, so the status code is checked here. A success
                // reply calls onComplete and any other reply calls onError, which makes the empty
                // stream onComplete below deliberate.
                subscribeBy(onNext = {
                    if (it.code == BaseResponse.STATUS_CODE_SUCCESS) {
                        ToastUtil.showShortToast("验证码发送成功")
                        onComplete?.invoke()
                    } else {
                        ToastUtil.showShortToast(it.msg)
                        onError?.invoke()
                    }
                },onError = {
                    onError?.invoke()
                    ToastUtil.showShortToast(it.message)
                }, onComplete = {

                } , onSubscribe = {
                    this@FindPassVM.onSubscribe?.invoke()
                })
            }
    }

    fun loginWithCode(phone:String ,verify_code:String){
        val param = hashMapOf<String, Any>(Pair("phone" , phone),Pair("verify_code" , verify_code))
        AccountServiceHelper.accountService.verCodeLogin(param)
            .compose(ObservableUtil.unWrap())
            .flatMap {
                // Login stops with an error before getUserInfo runs if the ticket is empty or
                // cannot be stored, because the profile request depends on that saved ticket.
                if (it.ticket.isNullOrEmpty() || TicketUtil.putTicket(it.ticket).not()) {
                    return@flatMap Observable.error<BaseResponse<UserInfo>>(RuntimeException("get ticket failed."))
                } else {
                    // The account id may be null when the response has no account.
                    TicketUtil.putAccountId(it.account?.id)
                    return@flatMap AccountServiceHelper.accountService.getUserInfo()
                }
            }
            .compose(ObservableUtil.unWrap())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .apply {
                // After the profile is stored, the saved password is cleared when the phone
                // differs from the remembered user name, so another account's password is never
                // kept.
                subscribeBy(onNext = {
                    AccountStatusInstance.userInfo = it
                    //切换为了其他号码登陆
                    if (LoginUtil.getUserName() != phone) {
                        LoginUtil.putUserPwd("")
                    }
                    LoginUtil.putUserName(phone)
                }, onError = {
                    ExceptionUtil.toastExceptionWithString(it, "登录")
                    TicketUtil.putTicket("")
                    TicketUtil.putAccountId(null)
                    AccountStatusInstance.loginStatus = "NotLogged"
                    onError?.invoke()
                }, onComplete = {
                    AccountStatusInstance.loginStatus = "Logged"
                    onComplete?.invoke()
                }, onSubscribe = {
                    AccountStatusInstance.loginStatus = "Logging"
                    onSubscribe?.invoke()
                })
            }
    }

}
