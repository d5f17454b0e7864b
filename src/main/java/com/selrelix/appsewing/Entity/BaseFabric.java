package com.selrelix.appsewing.Entity;

/**
 * basicData/Fabric.json: a fabric, its width (m), its pattern repeat and whether it is kept in
 * stock.
 */
public class BaseFabric {
    Align align = new Align();
    int id;
    Prop prop = new Prop();
    boolean stock;
    String type;
    double width;

    public int getId() {
        return this.id;
    }

    public String getType() {
        return this.type;
    }

    public Prop getProp() {
        return this.prop;
    }

    public Align getAlign() {
        return this.align;
    }

    public double getWidth() {
        return this.width;
    }

    public boolean isStock() {
        return this.stock;
    }
}
