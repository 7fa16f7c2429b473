/*
 * Drives a password-recovery flow: the user enters a phone number and the answer to an image
 * captcha, requests an SMS code, then submits phone and code, and on success the screen opens
 * SetPasswordActivity and closes itself. All network work goes through one shared FindPassVM whose
 * onSubscribe/onError/onComplete slots are reused. So every request first calls clearAllCallback
 * and then installs its own handlers, and the handlers belong to the most recent request. The
 * latest captcha arrives through the view model's LiveData, is kept in a field, and its key goes
 * with the SMS request.
 */
package com.brasaza.app.enterprise.bizaccount.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.brasaza.app.enterprise.baselibrary.net.util.TicketUtil
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizaccount.R
import com.brasaza.app.enterprise.bizaccount.util.LoginUtil
import com.brasaza.app.enterprise.bizaccount.viewholder.ImgVerCodeViewHolder
import com.brasaza.app.enterprise.bizaccount.viewholder.UsernameViewHolder
import com.brasaza.app.enterprise.bizaccount.viewholder.VerCodeViewHolder
import com.brasaza.app.enterprise.bizaccount.vm.FindPassVM
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.modle.ImgCaptcha

class FindPasswordActivity : BaseActivity() {

    /**
     * The view holders are lazy because findViewById can only find these items once the layout is
     * inflated, so the lookup waits until first use.
     */
    private val phoneViewHolder: UsernameViewHolder by lazy {
        UsernameViewHolder(findViewById(R.id.item_find_phone))
    }
    private val codeViewHolder: VerCodeViewHolder by lazy {
        VerCodeViewHolder(findViewById(R.id.item_find_code))
    }
    private val imgVerCodeViewHolder: ImgVerCodeViewHolder by lazy {
        ImgVerCodeViewHolder(findViewById<View>(R.id.item_find_img_code))
    }
    private val findPassVM : FindPassVM by lazy {
        ViewModelProviders.of(this@FindPasswordActivity).get(FindPassVM::class.java)
    }
    /**
     * Latest image captcha from the observer; stays null until the first load delivers, in which
     * case an empty key is sent with the SMS request.
     */
    private var captcha: ImgCaptcha? = null

    override var statusBarColorWhite: Boolean = true
    override var needTitleBar: Boolean = false

    companion object {
        private val TAG: String = FindPasswordActivity::class.java.simpleName
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, FindPasswordActivity::class.java))
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_find_password

    /**
     * The observer is registered before the first fetch, and every new captcha replaces both the
     * stored key and the shown image.
     */
    override fun initData() {
        findPassVM.imgCaptcha.observe(this@FindPasswordActivity, Observer {
            this@FindPasswordActivity.captcha = it
            imgVerCodeViewHolder.setVerifiedCodeImg(captcha?.captcha_img)
        })
        getImgCaptcha()
    }

    override fun initView() {
        // Sets the initial enabled state of the next-step button before any listener has fired.
        checkButtonState()
        phoneViewHolder.setTitle("手机号").setHint("请输入手机号").setNumberInputType(true).setContent(LoginUtil.getUserName(),true).initListener {
            checkButtonState()
        }
        imgVerCodeViewHolder.initListener({
            checkButtonState()
            // The send-SMS button is enabled only while both the phone and the image answer pass
            // their checks, re-evaluated on every image-answer change.
            codeViewHolder.setSendBtnEnable(phoneViewHolder.isValid() && imgVerCodeViewHolder.isValid())
        },{
            // The typed answer belongs to the old image, so it is cleared before a new image is
            // requested.
            imgVerCodeViewHolder.setVerifieCode("")
            getImgCaptcha(true)
        })
        codeViewHolder.initListener ({
            checkButtonState()
        },{
            if (phoneViewHolder.isValid()){
                getPhoneCode()
            }else{
                ToastUtil.showShortToast(this@FindPasswordActivity,"请输入正确的手机号")
            }
        })
        findViewById<TextView>(R.id.tv_next_step_btn).setOnClickListener {
            findPassVM.apply {
                // Clearing first keeps handlers left by an SMS or captcha request from firing for
                // this submit.
                clearAllCallback()
                onSubscribe = {
                    showProgressDialog()
                }
                onError = {
                    dismissProgressDialog()
                }
                onComplete = {
                    dismissProgressDialog()
                    SetPasswordActivity.launch(this@FindPasswordActivity)
                    finish()
                }
                loginWithCode(phoneViewHolder.getContent(),codeViewHolder.getVerifiedCode())
            }
        }
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returning from SetPasswordActivity or the background,
        // not only on creation.
        TicketUtil.putTicket("");
    }

    private fun getPhoneCode() {
        if (phoneViewHolder.isValid()) {
            // The image answer must be exactly four characters; for example "ab1" shows a toast
            // and no request is sent.
            if (imgVerCodeViewHolder.getVerifiedCode().length != 4) {
                ToastUtil.showShortToast("请输入正确的图片验证码")
                return
            } else {
                findPassVM.apply {
                    clearAllCallback()
                    onSubscribe = {
                        showProgressDialog()
                    }
                    onError = {
                        dismissProgressDialog()
                        // a failed send invalidates the image captcha, so fetch a new one
                        getImgCaptcha(true)
                        imgVerCodeViewHolder.setVerifieCode("")
                    }
                    onComplete = {
                        dismissProgressDialog()
                        codeViewHolder.startCountDown()
                        codeViewHolder.getFoucus()
                    }
                    sendVerCode(
                            phoneViewHolder.getContent(),
                            imgVerCodeViewHolder.getVerifiedCode(),
                            captcha?.captcha_key ?: ""
                    )
                }
            }
        } else {
            ToastUtil.showShortToast("请输入正确的手机号")
        }
    }

    /**
     * Every caller passes true or relies on the default, so loading is always shown here.
     */
    private fun getImgCaptcha(showLoading:Boolean = true) {
        findPassVM.apply {
            clearAllCallback()
            loadImgCaptcha(imgVerCodeViewHolder,showLoading)
        }
    }

    private fun checkButtonState() {
        // The next-step button needs all three inputs valid, including the image answer even
        // though submit sends only phone and SMS code.
        findViewById<TextView>(R.id.tv_next_step_btn).isEnabled = phoneViewHolder.isValid() && codeViewHolder.isValid()&&imgVerCodeViewHolder.isValid()
    }
}
