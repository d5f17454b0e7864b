package com.selrelix.appsewing.Entity;

/**
 * basicData/worker.json: a worker of the plant.
 */
public class BaseWorker {
    int id;
    String name;

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
