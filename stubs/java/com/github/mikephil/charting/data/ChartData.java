/*
 * Stand-in for the chart library's ChartData: the series a chart shows.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<?>> {
    private final List<T> dataSets = new ArrayList<>();
    private int valueTextColor;

    public ChartData(T dataSet) {
        dataSets.add(dataSet);
    }

    /**
     * Only appends; the library also updates the data's value range.
     */
    public void addDataSet(T dataSet) {
        dataSets.add(dataSet);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }
}
