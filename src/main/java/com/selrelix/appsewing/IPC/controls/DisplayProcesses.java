/*
 * Draws a one-row progress strip of up to six process steps, with an arrow image between
 * neighbouring names. RendererView rebuilds the strip from scratch on each call. It inflates the
 * grid and finds the last step whose time is not the placeholder "0001-01-01T00:00:00", which
 * marks a step as not done. It then picks a window of up to six consecutive steps around that
 * step. Done and pending steps get different background drawables.
 */
package com.selrelix.appsewing.IPC.controls;

import static androidx.gridlayout.widget.GridLayout.spec;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;

import com.selrelix.appsewing.Entity.Processes;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Utils;

import java.util.List;

public class DisplayProcesses extends FrameLayout {
    /**
     * Assigned by RendererView and null until the first render.
     */
    GridLayout gridProcess;

    public DisplayProcesses(@NonNull Context context) {
        super(context);
    }

    public DisplayProcesses(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void RendererView(Context context, List<Processes> processes) {
        // Drops the layout of any earlier render, so one grid is shown.
        removeAllViews();
        View.inflate(context, R.layout.grid_item_process, this);
        gridProcess = findViewById(R.id.gridProcess);
        // Keeps a single row.
        gridProcess.removeAllViews();
        gridProcess.setRowCount(1);
        // With no steps the strip is left as an empty single-row grid.
        if (processes == null || processes.size() == 0) {
            return;
        }

        //要显示的当前工序之前的工序不能多于3个，显示到已完成工序,剩余流转中的最多显示三个,显示总个数限制为6
        int processCount = processes.size();
        int currentIndex = 0;

        // Scans from the end; currentIndex becomes the 1-based position of the last step with a
        // real time, or stays 0 when none is done.
        for (int i = processCount; i > 0; i--) {
            Processes p = processes.get(i - 1);
            if (!p.getTime().equals("0001-01-01T00:00:00")) {
                currentIndex = i;
                break;
            }
        }
        // With 10 steps and currentIndex 5, 10-5=5 is not below 3, so start=2 and indexes 2..7
        // show. With currentIndex 9, 10-9=1<3, so start=4 and the last six show. Fewer than 6
        // steps, or currentIndex below 3, starts at 0.
        int startIndex = processCount >= 6 && currentIndex >= 3 ? (processCount - currentIndex < 3 ? processCount - 6 : currentIndex - 3) : 0;


        int count = Math.min(processCount, 6);
        // n names need n-1 arrows between them, so 6 names give 11 columns and 1 name gives 1.
        gridProcess.setColumnCount(count * 2 - 1);
        //绘制进度表
        for (int i = 0; i < gridProcess.getColumnCount(); i++) {
            // A weight of 1 with zero width and height makes the grid split the space equally
            // among all columns.
            GridLayout.Spec rowSpec = spec(0, 1f);
            GridLayout.Spec colSpec = spec(i, 1f);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, colSpec);
            layoutParams.height = 0;
            layoutParams.width = 0;
            // Only the outer edges get a 5-pixel margin.
            if (i == 0) {
                layoutParams.leftMargin = 5;
            } else if (i == gridProcess.getColumnCount() - 1) {
                layoutParams.rightMargin = 5;
            }

            // Even columns hold names and odd ones arrows; startIndex advances once per name, so
            // the window takes count consecutive steps.
            if (i % 2 == 0) {
                Processes p = processes.get(startIndex++);
                TextView txtProcess = new TextView(getContext());
                txtProcess.setText(p.getName());
                txtProcess.setGravity(Gravity.CENTER);
                txtProcess.setTextSize(Utils.sptopx(getContext(), 24));
                txtProcess.setWidth(Utils.diptopx(getContext(), 10));
                txtProcess.setTextColor(Color.parseColor("#d5d5d5"));
                if (p.getTime().equals("0001-01-01T00:00:00")) {
                    txtProcess.setBackgroundResource(R.drawable.txt_dash_shape);
                } else {
                    txtProcess.setBackgroundResource(R.drawable.txt_dash_shape_done);
                }
                gridProcess.addView(txtProcess, layoutParams);
            } else {
                ImageView imgView = new ImageView(getContext());
                imgView.setMaxWidth(Utils.diptopx(getContext(), 9));
                imgView.setImageResource(R.drawable.right);
                gridProcess.addView(imgView, layoutParams);
            }
        }
    }

}
