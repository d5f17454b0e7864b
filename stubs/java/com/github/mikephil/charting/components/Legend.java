/*
 * Stand-in for the chart library's Legend: keeps the settings given.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
