package com.selrelix.appsewing.Entity;

import java.util.List;

/**
 * Body of PUT /work/{orderId}: the processes completed and the wages of each worker.
 */
public class CompleteRequest {
    List<StepWork> operators;
    List<Integer> processes;

    public void setProcesses(List<Integer> processes) {
        this.processes = processes;
    }

    public void setOperators(List<StepWork> operators) {
        this.operators = operators;
    }
}
