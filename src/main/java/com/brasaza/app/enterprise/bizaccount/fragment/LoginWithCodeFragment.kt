/*
 * Runs a phone-number login that uses an SMS code protected by an image captcha, and the login
 * button is enabled only while the phone, SMS code and image code holders are all valid. The view
 * model publishes each loaded captcha through LiveData. This fragment keeps that captcha, shows
 * its image, and sends its key with every SMS request. The view model holds one shared set of
 * subscribe, error and complete callbacks. So every request first calls clearAllCallback, then
 * registers its own handlers, then fires. When login succeeds, the app opens the main activity and
 * closes this one.
 */
package com.brasaza.app.enterprise.bizaccount.fragment

import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizaccount.R
import com.brasaza.app.enterprise.bizaccount.util.LoginUtil
import com.brasaza.app.enterprise.bizaccount.viewholder.ImgVerCodeViewHolder
import com.brasaza.app.enterprise.bizaccount.viewholder.UsernameViewHolder
import com.brasaza.app.enterprise.bizaccount.viewholder.VerCodeViewHolder
import com.brasaza.app.enterprise.bizaccount.vm.LoginWithCodeVM
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.commonbase.modle.ImgCaptcha

class LoginWithCodeFragment : BaseFragment() {

    /**
     * Latest captcha from the view model; until the first one arrives, an empty key is sent with
     * SMS requests.
     */
    private var captcha: ImgCaptcha? = null

    /**
     * These holders call requireView, so touching them before the fragment's view exists throws
     * IllegalStateException.
     */
    val phoneViewHolder by lazy {
        UsernameViewHolder(requireView().findViewById(R.id.item_login_phone))
    }
    val codeViewHolder by lazy {
        VerCodeViewHolder(requireView().findViewById(R.id.item_login_code))
    }
    val imgVerCodeViewHolder by lazy {
        ImgVerCodeViewHolder(requireView().findViewById(R.id.item_login_img_code))
    }

    //vm
    val loginWithCodeVM by lazy {
        ViewModelProviders.of(this).get(LoginWithCodeVM::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_login_with_code
    }

    override fun initData() {
        super.initData()
        loginWithCodeVM.imgCaptcha.observe(this, Observer {
            captcha = it
            imgVerCodeViewHolder.setVerifiedCodeImg(it?.captcha_img)
        })
        // Loading the captcha clears callbacks first, so no login or SMS handler fires for it.
        getImgCaptcha()
    }
    override fun initView() {
        super.initView()
        checkButtonState()

        // The phone is prefilled from LoginUtil's stored user name, and each edit rechecks both
        // the login and send buttons.
        phoneViewHolder.setTitle("手机号").setHint("请输入手机号")
            .setContent(LoginUtil.getUserName(), true).setNumberInputType(true)
            .initListener { checkButtonState();checkSendBtnState() }

        // The first lambda runs on each code edit and the second runs when the send button is
        // tapped.
        codeViewHolder.initListener({ checkButtonState() }) { getPhoneCode() }

        // Tapping the captcha image clears the typed code and loads a new captcha.
        imgVerCodeViewHolder.initListener({
            checkButtonState();checkSendBtnState()
        }) {
            imgVerCodeViewHolder.setVerifieCode("")
            getImgCaptcha()
        }
        requireView().findViewById<TextView>(R.id.tv_login_btn).setOnClickListener {
            // Disabled to block repeat taps; only the error or complete handler enables it again.
            requireView().findViewById<TextView>(R.id.tv_login_btn).isEnabled = false
            loginWithCodeVM.clearAllCallback()
            loginWithCodeVM.setOnSubscribe { showProgressDialog() }
            // A failed login loads a fresh captcha, which also drops these callbacks, and clears
            // the typed code.
            loginWithCodeVM.setOnError { requireView().findViewById<TextView>(R.id.tv_login_btn).isEnabled = true;dismissProgressDialog(); getImgCaptcha();imgVerCodeViewHolder.setVerifieCode("") }
            loginWithCodeVM.setOnComplete {
                requireView().findViewById<TextView>(R.id.tv_login_btn).isEnabled = true
                dismissProgressDialog()
                ToastUtil.showShortToast("登录成功")
                ARouterHelper.toMainActivity()
                activity?.finish()
            }
            loginWithCodeVM.loginWithCode(phoneViewHolder.getContent(), codeViewHolder.getVerifiedCode())
        }
    }

    private fun checkSendBtnState() {
        // Sending an SMS needs a valid phone and a valid image code, but not an SMS code.
        codeViewHolder.setSendBtnEnable(phoneViewHolder.isValid() && imgVerCodeViewHolder.isValid())
    }

    /**
     * 获取验证码
     */
    private fun getPhoneCode() {
        if (phoneViewHolder.isValid()) {
            // Only exactly four characters pass; for example, "ab1" shows a toast and no request
            // is sent.
            if (imgVerCodeViewHolder.getVerifiedCode().length != 4) {
                ToastUtil.showShortToast(activity, "请输入正确的图片验证码")
                return
            }
            loginWithCodeVM.clearAllCallback()
            loginWithCodeVM.setOnSubscribe { showProgressDialog() }
            loginWithCodeVM.setOnError { getImgCaptcha();imgVerCodeViewHolder.setVerifieCode("");dismissProgressDialog() }
            loginWithCodeVM.setOnComplete {
                dismissProgressDialog()
                // The countdown starts only after the send succeeds, so a failed send leaves the
                // button usable.
                codeViewHolder.startCountDown()
                codeViewHolder.getFoucus()
            }
            val content = phoneViewHolder.getContent()
            val captchaKey = captcha?.captcha_key ?: ""
            loginWithCodeVM.sendVerCode(content, imgVerCodeViewHolder.getVerifiedCode(), captchaKey)

        } else {
            ToastUtil.showShortToast(context, "请输入正确的手机号")
        }
    }

    /**
     * 获取图片验证
     * @param showLoading 是否显示加载动画
     */
    private fun getImgCaptcha(showLoading : Boolean = true) {
        loginWithCodeVM.clearAllCallback()
        loginWithCodeVM.loadImgCaptcha(imgVerCodeViewHolder, showLoading)
    }

    private fun checkButtonState() {
        // Recomputed from all three holders on every edit, so any one invalid field disables
        // login.
        requireView().findViewById<TextView>(R.id.tv_login_btn).isEnabled =
                (phoneViewHolder.isValid() && codeViewHolder.isValid() && imgVerCodeViewHolder.isValid())
    }

    companion object {
        //获取实例
        fun newInstance(): LoginWithCodeFragment {
            return LoginWithCodeFragment()
        }
    }

}
