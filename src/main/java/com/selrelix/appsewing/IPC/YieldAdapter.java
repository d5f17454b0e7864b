/*
 * Supplies a ListView with one row per Yields entry, pairing list[i] with processNames[i] by
 * position. Rows are inflated once and reused through a ViewHolder kept in the view's tag. Each
 * bind writes the work number, process name, price and the time part of the timestamp, and shrinks
 * the text on screens below the large size class.
 */
package com.selrelix.appsewing.IPC;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrelix.appsewing.Entity.Yields;
import com.selrelix.appsewing.R;

public class YieldAdapter extends BaseAdapter {
    /**
     * Sets the row count; processNames must hold at least as many entries, because it is read at
     * the same positions.
     */
    private final Yields[] list;
    private final Context context;
    private final String[] processNames;

    public YieldAdapter(Yields[] list, String[] processNames, Context context) {
        this.list = list;
        this.context = context;
        this.processNames = processNames;
    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        // The work number doubles as the row id, so two rows with the same work number share an
        // id.
        return list[position].getWork();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder stored in the tag; a recycled row reuses the stored holder.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.yield_layout, null);
            holder = new ViewHolder();
            holder.workID = convertView.findViewById(R.id.y_work);
            holder.process = convertView.findViewById(R.id.y_process);
            holder.price = convertView.findViewById(R.id.y_price);
            holder.time = convertView.findViewById(R.id.y_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.workID.setText(String.valueOf(list[position].getWork()));
        holder.process.setText(processNames[position]);
        holder.price.setText(String.valueOf(list[position].getPrice()));
        // Drops the first 11 characters: a value shaped like yyyy-MM-ddTHH:mm:ss becomes HH:mm:ss,
        // and a string of 11 characters or fewer throws.
        String time = list[position].getTime().substring(11);
        holder.time.setText(time);

        // Masks out the screen size class; small and normal screens fall below
        // SCREENLAYOUT_SIZE_LARGE and get the smaller fixed sizes, while large screens keep the
        // layout's sizes.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean largeScreen = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (!largeScreen) {
            holder.workID.setTextSize(10);
            holder.process.setTextSize(12);
            holder.price.setTextSize(12);
            holder.time.setTextSize(12);
        }

        return convertView;
    }
}
