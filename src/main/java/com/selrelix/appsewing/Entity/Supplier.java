package com.selrelix.appsewing.Entity;

/**
 * basicData/Supplier.json: the supplier this device works for.
 */
public class Supplier {
    int id;
    String name;

    public String getName() {
        return this.name;
    }
}
