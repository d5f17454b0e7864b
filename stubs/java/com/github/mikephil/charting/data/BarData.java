/*
 * Stand-in for the chart library's BarData: bar series, their width and grouping.
 */
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
    private float barWidth = 0.85f;
    private float[] grouping;

    public BarData(BarDataSet dataSet) {
        super(dataSet);
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        grouping = new float[]{fromX, groupSpace, barSpace};
    }
}
