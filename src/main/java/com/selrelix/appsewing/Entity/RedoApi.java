/*
 * Holds a single int order value with its getter and setter; the value defaults to 0.
 */
package com.selrelix.appsewing.Entity;

public class RedoApi {
    int order;

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
