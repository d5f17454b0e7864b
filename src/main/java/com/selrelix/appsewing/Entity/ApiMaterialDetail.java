/*
 * Mutable record of one material entry with an int id, a double height, a double quantity and a
 * selection flag.
 */
package com.selrelix.appsewing.Entity;

public class ApiMaterialDetail {
    private double height;
    private int id;
    private double quantity;
    /**
     * Starts false, so a new entry is unselected until setSelected(true) is called.
     */
    private boolean selected = false;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    // The argument is ignored; height keeps its current value.
    public void setHeight(String height) {
    }

    /**
     * Because setHeight discards its input, this returns 0.0 unless something else assigns the
     * private field.
     */
    public double getHeight() {
        return this.height;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public double getQuantity() {
        return this.quantity;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
