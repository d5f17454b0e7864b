/*
 * A pair of title and value strings, both public and also exposed through getters and setters; the
 * no-argument constructor leaves both null.
 */
package com.selrelix.appsewing.Entity;

public class TitleValue {
    public String Title;
    public String Value;

    public TitleValue() {
    }

    /**
     * The parameters are capitalized to match the field names, so this. is required for each
     * assignment.
     */
    public TitleValue(String Title, String Value) {
        this.Title = Title;
        this.Value = Value;
    }

    public String getTitle() {
        return this.Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getValue() {
        return this.Value;
    }

    public void setValue(String value) {
        this.Value = value;
    }
}
