/*
 * A step label with a checked flag, which can be built empty or with both values.
 */
package com.selrelix.appsewing.Entity;

public class StepsBean {
    private boolean isChecked;
    private String step;

    public String getStep() {
        return this.step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public boolean isChecked() {
        return this.isChecked;
    }

    /**
     * The parameter shadows the field, which is why the assignment uses this.isChecked.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public String toString() {
        // Prints in the form Step [name=<step>, bo=<flag>], for example Step [name=Cut, bo=true].
        return "Step [name=" + this.step + ", bo=" + this.isChecked + "]";
    }

    public StepsBean(String step, boolean isChecked) {
        this.step = step;
        this.isChecked = isChecked;
    }

    public StepsBean() {
    }
}
