package com.selrelix.appsewing.Entity;

/**
 * A row of the board's worker table (GET /kanban/worker). count is text, as the table shows it;
 * timeCurrent is filled by the board, not by the server.
 */
public class BoardWorkerResponse {
    String count;
    String name;
    String timeCurrent;

    public String getName() {
        return this.name;
    }

    public String getCount() {
        return this.count;
    }

    public String getTimeCurrent() {
        return this.timeCurrent;
    }

    public void setTimeCurrent(String timeCurrent) {
        this.timeCurrent = timeCurrent;
    }
}
