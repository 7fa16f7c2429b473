/*
 * Wraps a verification-code row: an EditText for the code and a CountDownTextView send button,
 * which starts disabled. The caller enables the button with setSendBtnEnable and starts the timer
 * with startCountDown. code is written only by the text listener from initListener, so isValid
 * depends on that listener being installed.
 */
package com.brasaza.app.enterprise.bizaccount.viewholder

import android.view.View
import android.widget.EditText

import com.brasaza.app.enterprise.baselibrary.extension.addTextChangedListener
import com.brasaza.app.enterprise.bizaccount.R
import com.brasaza.app.enterprise.tlwidget.CountDownTextView

class VerCodeViewHolder(val view: View) {
    companion object {
        private val TAG = VerCodeViewHolder::class.java.simpleName
    }

    private var code: String = ""

    init {
        setSendBtnEnable(false)
    }

    fun initListener(textChangeCallBack: (String) -> Unit, onSendClick: () -> Unit): VerCodeViewHolder {
        view.findViewById<EditText>(R.id.et_content).apply {
            this.addTextChangedListener {
                code = it
                textChangeCallBack(code)
            }
        }
        // The send button only forwards the click; starting the countdown is left to the caller
        // through startCountDown.
        view.findViewById<CountDownTextView>(R.id.tv_send_code).setOnClickListener { onSendClick() }
        return this
    }

    fun setVerifiedCode(code: String) {
        view.findViewById<EditText>(R.id.et_content).setText(code)
    }

    fun getFoucus(): VerCodeViewHolder {
        view.findViewById<EditText>(R.id.et_content).requestFocus()
        return this
    }

    fun getVerifiedCode(): String = view.findViewById<EditText>(R.id.et_content).text.toString()

    fun startCountDown() {
        view.findViewById<CountDownTextView>(R.id.tv_send_code).startCountDown()
    }

    /**
     * Called with no argument it enables the button; init passes false.
     */
    fun setSendBtnEnable(enable: Boolean = true): VerCodeViewHolder {
        view.findViewById<CountDownTextView>(R.id.tv_send_code).isEnabled = enable
        return this
    }

    /**
     * Accepts a cached code of 4 to 6 characters inclusive: "1234" and "123456" pass, while "123"
     * and "1234567" fail.
     */
    fun isValid(): Boolean = code.length in 4..6
}
