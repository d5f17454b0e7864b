/*
 * Shows a list of BoardWorkerResponse entries in a RecyclerView, one row per entry with name,
 * count and current time. onCreateViewHolder inflates item_layout_worker_data and looks up the
 * three TextViews once per row view, and onBindViewHolder fills them from the entry at the given
 * position.
 */
package com.selrelix.appsewing.TV;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.appsewing.Entity.BoardWorkerResponse;
import com.selrelix.appsewing.R;

import java.util.List;

public class WorkerDataAdapter extends RecyclerView.Adapter<WorkerDataAdapter.ViewHolder> {
    /**
     * This is the caller's own list: getItemCount and onBindViewHolder both read it, so it must
     * not shrink between the two without the adapter being notified.
     */
    List<BoardWorkerResponse> mContents;

    //仅供更改（增加）列表项的一些数据使用
    static class ViewHolder extends RecyclerView.ViewHolder {

        //每行数据的三个字段
        TextView name, timeCurrent, count;

        public ViewHolder(View view) {
            super(view);
            // The view ids differ from the field names: count reads tv_Quantity and timeCurrent
            // reads tv_Date.
            name = view.findViewById(R.id.tv_Name);
            count = view.findViewById(R.id.tv_Quantity);
            timeCurrent = view.findViewById(R.id.tv_Date);
        }

    }

    //构造方法，获取需要传入的list
    public WorkerDataAdapter(List<BoardWorkerResponse> contentList) {
        mContents = contentList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_layout_worker_data, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BoardWorkerResponse boardWorkerResponse = mContents.get(position);
        holder.name.setText(boardWorkerResponse.getName());
        holder.count.setText(boardWorkerResponse.getCount());
        holder.timeCurrent.setText(boardWorkerResponse.getTimeCurrent());
    }

    @Override
    public int getItemCount() {
        return mContents.size();
    }
}
