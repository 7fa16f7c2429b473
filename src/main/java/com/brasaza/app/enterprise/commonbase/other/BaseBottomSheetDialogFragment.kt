/*
 * Base for bottom sheets: subclasses give a layout id, which is inflated as the content, and do
 * their setup in onInit.
 */
package com.brasaza.app.enterprise.commonbase.other

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * 底部弹出的对话框：子类给出布局，并在视图创建后初始化
 */
abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    abstract val layoutId: Int

    abstract fun onInit(savedInstanceState: Bundle?)

    /**
     * The view is not attached to the container; the dialog adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called after super, once the view exists.
        onInit(savedInstanceState)
    }
}
