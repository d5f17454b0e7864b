/*
 * Links a process id to an array of WorkersIPC and implements Serializable.
 */
package com.selrelix.appsewing.Entity;

import com.selrelix.appsewing.Uitilitys.Api;

import java.io.Serializable;

public class ProcessUserRate implements Serializable {
    public String name;
    public int process;
    public WorkersIPC[] workers;

    public int getProcess() {
        return this.process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public WorkersIPC[] getWorkers() {
        return this.workers;
    }

    public void setWorkers(WorkersIPC[] workers) {
        this.workers = workers;
    }

    public String getName() {
        // Finds the first entry in Api.process whose id equals this.process and returns its name,
        // or null if none matches. The lookup also overwrites name, so a value from setName is
        // replaced on each read.
        this.name = Api.process.stream()
                .filter(process -> process.getId() == this.process)
                .map(Process::getName)
                .findFirst().orElse(null);
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
