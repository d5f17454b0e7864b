/*
 * Holds one stock roll as read from the server: its id, length, batch and shelf, exposed only
 * through getters and never changed after reading.
 */
package com.selrelix.appsewing.Entity;

/**
 * A stock roll of a fabric (GET /material/stock/{workId}).
 */
public class Fabric {
    String batch;
    int id;
    double length;
    String shelf;

    public int getId() {
        return this.id;
    }

    public double getLength() {
        return this.length;
    }

    public String getBatch() {
        return this.batch;
    }

    public String getShelf() {
        return this.shelf;
    }
}
