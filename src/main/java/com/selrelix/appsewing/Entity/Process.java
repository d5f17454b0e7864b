/*
 * Mutable record for one process: id, position, sort, name, count type, enable flag and price,
 * each with a getter and setter. Processes and ProcessUserRate search Api.process for the entry
 * whose id matches their process field and read its name from that entry.
 */
package com.selrelix.appsewing.Entity;

public class Process {
    String count_type;
    /**
     * Stored as a String rather than a boolean, so any check on it has to compare text.
     */
    String enable;
    int id;
    String name;
    int position;
    double price;
    int sort;

    public void setId(int id) {
        this.id = id;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount_type(String count_type) {
        this.count_type = count_type;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getId() {
        return this.id;
    }

    public int getPosition() {
        return this.position;
    }

    public int getSort() {
        return this.sort;
    }

    public String getName() {
        return this.name;
    }

    public String getCount_type() {
        return this.count_type;
    }

    public String getEnable() {
        return this.enable;
    }

    public double getPrice() {
        return this.price;
    }
}
