/*
 * Stand-in for the chart library's LineDataSet.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stored raw; the library converts dp to pixels.
 */
public class LineDataSet extends DataSet<Entry> {
    private float circleRadius;
    private float[] dash;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new float[]{lineLength, spaceLength, phase};
    }
}
