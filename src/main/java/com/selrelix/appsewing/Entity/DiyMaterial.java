package com.selrelix.appsewing.Entity;

/**
 * A material of a custom product. sort 0 is the head material; sku is the id of its fabric as
 * text; source "来料" means the customer brought it.
 */
public class DiyMaterial {
    String direction;
    String sku;
    int sort;
    String source;

    public int getSort() {
        return this.sort;
    }

    public String getSku() {
        return this.sku;
    }

    public String getSource() {
        return this.source;
    }

    public String getDirection() {
        return this.direction;
    }
}
