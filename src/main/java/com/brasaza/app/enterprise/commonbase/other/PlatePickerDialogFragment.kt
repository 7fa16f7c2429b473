/*
 * Shows a bottom sheet grid from which the user builds a two-part prefix in two taps. The first
 * tap picks from prefix1 and swaps the grid to prefix2. The second tap appends its value, hands
 * the joined string to onSelect and dismisses the sheet. Both companion arrays feed one shared,
 * lazily built adapter. platePrefix holds the partial result between taps, and whether it is empty
 * marks which step the sheet is in.
 */
package com.brasaza.app.enterprise.commonbase.other

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brasaza.app.enterprise.commonbase.R

class PlatePickerDialogFragment : BaseBottomSheetDialogFragment() {

    /**
     * 车牌号前缀
     */
    private var platePrefix: String = ""

    companion object {

        /**
         * 第一个前缀
         */
        // 省级行政区简称
        private val prefix1 = arrayOf<String>(
            "川", "陕", "贵", "粤", "京", "沪", "津", "渝", "宁", "琼", "皖", "冀",
            "豫", "云", "辽", "黑", "湘", "鲁", "新", "苏", "浙", "赣", "鄂", "桂",
            "甘", "晋", "蒙", "吉", "闽", "青", "藏"
        )

        /**
         * 第二个前缀
         */
        private val prefix2 = arrayOf<String>("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "", "", "", "", "", "")

        /**
         * Assigns onSelect before calling show, so the callback is in place when a tap arrives;
         * the class's canonical name serves as the fragment tag.
         */
        fun show(fm: FragmentManager, onSelect: (String) -> Unit): PlatePickerDialogFragment {
            return PlatePickerDialogFragment()
                .also {
                    it.onSelect = onSelect
                    it.show(fm, PlatePickerDialogFragment::class.java.canonicalName)
                }
        }
    }

    /**
     * 点击选择车牌号结果的回调
     */
    var onSelect: ((String) -> Unit)? = null

    override val layoutId: Int = R.layout.dialog_fragment_plate_picker

    override fun onInit(savedInstanceState: Bundle?) {
        with(view!!) {
            findViewById<RecyclerView>(R.id.rv_list)
                .apply {
                    // Eight columns: prefix2's 26 letters plus six blanks make 32 cells, exactly
                    // four full rows.
                    layoutManager = GridLayoutManager(context, 8)
                }
                .apply {
                    ContextCompat.getDrawable(requireContext(), R.drawable.k_divider_1)?.let { divider ->
                        addItemDecoration(KDividerGridItemDecoration(divider))
                        adapter = this@PlatePickerDialogFragment.adapter
                        this@PlatePickerDialogFragment.adapter.also {
                            it.setOnItemClickListener { _, _, position ->
                                val data = it.data[position]
                                // The blank cells only pad the letter grid.
                                if (data.isEmpty()) return@setOnItemClickListener
                                // An empty prefix means the first step; prefix1 holds no blank
                                // entries, so the first accepted tap always leaves it non-empty.
                                if (platePrefix.isEmpty()) {
                                    platePrefix += data
                                    it.setNewData(prefix2.toList())
                                } else {
                                    // Second step: for example, tapping 京 and then A yields "京A"
                                    // before the callback fires.
                                    platePrefix += data
                                    onSelect?.invoke(platePrefix)
                                    dismiss()
                                }
                            }
                            // Starts the grid on the first array, after the click listener is
                            // attached.
                            it.setNewData(prefix1.toList())
                        }
                    }
                }
        }
    }

    /**
     * Lazy, so the adapter is built on first access in onInit and the same instance is reused when
     * its data is swapped.
     */
    private val adapter: PlatePickerAdapter by lazy { PlatePickerAdapter() }

    class PlatePickerAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_plate_picker) {

        override fun convert(helper: BaseViewHolder, item: String?) {
            helper.setText(R.id.tv_value, item)
        }
    }
}
