/*
 * Holds three private String properties, line, ring and shading, each with a getter and setter.
 */
package com.selrelix.appsewing.Entity;

public class Prop {
    /**
     * Each is null until set; nothing here checks or parses these strings.
     */
    private String line;
    private String ring;
    private String shading;

    public String getRing() {
        return this.ring;
    }

    public void setRing(String ring) {
        this.ring = ring;
    }

    public String getShading() {
        return this.shading;
    }

    public void setShading(String shading) {
        this.shading = shading;
    }

    public String getLine() {
        return this.line;
    }

    public void setLine(String line) {
        this.line = line;
    }
}
