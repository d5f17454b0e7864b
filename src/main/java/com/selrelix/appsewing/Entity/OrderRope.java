package com.selrelix.appsewing.Entity;

/**
 * The tie that goes with a curtain.
 */
public class OrderRope {
    String name;

    public String getName() {
        return this.name;
    }
}
