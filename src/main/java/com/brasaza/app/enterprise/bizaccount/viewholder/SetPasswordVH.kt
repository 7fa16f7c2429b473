/*
 * Wraps a password EditText without caching anything: password reads the field on each access, so
 * isValid always reflects the text currently shown.
 */
package com.brasaza.app.enterprise.bizaccount.viewholder

import android.view.View
import android.widget.EditText

import com.brasaza.app.enterprise.baselibrary.extension.addTextChangedListener
import com.brasaza.app.enterprise.bizaccount.R
import com.brasaza.app.enterprise.commonbase.util.SpaceInputFilter

class SetPasswordVH(val view: View){

    init {
        // Replaces the layout's filters with SpaceInputFilter alone.
        view.findViewById<EditText>(R.id.et_content).filters = arrayOf(SpaceInputFilter())
    }

    fun initListener(textChangeCallBack:(String)->Unit): SetPasswordVH {
        view.findViewById<EditText>(R.id.et_content).apply {
            addTextChangedListener { textChangeCallBack(it) }
        }
        return this
    }
    val password: String get() = view.findViewById<EditText>(R.id.et_content).text.toString()



    fun setHintText(hint: String): SetPasswordVH {
        view.findViewById<EditText>(R.id.et_content).hint = hint
        return this
    }
    /**
     * True for any non-empty text; "a" passes, "" fails.
     */
    fun isValid() = password.isNotEmpty()

}
