/*
 * Lists every entry of the static Api.userProcess as a check-box row and collects the checked
 * ProcessUserRate items into the caller's selected list. It works like SelectDoneProcessAdapterM:
 * per-position flags in mCheckedBox survive view recycling, and each box's listener updates both
 * that flag and _selected.
 */
package com.selrelix.appsewing.PDA;

import android.content.Context;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selrelix.appsewing.Entity.ProcessUserRate;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;

import java.util.List;

/**
 * 多选所有流程
 */

class SelectProcessAdapter extends ArrayAdapter<ProcessUserRate> {

    private int resourceId;
    private boolean flag = false;
    List<ProcessUserRate> _selected;
    Context context;
    private final boolean[] mCheckedBox;
    ViewHolder item = null;

    public SelectProcessAdapter(Context context, int resource, List<ProcessUserRate> selected) {
        // Api.userProcess itself is the adapter's backing list, not a list passed by the caller.
        super(context, resource, Api.userProcess);
        resourceId = resource;
        _selected = selected;
        // Sized once at construction from the current list length; every flag starts false.
        mCheckedBox = new boolean[Api.userProcess.size()];
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProcessUserRate item = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            this.item = new ViewHolder();

            this.item.ProcessName = convertView.findViewById(R.id.tv_process_M);
            this.item.ProcessCheck = convertView.findViewById(R.id.ProcessCheckBox_M);

            convertView.setTag(this.item);
        } else {
            this.item = (ViewHolder) convertView.getTag();
        }

        // The label is the name of the first Api.userProcess entry whose process id matches this
        // row's item.
        this.item.ProcessName.setText(Api.userProcess.stream().filter(c -> c.process == item.getProcess()).map(ProcessUserRate::getName).findFirst().orElse(null));

        // Attaching the listener before setChecked means a state change fired while restoring
        // writes this row's own position and item.
        this.item.ProcessCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mCheckedBox[position] = isChecked;
            if (isChecked) {
                // Skipping items already present keeps _selected free of duplicates; unchecking
                // removes the matching entry.
                if (!_selected.contains(item)) {
                    _selected.add(item);
                }
            } else {
                _selected.remove(item);
            }
            notifyDataSetChanged();
        });

        this.item.ProcessCheck.setChecked(mCheckedBox[position]);
        notifyDataSetChanged();

        return convertView;
    }

    class ViewHolder {
        private TextView ProcessName;
        private CheckBox ProcessCheck;
        public TextWatcher mTextWatcher;
    }

}
