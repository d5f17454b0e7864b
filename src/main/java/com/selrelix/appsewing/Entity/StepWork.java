package com.selrelix.appsewing.Entity;

/**
 * What one worker earns for one completed process of an order.
 */
public class StepWork {
    int operator;
    double price;
    int stepProcessId;

    public void setStepProcessId(int stepProcessId) {
        this.stepProcessId = stepProcessId;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
