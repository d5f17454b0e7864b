/*
 * Holds two fabric arrays: roll as Fabric and odd as ZeroFabric.
 */
package com.selrelix.appsewing.Entity;

public class FabricListRequest {
    public ZeroFabric[] odd;
    public Fabric[] roll;

    public Fabric[] getRollFabrics() {
        return this.roll;
    }

    public void setRollFabrics(Fabric[] roll) {
        this.roll = roll;
    }

    /**
     * The accessor names differ from the fields: get/setZeroFabrics use odd, and
     * get/setRollFabrics use roll.
     */
    public ZeroFabric[] getZeroFabrics() {
        return this.odd;
    }

    public void setZeroFabrics(ZeroFabric[] odd) {
        this.odd = odd;
    }
}
