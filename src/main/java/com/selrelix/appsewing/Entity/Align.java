/*
 * Plain holder for two spacing values, horizontal and vertical, each paired with an int count. The
 * fields are public and also have getters and setters, so both access paths read and write the
 * same storage.
 */
package com.selrelix.appsewing.Entity;

public class Align {
    public double horizon;
    /**
     * A separate count that is stored independently of horizon; setting one never changes the
     * other.
     */
    public int horizon_quantity;
    public double vertical;
    public int vertical_quantity;

    public double getHorizon() {
        return this.horizon;
    }

    public void setHorizon(double horizon) {
        this.horizon = horizon;
    }

    public int getHorizon_quantity() {
        return this.horizon_quantity;
    }

    public void setHorizon_quantity(int horizon_quantity) {
        this.horizon_quantity = horizon_quantity;
    }

    public double getVertical() {
        return this.vertical;
    }

    public void setVertical(double vertical) {
        this.vertical = vertical;
    }

    public int getVertical_quantity() {
        return this.vertical_quantity;
    }

    public void setVertical_quantity(int vertical_quantity) {
        this.vertical_quantity = vertical_quantity;
    }
}
