/*
 * Inflates the subclass's layout, then, once the host activity exists, runs initView, sets
 * isInitViewOk and runs initData, in that order. Rx disposables passed to autoDispose go either
 * into an unkeyed composite or into a keyed map, where a newer entry disposes the one it replaces.
 * Both sets are released in onDestroy. Progress dialog calls reach the host only when it is a
 * BaseActivity and are ignored otherwise.
 */
package com.brasaza.app.enterprise.commonbase.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseFragment : Fragment() {

    private val disposes = CompositeDisposable()
    /**
     * Every access is inside synchronized(disposesMap).
     */
    private val disposesMap = mutableMapOf<String, Disposable>()

    /**
     * Stays false until initView has returned, so code can check whether views are ready.
     */
    var isInitViewOk = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery attaches the view itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        isInitViewOk = true
        initData()
    }

    open fun initData() {}

    open fun initView() {}

    override fun onDestroy() {
        // clear disposes every member but leaves the composite usable.
        disposes.clear()
        synchronized(disposesMap) {
            disposesMap.values.forEach {
                it.dispose()
            }
            disposesMap.clear()
        }
        super.onDestroy()
    }

    /**
     * 在 onDestroy 时释放；传入 key 时按 key 保存，同一 key 只保留最后一个。
     */
    @JvmName("autoDisposeOf")
    fun autoDispose(disposable: Disposable, key: String? = null) = disposable.autoDispose(key)

    /**
     * A null key means the disposable cannot be replaced later.
     */
    fun Disposable.autoDispose(key: String? = null) {
        if (key == null) {
            disposes.add(this)
        } else {
            synchronized(disposesMap) {
                // put overwrites an existing key; the replaced disposable is disposed here.
                disposesMap.put(key, this)?.dispose()
            }
        }
    }

    fun showProgressDialog(msg: String = "加载中...", cancelable: Boolean = false) {
        (activity as? BaseActivity)?.showProgressDialog(msg, cancelable)
    }

    fun dismissProgressDialog() {
        (activity as? BaseActivity)?.dismissProgressDialog()
    }

    abstract fun getLayoutResId(): Int
}
