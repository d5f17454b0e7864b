package com.selrelix.appsewing.IPC;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Holds a step row's label and checkbox; StepConfirm reads it from a tapped row's tag to toggle
 * the box.
 */
class ViewHolderSteps {
    public TextView textView;
    public CheckBox checkBox; //  复选框
}
