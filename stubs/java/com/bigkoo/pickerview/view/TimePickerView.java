/*
 * Stand-in for the picker library's TimePickerView: a dialog with a date picker and a button
 * that hands the chosen day to the listener.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Dialog dialog;
    private final LinearLayout container;

    public TimePickerView(Context context, OnTimeSelectListener listener) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        DatePicker datePicker = new DatePicker(context);
        Button submit = new Button(context);
        submit.setText("确定");
        container.addView(datePicker);
        container.addView(submit);
        dialog = new Dialog(context);
        dialog.setContentView(container);
        submit.setOnClickListener(v -> {
            Calendar day = Calendar.getInstance();
            // clear() drops the time of day, so the listener always gets midnight of the chosen
            // day, whatever setType asked for.
            day.clear();
            day.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            listener.onTimeSelect(day.getTime(), v);
            dialog.dismiss();
        });
    }

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    public void show() {
        dialog.show();
    }
}
