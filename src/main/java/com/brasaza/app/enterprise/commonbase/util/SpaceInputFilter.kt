/*
 * Input filter that throws away input only when the inserted text is exactly one space, and keeps
 * everything else.
 */
package com.brasaza.app.enterprise.commonbase.util

import android.text.InputFilter
import android.text.Spanned

class SpaceInputFilter :InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        return if(source == " "){
            ""
        }else{
            //返回null表示接收原始输入内容
            null
        }

    }

}
