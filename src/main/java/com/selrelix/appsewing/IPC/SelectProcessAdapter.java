package com.selrelix.appsewing.IPC;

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
 * Rows always come from Api.userProcess, not from the list passed in. That list only collects the
 * checked items.
 */
class SelectProcessAdapter extends ArrayAdapter<ProcessUserRate> {
    private int resourceId; //Layout resource used for each row

    List<ProcessUserRate> _selected;
    Context context;
    /**
     * One checked flag per position, sized from Api.userProcess at construction. The list must not
     * grow after that, or later positions have no slot.
     */
    private boolean[] mCheckedBox;
    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    ViewHolder item = null;
    private boolean flag=false;

    public SelectProcessAdapter(Context context, int textViewResourceId, List<ProcessUserRate> objects) {
        super(context, textViewResourceId,Api.userProcess);
        resourceId = textViewResourceId;
        _selected = objects;
        mCheckedBox = new boolean[Api.userProcess.size()];
        //The rows come from Api.userProcess; the passed list collects the checked items

    }

    class ViewHolder {
        private TextView ProcessName;
        public TextWatcher mTextWatcher;
        private CheckBox ProcessCheck;
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {

        ProcessUserRate item_view = getItem(position); // Obtain the current process instance through the position
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            item = new ViewHolder();

            item.ProcessName = convertView.findViewById(R.id.tv_process);//Filling in the template view
            item.ProcessCheck = convertView.findViewById(R.id.ProcessCheckBox);



            convertView.setTag(item);
        } else {
            item = (ViewHolder) convertView.getTag(); //Get the saved instance
        }
        item.ProcessName.setText(Api.userProcess.stream().filter(p->p.process==item_view.getProcess()).map(p->p.getName()).findFirst().orElse(null));

        // Replaced on every bind, so it captures this row's position and item. It is set before
        // setChecked, so a state change during the restore also updates _selected and mCheckedBox
        // together.
        item.ProcessCheck.setOnCheckedChangeListener((compoundButton, b) -> {
            mCheckedBox[position] = b;
            if(b){
                // The contains check keeps an item from being added twice when it is checked
                // again.
                if(!_selected.contains(item_view))//Select and add this to the process list when the item is checked as checked
                {
                    _selected.add(item_view);
                }
            }
            else{
                _selected.remove(item_view);
            }
            notifyDataSetChanged();
        });
        item.ProcessCheck.setChecked(mCheckedBox[position]);
        notifyDataSetChanged();
        return convertView;
    }
}
