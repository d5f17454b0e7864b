package com.selrelix.appsewing.Entity;

import java.util.List;

/**
 * GET /kanban/order: the day's orders with the counts of finished and unfinished ones.
 */
public class BoardOrderResponse {
    int finish;
    List<BoardOrders> orders;
    int unfinish;

    public int getFinish() {
        return this.finish;
    }

    public int getUnfinish() {
        return this.unfinish;
    }

    public List<BoardOrders> getOrders() {
        return this.orders;
    }
}
