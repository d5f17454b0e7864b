package com.selrelix.appsewing.Uitilitys.pda;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A confirmation dialog with a title, a message and up to two buttons. The setters only keep
 * what they are given (colours are colour resource ids), so an instance can be made before its
 * activity has a window; the dialog itself is built by show(). The buttons do not close it: their
 * listeners call dismiss().
 */
public class OptionMaterialDialog {
    private final Context context;
    private Dialog dialog;
    private String title;
    private int titleTextColor;
    private float titleTextSize;
    private String message;
    private int messageTextColor;
    private float messageTextSize;
    private String positiveText;
    private View.OnClickListener positiveListener;
    private int positiveTextColor;
    private float positiveTextSize;
    private String negativeText;
    private View.OnClickListener negativeListener;
    private int negativeTextColor;
    private float negativeTextSize;
    private boolean canceledOnTouchOutside;
    private DialogInterface.OnDismissListener onDismissListener;

    public OptionMaterialDialog(Context context) {
        this.context = context;
    }

    public OptionMaterialDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public OptionMaterialDialog setTitleTextColor(int color) {
        this.titleTextColor = color;
        return this;
    }

    public OptionMaterialDialog setTitleTextSize(float size) {
        this.titleTextSize = size;
        return this;
    }

    public OptionMaterialDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public OptionMaterialDialog setMessageTextColor(int color) {
        this.messageTextColor = color;
        return this;
    }

    public OptionMaterialDialog setMessageTextSize(float size) {
        this.messageTextSize = size;
        return this;
    }

    public OptionMaterialDialog setPositiveButtonTextColor(int color) {
        this.positiveTextColor = color;
        return this;
    }

    public OptionMaterialDialog setNegativeButtonTextColor(int color) {
        this.negativeTextColor = color;
        return this;
    }

    public OptionMaterialDialog setPositiveButtonTextSize(float size) {
        this.positiveTextSize = size;
        return this;
    }

    public OptionMaterialDialog setNegativeButtonTextSize(float size) {
        this.negativeTextSize = size;
        return this;
    }

    public OptionMaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public OptionMaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public OptionMaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    public OptionMaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public OptionMaterialDialog show() {
        dismiss();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(text(new TextView(context), title, titleTextColor, titleTextSize));
        content.addView(text(new TextView(context), message, messageTextColor, messageTextSize));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        if (negativeText != null) {
            buttons.addView(button(negativeText, negativeTextColor, negativeTextSize, negativeListener));
        }
        if (positiveText != null) {
            buttons.addView(button(positiveText, positiveTextColor, positiveTextSize, positiveListener));
        }
        content.addView(buttons);
        dialog = new Dialog(context);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Button button(String text, int color, float size, View.OnClickListener listener) {
        Button button = text(new Button(context), text, color, size);
        button.setOnClickListener(listener);
        return button;
    }

    private <V extends TextView> V text(V view, String text, int color, float size) {
        view.setText(text);
        if (color != 0) {
            view.setTextColor(ContextCompat.getColor(context, color));
        }
        if (size > 0) {
            view.setTextSize(size);
        }
        return view;
    }
}
