package com.selrelix.appsewing.Entity;

/**
 * A completed process of a worker (GET /work/{user}/yield): the order, the process, when, and
 * what it paid.
 */
public class Yields {
    double price;
    public int process;
    String time;
    int work;

    public int getWork() {
        return this.work;
    }

    public double getPrice() {
        return this.price;
    }

    public String getTime() {
        return this.time;
    }
}
