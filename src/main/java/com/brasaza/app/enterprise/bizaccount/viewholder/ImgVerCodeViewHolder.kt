package com.brasaza.app.enterprise.bizaccount.viewholder

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.brasaza.app.enterprise.baselibrary.extension.addTextChangedListener
import com.brasaza.app.enterprise.baselibrary.extension.setVisibleOrGone
import com.brasaza.app.enterprise.bizaccount.R

class ImgVerCodeViewHolder(val view: View) {
    private val rotateAnimation: Animation

    init {
        rotateAnimation = AnimationUtils.loadAnimation(view.context, R.anim.refresh_rotate)
        rotateAnimation.interpolator = LinearInterpolator()
    }

    private var code = ""
    fun initListener(textChangeCallBack: (str: String) -> Unit,
                     onSendClick: () -> Unit): ImgVerCodeViewHolder {
        view.findViewById<EditText>(R.id.et_content)
                .addTextChangedListener {
                    code = it
                    textChangeCallBack(code)
                }
        view.findViewById<ImageView>(R.id.iv_vcode)
                .setOnClickListener {
                    onSendClick()
                }
        view.findViewById<TextView>(R.id.tv_refresh)
                .setOnClickListener {
                    onSendClick()
                }
        return this
    }


    fun setVerifiedCodeImg(url: String?) {
        view.findViewById<ImageView>(R.id.iv_vcode).setVisibleOrGone(true)
        Glide.with(view.findViewById<ImageView>(R.id.iv_vcode).context)
                .load(url)
                .into(view.findViewById<ImageView>(R.id.iv_vcode))
    }


    fun getVerifiedCode() = code

    fun setVerifieCode(codeStr: String) {
        view.findViewById<EditText>(R.id.et_content).setText(codeStr)
    }

    fun startAniaml() {
        view.findViewById<TextView>(R.id.tv_refresh).text = "加载中..."
        view.findViewById<ImageView>(R.id.iv_refresh).startAnimation(rotateAnimation)
        view.findViewById<ImageView>(R.id.iv_vcode).setVisibleOrGone(false)
    }

    fun stopAnimal() {
        view.findViewById<TextView>(R.id.tv_refresh).text = "刷新重试"
        view.findViewById<ImageView>(R.id.iv_refresh).clearAnimation()
    }

    fun isValid(): Boolean = code.length == 4
}
