/*
 * Extends MesOrderProduct with curtain measurements (width, height, finish), a work int, piece and
 * direction strings, and nested parts: an OrderComplex array, a DiyMaterial array and one
 * OrderRope. The fields are package-private, and plain getters and setters store and return the
 * references exactly as given.
 */
package com.selrelix.appsewing.Entity;

public class MesOrderCurtain extends MesOrderProduct {
    /**
     * Null until setComplex is called; the array is neither copied when it is set nor when it is
     * read.
     */
    OrderComplex[] complex;
    String direction;
    double finish;
    double height;
    DiyMaterial[] materials;
    String piece;
    /**
     * A single OrderRope, unlike the array-valued complex and materials fields; it is null when
     * never set.
     */
    OrderRope rope;
    double width;
    /**
     * Defaults to 0 when never set, in the same way that width, height and finish default to 0.0.
     */
    int work;

    public double getWidth() {
        return this.width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return this.height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getFinish() {
        return this.finish;
    }

    public void setFinish(double finish) {
        this.finish = finish;
    }

    public int getWork() {
        return this.work;
    }

    public void setWork(int work) {
        this.work = work;
    }

    public String getPiece() {
        return this.piece;
    }

    public void setPiece(String piece) {
        this.piece = piece;
    }

    public String getDirection() {
        return this.direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public OrderComplex[] getComplex() {
        return this.complex;
    }

    public void setComplex(OrderComplex[] complex) {
        this.complex = complex;
    }

    public DiyMaterial[] getMaterials() {
        return this.materials;
    }

    public void setMaterials(DiyMaterial[] materials) {
        this.materials = materials;
    }

    public OrderRope getRope() {
        return this.rope;
    }

    public void setRope(OrderRope rope) {
        this.rope = rope;
    }
}
