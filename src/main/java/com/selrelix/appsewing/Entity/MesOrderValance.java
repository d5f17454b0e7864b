package com.selrelix.appsewing.Entity;

/**
 * A valance (定制窗幔) or a blind (罗马帘, 功能帘) of an order.
 */
public class MesOrderValance extends MesOrderProduct {
    double height;
    double width;

    public double getWidth() {
        return this.width;
    }

    public double getHeight() {
        return this.height;
    }
}
