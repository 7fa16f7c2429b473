/*
 * Wraps a password row whose EditText (et_content) rejects input through SpaceInputFilter and
 * whose tv_hide_show label toggles between masked and visible input. The typed text is cached in
 * password, which is refreshed by the text listener from initListener, by setPassword and by
 * getPassword. isValid reads only that cache, so text typed before initListener is called is seen
 * only after getPassword runs. Setters return this so calls can be chained.
 */
package com.brasaza.app.enterprise.bizaccount.viewholder

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.brasaza.app.enterprise.baselibrary.extension.addTextChangedListener
import com.brasaza.app.enterprise.baselibrary.extension.setLastSelection
import com.brasaza.app.enterprise.baselibrary.extension.setTextWithLastSelection
import com.brasaza.app.enterprise.bizaccount.R
import com.brasaza.app.enterprise.commonbase.util.SpaceInputFilter

class PasswordViewHolder(val view: View) {
    companion object {
        private val TAG = PasswordViewHolder::class.java.simpleName
    }

    private var password: String = ""

    /**
     * Starts false, so a new holder shows the password masked until the label is tapped.
     */
    private var isShow: Boolean = false

    init {
        // Assigning a new array replaces any filters declared in the layout, leaving
        // SpaceInputFilter as the only one.
        view.findViewById<EditText>(R.id.et_content).filters = arrayOf(SpaceInputFilter())
        initViews()
    }

    private fun initViews() {
        view.findViewById<TextView>(R.id.tv_hide_show).setOnClickListener {
            // Flips the flag before applying it, so each tap alternates masked, visible, masked.
            isShow = !isShow
            checkPasswordState(isShow)
        }
        // Applies the starting masked state and its label text once at construction.
        checkPasswordState(isShow)
        checkClear()
    }

    fun initListener(callBack: (String) -> Unit): PasswordViewHolder {
        view.findViewById<EditText>(R.id.et_content).apply {
            this.addTextChangedListener {
                password = it
                callBack(password)
                checkClear()
            }
        }
        return this
    }

    fun setPassword(password: String): PasswordViewHolder {
        this.password = password
        view.findViewById<EditText>(R.id.et_content).setTextWithLastSelection(password)
        checkClear()
        return this
    }

    /**
     * Reads the live EditText text and refreshes the cache as a side effect, so a later isValid
     * matches what is on screen.
     */
    fun getPassword(): String = view.findViewById<EditText>(R.id.et_content).text.toString().also {
        password = it
    }

    private fun checkClear() {
    }

    /**
     * Sets the label text and the input type together, so the label always matches the current
     * mode.
     */
    private fun checkPasswordState(isShow: Boolean) {
        view.findViewById<EditText>(R.id.et_content).apply {
            this.inputType = if (isShow) {
                view.findViewById<TextView>(R.id.tv_hide_show).text = "隐藏"
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                view.findViewById<TextView>(R.id.tv_hide_show).text = "显示"
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // Runs after the type change, because changing inputType on an EditText can move the
            // cursor.
            setLastSelection()
        }
    }

    fun setHintText(hint: String): PasswordViewHolder {
        view.findViewById<EditText>(R.id.et_content).hint = hint
        return this
    }

    /**
     * Checks only that the text is non-empty; there is no length or character rule.
     */
    fun isValid(): Boolean = password.isNotEmpty()

}
