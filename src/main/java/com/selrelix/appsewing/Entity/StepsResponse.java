/*
 * Carries an array of ProcessUserRate entries, each of which resolves its own process name from
 * Api.process, together with an int array roleUser.
 */
package com.selrelix.appsewing.Entity;

public class StepsResponse {
    ProcessUserRate[] processUserRate;
    /**
     * Plain ints; nothing here maps them to names.
     */
    int[] roleUser;

    public ProcessUserRate[] getProcessUserRate() {
        return this.processUserRate;
    }

    public void setProcessUserRate(ProcessUserRate[] processUserRate) {
        this.processUserRate = processUserRate;
    }

    public int[] getRoleUser() {
        return this.roleUser;
    }

    public void setRoleUser(int[] roleUser) {
        this.roleUser = roleUser;
    }
}
