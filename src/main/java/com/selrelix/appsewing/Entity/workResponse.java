/*
 * Bundles an Order, its list of Processes, a Materials array and four optional product parts:
 * curtain, rope, and valance and blind, which are both typed as MesOrderValance. The fields are
 * public and also have getters and setters, and each one is stored as the reference given.
 */
package com.selrelix.appsewing.Entity;

import java.util.List;

public class workResponse {
    /**
     * Uses the same MesOrderValance type as valance, so only the field tells the two apart.
     */
    public MesOrderValance blind;
    public MesOrderCurtain curtain;
    public Materials[] materials;
    public Order order;
    /**
     * Processes entries look up their names through Api when read, so if the shared Api lists are
     * not yet loaded, the names come back null or "".
     */
    public List<Processes> processes;
    public MesOrderRope rope;
    public MesOrderValance valance;

    public Order getOrder() {
        return this.order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public List<Processes> getProcesses() {
        return this.processes;
    }

    public void setProcesses(List<Processes> processes) {
        this.processes = processes;
    }

    public Materials[] getMaterials() {
        return this.materials;
    }

    public void setMaterials(Materials[] materials) {
        this.materials = materials;
    }

    public MesOrderCurtain getCurtain() {
        return this.curtain;
    }

    public void setCurtain(MesOrderCurtain curtain) {
        this.curtain = curtain;
    }

    public MesOrderValance getValance() {
        return this.valance;
    }

    public void setValance(MesOrderValance valance) {
        this.valance = valance;
    }

    public MesOrderValance getBlind() {
        return this.blind;
    }

    public void setBlind(MesOrderValance blind) {
        this.blind = blind;
    }

    public MesOrderRope getRope() {
        return this.rope;
    }

    public void setRope(MesOrderRope rope) {
        this.rope = rope;
    }
}
