/*
 * Stand-in for the chart library's Description: keeps the settings given.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
