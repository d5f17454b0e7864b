/*
 * Carries five independent maps, data1 to data5, each from a String key to an array of doubles.
 * The fields are public and also have getters and setters that read and write them directly, with
 * no copying.
 */
package com.selrelix.appsewing.Entity;

import java.util.Map;

public class BoardResponse {
    /**
     * Each value is a raw double array, so changing an element through getData1 changes what every
     * other holder of this map sees.
     */
    public Map<String, double[]> data1;
    public Map<String, double[]> data2;
    public Map<String, double[]> data3;
    public Map<String, double[]> data4;
    public Map<String, double[]> data5;

    public Map<String, double[]> getData1() {
        return this.data1;
    }

    public void setData1(Map<String, double[]> data1) {
        this.data1 = data1;
    }

    public Map<String, double[]> getData2() {
        return this.data2;
    }

    public void setData2(Map<String, double[]> data2) {
        this.data2 = data2;
    }

    public Map<String, double[]> getData3() {
        return this.data3;
    }

    public void setData3(Map<String, double[]> data3) {
        this.data3 = data3;
    }

    public Map<String, double[]> getData4() {
        return this.data4;
    }

    public void setData4(Map<String, double[]> data4) {
        this.data4 = data4;
    }

    public Map<String, double[]> getData5() {
        return this.data5;
    }

    public void setData5(Map<String, double[]> data5) {
        this.data5 = data5;
    }
}
