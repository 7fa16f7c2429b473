/*
 * Small EditText helpers: a lambda text listener, and moving the cursor to the end.
 */
package com.brasaza.app.enterprise.baselibrary.extension

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Calls back with the whole text after every change.
 */
fun EditText.addTextChangedListener(afterTextChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) {
            // A null Editable is passed on as an empty string.
            afterTextChanged(s?.toString() ?: "")
        }
    })
}

/**
 * 光标移到末尾
 */
fun EditText.setLastSelection() {
    setSelection(text.length)
}

fun EditText.setTextWithLastSelection(text: String) {
    // The cursor is moved only after the new text is in place, so the length used is the new
    // text's.
    setText(text)
    setLastSelection()
}
