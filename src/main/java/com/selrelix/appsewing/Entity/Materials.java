package com.selrelix.appsewing.Entity;

/**
 * A material of a work order: what it is, where it goes and how much of it, in whole rolls and in
 * remnants (odd pieces).
 */
public class Materials {
    String direction;
    String name;
    double oddHeight;
    int oddNum;
    double oddQuantity;
    String position;
    String process;
    String remark;
    int rollNum;
    double rollQuantity;
    int sku;
    String type;

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public String getPosition() {
        return this.position;
    }

    public String getProcess() {
        return this.process;
    }

    public int getSku() {
        return this.sku;
    }

    public String getDirection() {
        return this.direction;
    }

    public String getRemark() {
        return this.remark;
    }

    public double getRollQuantity() {
        return this.rollQuantity;
    }

    public int getRollNum() {
        return this.rollNum;
    }

    public double getOddQuantity() {
        return this.oddQuantity;
    }

    public double getOddHeight() {
        return this.oddHeight;
    }

    public int getOddNum() {
        return this.oddNum;
    }
}
