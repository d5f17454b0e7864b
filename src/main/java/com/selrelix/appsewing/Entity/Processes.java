/*
 * One process step of a work order: the process id, rate, time, a selected flag and an int array
 * of user ids. Its name and its list of user names are worked out when read, from the shared
 * Api.process and Api.WorkerList, rather than stored as text.
 */
package com.selrelix.appsewing.Entity;

import com.selrelix.appsewing.Uitilitys.Api;

public class Processes {
    String FirstUser;
    int id;
    String name;
    int process;
    double rate;
    boolean selected;
    int sort;
    String time;
    /**
     * Worker ids in order; getFirstUser walks this array, so the array must be non-null before
     * that method is called.
     */
    int[] users;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSort() {
        return this.sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getProcess() {
        return this.process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public double getRate() {
        return this.rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int[] getUsers() {
        return this.users;
    }

    // The argument is ignored; users keeps its current value.
    public void setUsers(int[] users) {
    }

    public String getName() {
        // The first Api.process entry whose id equals process supplies the name, or null if none
        // matches; the result replaces whatever setName stored.
        this.name = Api.process.stream().filter(
                (it) -> {
                    return it.getId() == process;
                }
        ).map(Process::getName).findFirst().orElse(null);
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstUser() {
        // Joins the names of all listed users with commas, in array order.
        StringBuilder firstUserList = new StringBuilder();

        for (int i = 0; i < users.length; i++) {
            // Copied to an effectively final local so the lambda below can read the loop index.
            int finalI = i;
            // Each id maps to the first matching worker name in Api.WorkerList, or to "" if none
            // matches. For users {4, 9}, where only 4 is named "A", the result is "A,".
            firstUserList.append(
                    Api.WorkerList.stream()
                            .filter((it) -> {
                                        return it.getId() == users[finalI];
                                    }
                            ).map(BaseWorker::getName).findFirst().orElse(""));
            // A comma goes only between entries, so one user gives no comma and an empty array
            // gives "".
            if (i < users.length - 1)
                firstUserList.append(",");
        }

        return firstUserList.toString();
    }

    public void setFirstUser(String firstUser) {
        this.FirstUser = firstUser;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
