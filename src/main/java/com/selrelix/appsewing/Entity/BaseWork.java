package com.selrelix.appsewing.Entity;

/**
 * basicData/work.json: a heading work (打孔, 打褶, 酒杯褶 …) with the width of one pleat; field "纱"
 * marks sheer fabrics.
 */
public class BaseWork {
    String field;
    int id;
    String name;
    double size_pleat;
    String type;

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public String getField() {
        return this.field;
    }

    public double getSize_pleat() {
        return this.size_pleat;
    }
}
