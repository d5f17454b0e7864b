package com.selrelix.appsewing.Entity;

/**
 * An accessory of a curtain; the id points into basicData/complex.json.
 */
public class OrderComplex {
    int id;

    public int getId() {
        return this.id;
    }
}
