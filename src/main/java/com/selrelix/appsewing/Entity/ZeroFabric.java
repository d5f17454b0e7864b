/*
 * Private record of one fabric piece: id, usable width and height as doubles, and batch, shelf and
 * direction strings, each behind a getter and setter. FabricListRequest holds an array of these in
 * its odd field.
 */
package com.selrelix.appsewing.Entity;

public class ZeroFabric {
    private String batch;
    /**
     * Free text; no values are checked here.
     */
    private String direction;
    /**
     * heightValid and widthValid start at 0.0 and are stored as given; nothing here keeps them
     * positive or keeps one larger than the other.
     */
    private double heightValid;
    private int id;
    private String shelf;
    private double widthValid;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getWidthValid() {
        return this.widthValid;
    }

    public void setWidthValid(double widthValid) {
        this.widthValid = widthValid;
    }

    public double getHeightValid() {
        return this.heightValid;
    }

    public void setHeightValid(double heightValid) {
        this.heightValid = heightValid;
    }

    public String getBatch() {
        return this.batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public String getShelf() {
        return this.shelf;
    }

    public void setShelf(String shelf) {
        this.shelf = shelf;
    }

    public String getDirection() {
        return this.direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
