/*
 * Wraps account service calls in a view model: a captcha fetch, a phone change and a password set.
 * Each request unwraps the service response, runs on the io scheduler and delivers its results on
 * the Android main thread. Every subscription forwards its subscribe, error and completion events
 * to the nullable onSubscribe, onError and onComplete hooks from BaseViewModel. Callers learn the
 * outcome through those hooks and through the imgCaptcha LiveData.
 */
package com.brasaza.app.enterprise.bizaccount.vm

import androidx.lifecycle.MutableLiveData
import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.util.ObservableUtil
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizaccount.net.AccountServiceHelper
import com.brasaza.app.enterprise.bizaccount.viewholder.ImgVerCodeViewHolder
import com.brasaza.app.enterprise.commonbase.base.BaseViewModel
import com.brasaza.app.enterprise.commonbase.modle.ImgCaptcha
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ChangeUserInfoVM : BaseViewModel() {
    /**
     * Receives each captcha emitted by loadImgCaptcha; it is set through value, which must happen
     * on the main thread, hence the observeOn before subscribing.
     */
    var imgCaptcha =  MutableLiveData<ImgCaptcha>()

    /**
     * 获取验证码
     */
    fun loadImgCaptcha(viewHolder: ImgVerCodeViewHolder, showLoading: Boolean = false) {
        // The view holder's animation starts at subscribe only when showLoading is true, but it is
        // stopped on both error and completion either way, so a call with the default false still
        // stops it.
        AccountServiceHelper.accountService
                .getCaptcha()
                .compose(ObservableUtil.unWrap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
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
                                viewHolder.startAniaml()
                            }
                        })

    }


    fun changePhone(phone: String, verify_code: String) {
        val map = HashMap<String, Any>()

        // Both values go into one map passed to the service call; nothing here checks them for
        // empty text.
        map["phone"] = phone
        map["verify_code"] = verify_code
        AccountServiceHelper.accountService.changePhone(map)
                .compose(ObservableUtil.unWrap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = {
                        },
                        onError = {
                            ToastUtil.showShortToast(it.message)
                            onError?.invoke()
                        },
                        onComplete = {
                            onComplete?.invoke()
                        },
                        onSubscribe = {
                            onSubscribe?.invoke()
                        })
    }

    fun setNewPassword(password: String) {
        val map = HashMap<String, Any>()
        map["password"] = password
        // Delegates to changeUserInfo, which sends the map through the service's setNewPassword
        // call with the same toast-on-error handling.
        changeUserInfo(map)
    }


    private fun changeUserInfo(map: HashMap<String, Any>) {
        // Accepts any map, but setNewPassword is its only caller here, so password is the only key
        // sent.
        AccountServiceHelper.accountService.setNewPassword(map)
                .compose(ObservableUtil.unWrap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = {
                        },
                        onError = {
                            ToastUtil.showShortToast(it.message)
                            onError?.invoke()
                        },
                        onComplete = {
                            onComplete?.invoke()
                        },
                        onSubscribe = {
                            onSubscribe?.invoke()
                        })
    }
}
