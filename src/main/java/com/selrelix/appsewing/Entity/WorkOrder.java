package com.selrelix.appsewing.Entity;

/**
 * A material of a step work to issue (GET /material/{stepWorkId}); stockType "精细" is issued from
 * chosen rolls and remnants, others by quantity.
 */
public class WorkOrder {
    int id;
    String name;
    ApiMaterialDetail[] odds;
    double quantity;
    ApiMaterialDetail[] rolls;
    int sku;
    String stockType;
    String type;

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public double getQuantity() {
        return this.quantity;
    }

    public String getType() {
        return this.type;
    }

    public String getStockType() {
        return this.stockType;
    }

    public int getSku() {
        return this.sku;
    }

    public ApiMaterialDetail[] getRolls() {
        return this.rolls;
    }

    public ApiMaterialDetail[] getOdds() {
        return this.odds;
    }
}
