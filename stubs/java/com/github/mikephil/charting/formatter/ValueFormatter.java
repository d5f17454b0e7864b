/*
 * Stand-in for the chart library's ValueFormatter: turns a value into the text a chart shows.
 */
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
