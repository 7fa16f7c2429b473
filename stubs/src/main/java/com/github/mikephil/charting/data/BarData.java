/* Stand-in for MPAndroidChart (not served by any registry): a bar chart's data. */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {
    private float mBarWidth = 0.85f;

    public BarData() {
    }

    public BarData(List<BarDataSet> dataSets) {
        super(dataSets);
    }

    /** In x-axis units: 0.5 is half the space between two x values. */
    public float getBarWidth() {
        return mBarWidth;
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }
}
