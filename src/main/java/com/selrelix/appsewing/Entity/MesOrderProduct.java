package com.selrelix.appsewing.Entity;

/**
 * What every product of an order has. pic is the JSON text of an array of the customer's picture
 * file names; surplus is null, "否", "是" or a free text.
 */
public class MesOrderProduct {
    String name;
    String pic;
    int product;
    String remark;
    String room;
    String surplus;

    public String getName() {
        return this.name;
    }

    public String getPic() {
        return this.pic;
    }

    public int getProduct() {
        return this.product;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getRoom() {
        return this.room;
    }

    public String getSurplus() {
        return this.surplus;
    }
}
