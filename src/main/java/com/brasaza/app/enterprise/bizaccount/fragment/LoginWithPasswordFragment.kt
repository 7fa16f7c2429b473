/*
 * Runs a password login screen: it collects a username, password and image captcha code, and sends
 * them through a view model. In initView the fragment wires three input view holders so that each
 * change re-checks whether login is allowed. It also prefills saved credentials and sets the click
 * handlers. In initData it observes the captcha LiveData and requests the first captcha, keeping
 * the latest one so its key goes with the login request. Success opens the main screen and
 * finishes the host activity, and failure loads a new captcha.
 */
package com.brasaza.app.enterprise.bizaccount.fragment

import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.brasaza.app.enterprise.bizaccount.R
import com.brasaza.app.enterprise.bizaccount.activity.FindPasswordActivity
import com.brasaza.app.enterprise.bizaccount.util.LoginUtil
import com.brasaza.app.enterprise.bizaccount.viewholder.ImgVerCodeViewHolder
import com.brasaza.app.enterprise.bizaccount.viewholder.PasswordViewHolder
import com.brasaza.app.enterprise.bizaccount.viewholder.UsernameViewHolder
import com.brasaza.app.enterprise.bizaccount.vm.LoginWithPasswordVM
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.commonbase.modle.ImgCaptcha

class LoginWithPasswordFragment : BaseFragment() {

    companion object {
        fun newInstance(): LoginWithPasswordFragment = LoginWithPasswordFragment()

        val TAG = LoginWithPasswordFragment::class.java.simpleName
    }

    override fun getLayoutResId(): Int = R.layout.fragment_login_with_password

    /**
     * These holders use requireView, so they may only be touched once the view exists, from
     * initView onward.
     */
    private val usernameViewHolder by lazy {
        UsernameViewHolder(requireView().findViewById(R.id.item_login_username))
    }

    private val passwordViewHolder by lazy {
        PasswordViewHolder(requireView().findViewById(R.id.item_login_pass))
    }

    private val imgVerCodeViewHolder by lazy {
        ImgVerCodeViewHolder(requireView().findViewById(R.id.item_login_img_code))
    }

    /**
     * Stays null until the observer in initData receives a captcha.
     */
    private var imgCaptcha: ImgCaptcha? = null

    var loginWithCode: () -> Unit = { }

    private val loginWithPasswordVM by lazy {
        ViewModelProviders.of(this).get(LoginWithPasswordVM::class.java)
    }

    override fun initView() {
        super.initView()
        // Sets the button state once before any input has fired a listener.
        checkButtonState()
        //用户名，先初始化校验监听
        usernameViewHolder.setNumberInputType(false).initListener {
            checkButtonState()
            //用户名改变后，密码清空
            passwordViewHolder.setPassword("")
        }

        //图形验证码按钮状态监听
        imgVerCodeViewHolder.initListener({
            checkButtonState()
        }) {
            //刷新图形验证码
            imgVerCodeViewHolder.setVerifieCode("")
            getImgCaptcha(true)
        }

        //密码，先初始化校验监听
        passwordViewHolder.initListener {
            checkButtonState()
        }

        //快速输入用户名
        usernameViewHolder.setContent(LoginUtil.getUserName())
        if (LoginUtil.getIsRemember()) {
            passwordViewHolder.setPassword(LoginUtil.getUserPwd())
        }

        //跳转找回密码页面
        requireView().findViewById<TextView>(R.id.tv_forget).setOnClickListener {
            FindPasswordActivity.launch(activity!!)
        }

        //点击登录
        requireView().findViewById<TextView>(R.id.tv_login_btn).setOnClickListener {
            val username = usernameViewHolder.getContent()
            val password = passwordViewHolder.getPassword()
            val verifiedCode = imgVerCodeViewHolder.getVerifiedCode()
            // If no captcha has arrived yet, the login is sent with an empty key.
            val verifiedCodeId = imgCaptcha?.captcha_key ?: ""
            loginWithPasswordVM.run {
                clearAllCallback()
                onSubscribe = { showProgressDialog("登录中...") }
                // After a failed login a fresh captcha is loaded and the typed code is cleared, so
                // the next attempt starts clean.
                onError = {
                    dismissProgressDialog()
                    getImgCaptcha(true)
                    imgVerCodeViewHolder.setVerifieCode("")
                }
                onComplete = {
                    dismissProgressDialog()
                    ARouterHelper.toMainActivity()
                    activity?.finish()
                }
                loginWithPassword(username, password, verifiedCode, verifiedCodeId)
            }
        }
    }

    override fun initData() {
        super.initData()
        //图形验证码
        loginWithPasswordVM.imgCaptcha.observe(this, Observer {
            imgCaptcha = it
            imgVerCodeViewHolder.setVerifiedCodeImg(it?.captcha_img)
        })
        // Uses the default showLoading of true.
        getImgCaptcha()
    }

    /**
     * 获取图形验证码
     */
    private fun getImgCaptcha(showLoading: Boolean = true) {
        // Captcha loading and login share one view model, so clearAllCallback runs before either
        // request, and login sets its handlers again on every click.
        loginWithPasswordVM.run {
            clearAllCallback()
            loadImgCaptcha(imgVerCodeViewHolder, showLoading)
        }
    }

    private fun checkButtonState() {
        val btnLogin = requireView().findViewById<TextView>(R.id.tv_login_btn)
        // The button is enabled only when all three holders are valid and the code has at least 4
        // characters. For example, a 3-character code like "ab3" keeps it disabled.
        btnLogin.isEnabled = usernameViewHolder.isValid() && passwordViewHolder.isValid() &&
                imgVerCodeViewHolder.isValid() && imgVerCodeViewHolder.getVerifiedCode().length >= 4
    }

}
