// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app:
// only the members the app calls, written from its callers. Not the library's code.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

/**
 * The data a PieChart shows: one data set plus value-label settings. This stand-in draws no value
 * labels, so the formatter, text size and colour are accepted with no effect.
 */
public class PieData {
    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public int getEntryCount() {
        return dataSet == null ? 0 : dataSet.getEntryCount();
    }

    public void setValueFormatter(PercentFormatter valueFormatter) {
    }

    public void setValueTextSize(float valueTextSize) {
    }

    public void setValueTextColor(int valueTextColor) {
    }
}
