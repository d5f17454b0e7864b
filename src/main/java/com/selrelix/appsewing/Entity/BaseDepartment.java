package com.selrelix.appsewing.Entity;

/**
 * basicData/Department.json: a department that orders come from.
 */
public class BaseDepartment {
    int id;
    String name;

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
