package com.selrelix.appsewing.Entity;

/**
 * basicData/complex.json: an accessory of a curtain, with a note and a picture.
 */
public class BaseComplex {
    int id;
    String info;
    String name;
    String pic;

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getInfo() {
        return this.info;
    }

    public String getPic() {
        return this.pic;
    }
}
