package com.selrelix.appsewing.Entity;

/**
 * A process to add to an order with the rate it is paid at.
 */
public class WorkProcessRate {
    int process;
    double rate;

    public WorkProcessRate(int process, double rate) {
        this.process = process;
        this.rate = rate;
    }
}
