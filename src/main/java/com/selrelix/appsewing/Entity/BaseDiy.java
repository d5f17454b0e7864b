package com.selrelix.appsewing.Entity;

/**
 * basicData/diy.json: a custom product; type is the kind of fabric it is made of.
 */
public class BaseDiy {
    int id;
    String name;
    String pic;
    String type;

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPic() {
        return this.pic;
    }

    public String getType() {
        return this.type;
    }
}
