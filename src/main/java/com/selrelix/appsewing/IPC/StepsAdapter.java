package com.selrelix.appsewing.IPC;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selrelix.appsewing.Entity.StepsBean;
import com.selrelix.appsewing.R;

import java.util.List;

/**
 * StepConfirm's rows: each step with a check box showing whether it is chosen (the box takes no
 * clicks: a tap on it goes to the row); the row's tag is its ViewHolderSteps.
 */
class StepsAdapter extends BaseAdapter {
    private final List<StepsBean> list;
    private final Context context;

    StepsAdapter(List<StepsBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderSteps holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.process_list_item, parent, false);
            holder = new ViewHolderSteps();
            holder.textView = convertView.findViewById(R.id.tv_process);
            holder.checkBox = convertView.findViewById(R.id.ProcessCheckBox);
            holder.checkBox.setClickable(false);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderSteps) convertView.getTag();
        }
        holder.textView.setText(list.get(position).getStep());
        holder.checkBox.setChecked(list.get(position).isChecked());
        return convertView;
    }
}
