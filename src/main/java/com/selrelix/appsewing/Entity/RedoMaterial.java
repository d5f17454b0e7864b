/*
 * Per-material state for a redo: an id and sku, type and unit strings, a BigDecimal total
 * quantity, roll and odd counts and quantities, an odd height, and select, allSelect and stock
 * flags. Each count has a Temp twin, rollNumTemp and oddNumTemp, stored as a separate field;
 * setting one never changes the other. Every field is package-private with a plain getter and
 * setter, and none is derived from another.
 */
package com.selrelix.appsewing.Entity;

import java.math.BigDecimal;

public class RedoMaterial {
    boolean allSelect;
    int id;
    double oddHeight;
    int oddNum;
    /**
     * Independent of oddNum; no method here copies one into the other.
     */
    int oddNumTemp;
    double oddQuantity;
    /**
     * This is a BigDecimal, while rollQuantity and oddQuantity are doubles, so comparing them
     * needs a conversion such as BigDecimal.valueOf. It starts null, not zero.
     */
    BigDecimal quantity;
    int rollNum;
    /**
     * Independent of rollNum; no method here copies one into the other.
     */
    int rollNumTemp;
    double rollQuantity;
    /**
     * select and allSelect are two separate flags, and setting one does not change the other.
     */
    boolean select;
    int sku;
    /**
     * All three flags, select, allSelect and stock, start false.
     */
    boolean stock;
    String type;
    String unit;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public BigDecimal getQuantity() {
        return this.quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public double getRollQuantity() {
        return this.rollQuantity;
    }

    public void setRollQuantity(double rollQuantity) {
        this.rollQuantity = rollQuantity;
    }

    public int getRollNum() {
        return this.rollNum;
    }

    public void setRollNum(int rollNum) {
        this.rollNum = rollNum;
    }

    public double getOddQuantity() {
        return this.oddQuantity;
    }

    public void setOddQuantity(double oddQuantity) {
        this.oddQuantity = oddQuantity;
    }

    public double getOddHeight() {
        return this.oddHeight;
    }

    public void setOddHeight(double oddHeight) {
        this.oddHeight = oddHeight;
    }

    public int getOddNum() {
        return this.oddNum;
    }

    public void setOddNum(int oddNum) {
        this.oddNum = oddNum;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnit() {
        return this.unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getSku() {
        return this.sku;
    }

    public void setSku(int sku) {
        this.sku = sku;
    }

    public boolean isSelect() {
        return this.select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getRollNumTemp() {
        return this.rollNumTemp;
    }

    public void setRollNumTemp(int rollNumTemp) {
        this.rollNumTemp = rollNumTemp;
    }

    public int getOddNumTemp() {
        return this.oddNumTemp;
    }

    public void setOddNumTemp(int oddNumTemp) {
        this.oddNumTemp = oddNumTemp;
    }

    public boolean isAllSelect() {
        return this.allSelect;
    }

    public void setAllSelect(boolean allSelect) {
        this.allSelect = allSelect;
    }

    public boolean isStock() {
        return this.stock;
    }

    public void setStock(boolean stock) {
        this.stock = stock;
    }
}
