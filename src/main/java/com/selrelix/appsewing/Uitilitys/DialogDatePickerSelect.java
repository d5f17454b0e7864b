/*
 * Shows a date-picking dialog built from the dialog_date_select layout and reports the chosen date
 * to a callback. showDatePickView inflates the view, restyles the DatePicker's spinners through
 * view traversal and reflection, and wires the cancel and confirm labels. Confirm passes back the
 * caller's flag with the year, a 1-based month, the day, the epoch millis and a "yyyy/MM/dd"
 * string. The dialog field is reassigned on every show, so the click handlers dismiss whichever
 * dialog was created last.
 */
package com.selrelix.appsewing.Uitilitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selrelix.appsewing.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DialogDatePickerSelect {

    private Context context;
    private AlertDialog dialog;
    private OnDateSelectCallBack callBack;

    public DialogDatePickerSelect(Context context, OnDateSelectCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * The flag does not configure the picker. It is only echoed back through onDateSelected, so
     * one callback can tell which field a selection belongs to.
     */
    public void showDatePickView(String title, final int flag) {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_select, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final DatePicker datePicker = view.findViewById(R.id.dds_datepicker);
        // Both helpers rely on the spinner layout of DatePicker: a LinearLayout holding a row of
        // NumberPickers. setDatePickerDividerColor casts those children directly.
        setDatePickerDividerColor(datePicker);
        setNumberPickerTextSize(datePicker);
        ((TextView) view.findViewById(R.id.dds_title)).setText(title);
        view.findViewById(R.id.dds_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dds_confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                Calendar calendar = Calendar.getInstance();
                // The Calendar starts at the current moment and only its date is replaced. The
                // millis passed on therefore carry the hour and minute at which confirm was
                // pressed.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                // DatePicker months are 0-based, so one is added for the callback. Picking March
                // gives getMonth() 2 and passes 3, while the Calendar above is set with the raw 2.
                callBack.onDateSelected(flag, datePicker.getYear(), datePicker.getMonth() + 1,
                        datePicker.getDayOfMonth(), calendar.getTimeInMillis(), simpleDateFormat.format(calendar.getTime()));
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Searches depth-first for NumberPicker children, descending only into LinearLayouts. It
     * returns the first nested list that is non-empty, so siblings after that layout are not
     * searched. For a spinner DatePicker the result is the row of pickers two levels down.
     */
    private List<NumberPicker> findNumberPicker(final ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<>();
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                final View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPicker((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    /**
     * Returns the first EditText that is a direct child of the picker. It returns null when there
     * is none or when np is null.
     */
    private EditText findEditText(final NumberPicker np) {
        if (np != null) {
            for (int i = 0; i < np.getChildCount(); i++) {
                final View child = np.getChildAt(i);
                if (child instanceof EditText) {
                    return (EditText) child;
                }
            }
        }
        return null;
    }

    private void setNumberPickerTextSize(ViewGroup viewGroup) {
        List<NumberPicker> npList = findNumberPicker(viewGroup);
        for (NumberPicker numberPicker : npList) {
            EditText et = findEditText(numberPicker);
            // Each picker found must have a direct EditText child, because the result is used
            // without a null check. Turning off focus keeps the text from being edited. The size
            // 25 is in scaled pixels.
            et.setFocusable(false);
            et.setGravity(Gravity.CENTER);
            et.setTextSize(25);
        }
    }

    /**
     * Replaces each spinner's selection divider with a plain white ColorDrawable by writing
     * NumberPicker's private mSelectionDivider field through reflection.
     */
    private void setDatePickerDividerColor(DatePicker datePicker) {
        // 获取第一层 LinearLayout
        LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);
        // 获取 mSpinners
        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);
            // Fields are looked up by name on NumberPicker itself. If no field has that name,
            // nothing changes for that spinner. Access failures are only printed.
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        pf.set(picker, new ColorDrawable(ContextCompat.getColor(context, R.color.white)));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // Stops scanning fields once the divider is set; the outer loop then moves on
                    // to the next spinner.
                    break;
                }
            }
        }
    }

    /**
     * The caller implements this. month is 1-based, time is epoch milliseconds, and data is the
     * date formatted as "yyyy/MM/dd".
     */
    public interface OnDateSelectCallBack {
        void onDateSelected(int flag, int year, int month, int day, long time, String data);
    }
}
