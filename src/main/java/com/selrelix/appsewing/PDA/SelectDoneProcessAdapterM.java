/*
 * Shows Processes items as check-box rows and keeps the caller's selected list in step with the
 * boxes. Each row's checked state is stored by position in mCheckedBox, because recycled row views
 * cannot hold it. The listener writes that array and adds the item to, or removes it from,
 * _selected, which the creator shares by reference.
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

import com.selrelix.appsewing.Entity.Processes;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;

import java.util.List;

/**
 * 多选提交结果
 */

class SelectDoneProcessAdapterM extends ArrayAdapter<Processes> {

    private int resourceId;
    private boolean flag = false;
    List<Processes> _selected;
    List<Processes> _processes;
    Context context;
    /**
     * Checked flags indexed by row position; all start unchecked.
     */
    private boolean[] mCheckedBox;
    ViewHolder item = null;

    public SelectDoneProcessAdapterM(Context context, int resource, List<Processes> objects, List<Processes> selected) {
        super(context, resource, objects);
        resourceId = resource;
        _selected = selected;
        _processes = objects;
        mCheckedBox = new boolean[Api.userProcess.size()];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Processes item = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            this.item = new ViewHolder();

            this.item.ProcessName = convertView.findViewById(R.id.tv_process_M);
            this.item.ProcessCheck = convertView.findViewById(R.id.ProcessCheckBox_M);

            convertView.setTag(this.item);
        } else {
            this.item = (ViewHolder) convertView.getTag();

        }

        // The label is the name of the first entry in _processes with the same process id, or null
        // if none matches.
        this.item.ProcessName.setText(_processes.stream().filter(c -> c.getProcess() == item.getProcess()).map(Processes::getName).findFirst().orElse(null));

        // The new listener is attached before setChecked restores the state, so any change event
        // it fires writes this row's position and item rather than those of the row the recycled
        // view showed before.
        this.item.ProcessCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mCheckedBox[position] = isChecked;
            if (isChecked) {
                // The contains check keeps _selected free of duplicates when a row is checked
                // again.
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

    /**
     * Caches a row view's label and check box so recycled views skip findViewById.
     */
    class ViewHolder {
        private TextView ProcessName;
        private CheckBox ProcessCheck;
        public TextWatcher mTextWatcher;
    }

}
