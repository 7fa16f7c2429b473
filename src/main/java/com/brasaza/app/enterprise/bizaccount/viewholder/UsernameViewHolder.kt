/*
 * Wraps a username row with a title, an EditText and a cached username. The cache is updated by
 * the listener from initListener, by setContent and by getContent. setNumberInputType decides
 * whether isValid uses PatternUtil.isPhoneNum or a non-empty check. Call setNumberInputType before
 * relying on isValid, because the mode defaults to plain text.
 */
package com.brasaza.app.enterprise.bizaccount.viewholder

import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.brasaza.app.enterprise.baselibrary.extension.addTextChangedListener
import com.brasaza.app.enterprise.baselibrary.extension.setTextWithLastSelection
import com.brasaza.app.enterprise.baselibrary.other.PatternUtil
import com.brasaza.app.enterprise.bizaccount.R

class UsernameViewHolder(val view: View) {
    companion object {
        private val TAG = UsernameViewHolder::class.java.simpleName
    }

    /**
     * Chooses which rule isValid applies; it changes only through setNumberInputType.
     */
    private var isPhoneNumber: Boolean = false
    private var username: String = ""

    init {
        initViews()
    }

    private fun initViews() {
        checkClear()
    }

    fun initListener(callBack: (String) -> Unit): UsernameViewHolder {
        view.findViewById<EditText>(R.id.et_content).apply {
            // Updates the cache before the callback runs, so isValid called inside the callback
            // sees the new text.
            this.addTextChangedListener {
                username = it
                checkClear()
                callBack(username)
            }
        }
        return this
    }

    fun setNumberInputType(isPhoneNumber: Boolean): UsernameViewHolder {
        this.isPhoneNumber = isPhoneNumber
        if (isPhoneNumber) {
            view.findViewById<EditText>(R.id.et_content).apply {
                this.inputType = InputType.TYPE_CLASS_NUMBER
                // Caps input at 11 characters and replaces any existing filters on the field.
                this.filters = arrayOf(InputFilter.LengthFilter(11))
            }
        } else {
            view.findViewById<EditText>(R.id.et_content).apply {
                this.inputType = InputType.TYPE_CLASS_TEXT
            }
        }
        return this
    }

    fun setTitle(title: String): UsernameViewHolder {
        view.findViewById<TextView>(R.id.tv_title).text = title
        return this
    }

    fun setContent(username: String, needCheckPhone: Boolean = false): UsernameViewHolder {
        // With needCheckPhone true, a value that PatternUtil.isPhoneNum rejects is dropped,
        // leaving both the field and the cache unchanged; for example, setContent(x, true) with a
        // rejected x is a no-op.
        if (needCheckPhone && !PatternUtil.isPhoneNum(username)) {
            return this
        }
        this.username = username
        view.findViewById<EditText>(R.id.et_content).setTextWithLastSelection(username)
        checkClear()
        return this
    }

    fun setHint(hint: String): UsernameViewHolder {
        view.findViewById<EditText>(R.id.et_content).hint = hint
        return this
    }

    fun getContent(): String = view.findViewById<EditText>(R.id.et_content).text.toString().also {
        username = it
    }

    private fun checkClear() {
    }


    /**
     * In phone mode the cached text must pass PatternUtil.isPhoneNum; otherwise any non-empty text
     * counts as valid.
     */
    fun isValid(): Boolean = if (isPhoneNumber) PatternUtil.isPhoneNum(username) else username.isNotEmpty()

}
