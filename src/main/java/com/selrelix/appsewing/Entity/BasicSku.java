package com.selrelix.appsewing.Entity;

/**
 * basicData/sku.json: a stock item with its picture.
 */
public class BasicSku {
    int id;
    String name;
    String pic;

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPic() {
        return this.pic;
    }
}
