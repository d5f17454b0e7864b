/*
 * Roll record with an int id, a shelf string and a WorkOrder array, which is exposed as
 * getWorkOrders; the class has no setters.
 */
package com.selrelix.appsewing.Entity;

public class Rolls {
    public WorkOrder[] materials;
    public int rollId;
    public String shelf;

    public int getRollId() {
        return this.rollId;
    }

    public WorkOrder[] getWorkOrders() {
        return this.materials;
    }
}
