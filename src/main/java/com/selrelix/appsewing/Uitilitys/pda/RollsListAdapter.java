/*
 * Shows ApiMaterialDetail items as rows with a quantity and a checkbox, and writes each box change
 * back into the item's selected flag in the array passed in. Whether a row starts ticked depends
 * on the static Api.odds and Api.rolls arrays, so both must be non-null before the list is bound.
 */
package com.selrelix.appsewing.Uitilitys.pda;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selrelix.appsewing.Entity.ApiMaterialDetail;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;

public class RollsListAdapter extends BaseAdapter {
    private ApiMaterialDetail[] list = null;
    private Context context = null;
    private Double quantity;
    private int stepWorkId;
    Activity activity;
    private Double height;
    private int piece;
    private String type;

    public RollsListAdapter(ApiMaterialDetail[] list, int stepWorkId, Activity activity, Context context) {
        this.list = list;
        this.context = context;
        this.stepWorkId = stepWorkId;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int i) {
        return list[i];
    }

    @Override
    public long getItemId(int i) {
        return list[i].getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolderRoll holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.roll, null);
            holder = new ViewHolderRoll();
            holder.height = view.findViewById(R.id.tv_length);
            holder.selected = view.findViewById(R.id.checkBox);
            view.setTag(holder);
        } else {
            holder = (ViewHolderRoll) view.getTag();
        }
        // The view held as height shows getQuantity(), not getHeight().
        holder.height.setText(list[i].getQuantity() + "");
        // The item is forced to selected, and its box ticked, when Api.odds is empty or Api.rolls
        // is non-empty. Only otherwise does the checkbox mirror the stored flag. The listener of a
        // recycled row is dropped first, so the box writes to no other item.
        holder.selected.setOnCheckedChangeListener(null);
        // Example: with odds of length 2 and rolls of length 0, the else branch runs and the
        // stored flag is shown. With odds of length 0, the item is forced to selected whatever
        // rolls holds. Only items whose rows were bound are changed.
        if(Api.odds.length==0||Api.rolls.length>0){
            list[i].setSelected(true);
            holder.selected.setChecked(true);
        }else{
            holder.selected.setChecked(list[i].getSelected());

        }

        holder.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The flag of the item captured at bind time follows the box exactly, ticked or
                // not.
                if (b == true) {
                    list[i].setSelected(true);
                } else {
                    list[i].setSelected(false);
                }
            }
        });
        return view;
    }
}
