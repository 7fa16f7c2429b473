/*
 * Wraps an inflated search bar layout, wiring its query field, clear icon, close button and
 * right-hand action text. The constructor sets the clear, close and optional Enter-key handlers,
 * and the setters return the holder so calls can be chained. initListener adds the text watcher
 * and the right text's click handler; Enter and close act only by clicking other views, so they
 * depend on that call.
 */
package com.brasaza.app.enterprise.commonbase.viewholder

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.brasaza.app.enterprise.baselibrary.extension.addTextChangedListener
import com.brasaza.app.enterprise.baselibrary.extension.setVisibleOrGone
import com.brasaza.app.enterprise.baselibrary.net.util.KeyboardUtil
import com.brasaza.app.enterprise.baselibrary.other.ScreenUtil
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.commonbase.R

// Child views of the search bar layout, looked up on every access
private val View.iv_clear: ImageView
    get() = findViewById(R.id.iv_clear)

private val View.btn_close: TextView
    get() = findViewById(R.id.btn_close)

private val View.et_query: EditText
    get() = findViewById(R.id.et_query)

private val View.tv_right: TextView
    get() = findViewById(R.id.tv_right)

class SearchViewHolder(
    val view: View,
    needChangeEnterKey: Boolean = true
) {
    init {
        view.iv_clear.setOnClickListener {
            // Clearing the text fires the watcher from initListener, which hides the clear icon
            // and restores the blue background.
            view.et_query.setText("")
            KeyboardUtil.hideKeybordWithDelay(view)
        }
        view.btn_close.setOnClickListener {
            // Close works only by clicking the clear icon, and only while that icon is visible.
            if (view.iv_clear.visibility == View.VISIBLE) {
                view.iv_clear.performClick()
            }
        }
        if (needChangeEnterKey) {
            view.et_query.imeOptions = EditorInfo.IME_ACTION_SEARCH
            // On key-up of Enter, the search goes through the right text's click handler so it
            // gets the same length check; returning false leaves the event unconsumed.
            view.et_query.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    view.tv_right.performClick()
                }
                false
            }
        }
    }

    // Non-blank text gets the white field with no icon; blank text gets the blue field with a
    // search icon padded 10 dp.
    private fun setWhiteBg(isWhite: Boolean) {
        if (isWhite) {
            view.et_query.setBackgroundResource(R.drawable.bg_search_et_white)
            view.et_query.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            view.et_query.compoundDrawablePadding = 0
        } else {
            view.et_query.setBackgroundResource(R.drawable.bg_search_et_blue)
            val drawable = view.context.resources.getDrawable(R.mipmap.ic_search)
            view.et_query.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            view.et_query.compoundDrawablePadding = ScreenUtil.dip(10)
        }
    }

    fun setHint(hint: String): SearchViewHolder {
        view.et_query.hint = hint
        return this
    }

    fun setSearchText(text: String): SearchViewHolder {
        view.et_query.setText(text)
        return this
    }

    fun setRightText(text: String): SearchViewHolder {
        view.tv_right.text = text
        return this
    }

    fun hideRightText(hide: Boolean = true): SearchViewHolder {
        view.tv_right.setVisibleOrGone(!hide)
        return this
    }

    // Read on every text change, so setting it after initListener still applies; when true,
    // visibility is left to hideRightText.
    var alwaysShowRightText: Boolean = false

    fun setRightTextColor(color: Int): SearchViewHolder {
        view.tv_right.setTextColor(color)
        return this
    }

    fun initListener(
        onTextChange: (String) -> Unit = {},
        onRightTextClick: (String) -> Unit = {}
    ): SearchViewHolder {
        view.et_query.addTextChangedListener {
            onTextChange(it)
            // Blank and empty differ here: for "  " the clear icon stays hidden and the background
            // stays blue, yet the right text shows because the length is 2.
            view.iv_clear.setVisibleOrGone(!it.isBlank())
            if (!alwaysShowRightText) {
                view.tv_right.setVisibleOrGone(it.length > 0)
            }
            setWhiteBg(!it.isBlank())
        }
        view.tv_right.setOnClickListener {
            val str = view.et_query.text.toString()
            // A one-character query such as "a" only shows a short toast; the keyboard is hidden
            // in both branches.
            if (str.length < 2) {
                ToastUtil.showShortToast("请输入2个及以上字符")
            } else {
                onRightTextClick(str)
            }
            KeyboardUtil.hideKeybordWithDelay(view)
        }
        return this
    }

    fun clearFocus(): SearchViewHolder {
        // Looks the field up directly, and the safe calls skip it if it is absent.
        view.findViewById<EditText>(R.id.et_query)?.clearFocus()
        view.findViewById<EditText>(R.id.et_query)?.isCursorVisible = false
        return this
    }
}
