/*
 * Shows ApiMaterialDetail items as rows with height, quantity and a checkbox, and keeps each
 * item's selected flag in step with its box. getView writes the flag straight into the array
 * passed to the constructor, so code holding that array sees the choices.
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

public class OddsListAdapter extends BaseAdapter {
    private ApiMaterialDetail[] list = null;
    private Context context = null;
    private Double height;
    private int stepWorkId;
    private boolean selected;
    Activity activity;
    private int piece;

    public OddsListAdapter(ApiMaterialDetail[] list, int stepWorkId, Activity activity, Context context) {
        // The array is stored by reference, so selection changes made here land in the caller's
        // array.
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
        ViewHolderOdd holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.odd, null);
            holder = new ViewHolderOdd();
            holder.height = view.findViewById(R.id.tv_length);
            holder.quantity = view.findViewById(R.id.tv_quantity);
            holder.selected = view.findViewById(R.id.checkBox);
            view.setTag(holder);
        } else {
            holder = (ViewHolderOdd) view.getTag();
        }

        holder.height.setText(list[i].getHeight() + "");
        holder.quantity.setText(list[i].getQuantity() + "");
        // With Api.rolls empty, every item is forced to selected, and its box is ticked. Otherwise
        // the checkbox shows the stored flag. The listener of a recycled row is dropped first, so
        // the box writes to no other item.
        holder.selected.setOnCheckedChangeListener(null);
        // Only items whose rows have actually been bound get forced to selected. For example, with
        // Api.rolls empty and 20 items of which 8 are on screen, those 8 become selected while the
        // 12 unseen ones keep their flag until scrolled into view.
        if (Api.rolls.length != 0) {
            holder.selected.setChecked(list[i].getSelected());
        } else {
            list[i].setSelected(true);
            holder.selected.setChecked(true);
        }

        // This listener is added after setChecked, so programmatic ticking above never triggers
        // it.
        holder.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The box state maps one to one onto the flag of item i, captured at bind time.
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
