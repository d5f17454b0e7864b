/*
 * Carries one order row of the board as text fields read from the server's JSON; only sendDate has
 * a setter, so code can replace the date text after the row is read.
 */
package com.selrelix.appsewing.Entity;

/**
 * A row of the board's order table.
 */
public class BoardOrders {
    String customer;
    String part;
    String process;
    String sendDate;
    String state;

    public String getCustomer() {
        return this.customer;
    }

    public String getPart() {
        return this.part;
    }

    public String getProcess() {
        return this.process;
    }

    public String getSendDate() {
        return this.sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public String getState() {
        return this.state;
    }
}
