package com.selrelix.appsewing.Entity;

import java.io.Serializable;

/**
 * A worker of a process with the share of its wages; travels in an Intent inside ProcessUserRate.
 */
public class WorkersIPC implements Serializable {
    int id;
    public double rate;

    public int getId() {
        return this.id;
    }
}
