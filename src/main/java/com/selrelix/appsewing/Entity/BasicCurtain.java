package com.selrelix.appsewing.Entity;

/**
 * basicData/curtain.json: a catalogue curtain and the fabric it is made of.
 */
public class BasicCurtain {
    int fabric;
    int id;
    String name;
    String pic;
    Prop prop = new Prop();

    public int getId() {
        return this.id;
    }

    public int getFabric() {
        return this.fabric;
    }

    public String getName() {
        return this.name;
    }

    public String getPic() {
        return this.pic;
    }

    public Prop getProp() {
        return this.prop;
    }
}
