package com.selrelix.appsewing.Entity;

/**
 * A process adjustment offered for an order (body of PUT /work/{id}/add_process): the processes
 * to remove, the processes to add with their rates, and the processes the added ones follow.
 */
public class AdjustProcessesClass {
    int[] after;
    int id;
    String name;
    WorkProcessRate[] processes;
    int[] remove;
    String type;

    public AdjustProcessesClass(int id, String type, String name, int[] remove, WorkProcessRate[] processes, int[] after) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.remove = remove;
        this.processes = processes;
        this.after = after;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }
}
