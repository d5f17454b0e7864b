/*
 * Stand-in for the chart library's BarDataSet.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    private String[] stackLabels;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    /**
     * Stored only; no legend reads these labels here.
     */
    public void setStackLabels(String[] labels) {
        stackLabels = labels;
    }
}
