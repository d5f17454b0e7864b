/*
 * Extends MesOrderProduct with an int quantity, a DiyMaterial array and one nested RopeCurtain,
 * whose width and finish are BigDecimal.
 */
package com.selrelix.appsewing.Entity;

public class MesOrderRope extends MesOrderProduct {
    /**
     * Null until setCurtain is called; getCurtain returns the same instance, so changes made to it
     * show up here.
     */
    RopeCurtain curtain;
    DiyMaterial[] materials;
    int quantity;

    public int getQuantity() {
        return this.quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public DiyMaterial[] getMaterials() {
        return this.materials;
    }

    public void setMaterials(DiyMaterial[] materials) {
        this.materials = materials;
    }

    public RopeCurtain getCurtain() {
        return this.curtain;
    }

    public void setCurtain(RopeCurtain curtain) {
        this.curtain = curtain;
    }
}
