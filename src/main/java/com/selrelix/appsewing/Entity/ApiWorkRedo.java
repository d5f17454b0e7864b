/*
 * Pairs a list of RedoMaterial entries with a list of RedoProcess entries. Both lists start null,
 * and the getters return the stored lists themselves, so edits made through them change this
 * object.
 */
package com.selrelix.appsewing.Entity;

import java.util.List;

public class ApiWorkRedo {
    List<RedoMaterial> materials;
    List<RedoProcess> processes;

    public List<RedoProcess> getProcesses() {
        return this.processes;
    }

    public void setProcesses(List<RedoProcess> processes) {
        this.processes = processes;
    }

    public List<RedoMaterial> getMaterials() {
        return this.materials;
    }

    public void setMaterials(List<RedoMaterial> materials) {
        this.materials = materials;
    }
}
