/*
 * Shows each Processes entry as a named row with a checkbox that writes its checked state into the
 * entry's selected flag. Rows are inflated once and recycled through a ViewHolder. The checkbox's
 * tag is reset to the bound entry on every getView call, so the listener attached at inflation
 * updates the right entry after reuse.
 */
package com.selrelix.appsewing.IPC;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selrelix.appsewing.Entity.Processes;
import com.selrelix.appsewing.R;

import java.util.List;

class SelectDoneProcessAdapter extends ArrayAdapter<Processes> {
    /**
     * Same list that is passed to the superclass constructor.
     */
    List<Processes> _processes;
    private final int resourceId;

    public SelectDoneProcessAdapter(Context context, int textViewResourceId, List<Processes> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        _processes = objects;
    }

    class ViewHolder {
        private TextView ProcessName;
        private CheckBox ProcessCheck;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Processes processes = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ProcessName = view.findViewById(R.id.tv_process);//Filling in the template view
            viewHolder.ProcessCheck = view.findViewById(R.id.ProcessCheckBox);
            // The listener reads the tag when the event fires instead of capturing processes,
            // which would point at the wrong entry once the row is recycled.
            viewHolder.ProcessCheck.setOnCheckedChangeListener((viewHolder1, b) -> ((Processes) viewHolder.ProcessCheck.getTag()).setSelected(b));//Selected
            view.setTag(viewHolder);
            viewHolder.ProcessCheck.setTag(processes);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag(); //Get the saved instance
            viewHolder.ProcessCheck.setTag(processes);//Bind the current item to the checkBox

        }
        viewHolder.ProcessName.setText(processes.getName());
        // Runs after the tag is updated, so the listener it fires writes the entry's own value
        // back to it.
        viewHolder.ProcessCheck.setChecked(processes.isSelected());
        return view;
    }


}
