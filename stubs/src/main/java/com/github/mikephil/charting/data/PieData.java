/* Stand-in for MPAndroidChart (not served by any registry): a pie chart's data (one data set). */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieData extends ChartData<IPieDataSet> {
    public PieData() {
    }

    public PieData(IPieDataSet dataSet) {
        addDataSet(dataSet);
    }

    /** Replaces all data sets with this one. */
    public void setDataSet(IPieDataSet dataSet) {
        mDataSets.clear();
        addDataSet(dataSet);
    }

    public IPieDataSet getDataSet() {
        return mDataSets.isEmpty() ? null : mDataSets.get(0);
    }

    /** Sum of the y values of all entries. */
    public float getYValueSum() {
        float sum = 0f;
        for (IPieDataSet set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) sum += set.getEntryForIndex(i).getY();
        }
        return sum;
    }
}
