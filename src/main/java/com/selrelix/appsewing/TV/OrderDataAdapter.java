/*
 * Binds a list of BoardOrders to RecyclerView rows. onCreateViewHolder inflates
 * item_layout_order_data and looks up the five TextViews once per row view in ViewHolder.
 * onBindViewHolder copies one order's fields into them and colors the state text. The adapter
 * reads the caller's list directly, so its size and contents at bind time decide what is shown.
 */
package com.selrelix.appsewing.TV;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrelix.appsewing.Entity.BoardOrders;
import com.selrelix.appsewing.R;

import java.util.List;

public class OrderDataAdapter extends RecyclerView.Adapter<OrderDataAdapter.ViewHolder>{
    /**
     * The constructor stores the caller's list reference without copying it, so changes the caller
     * makes appear only after the RecyclerView is told to rebind.
     */
    List<BoardOrders> mBoardOrdersList;

    //仅供更改（增加）列表项的一些数据使用
    static class ViewHolder extends RecyclerView.ViewHolder{

        //每行数据的字段
        TextView customer,sendDate,part,process,state;

        public ViewHolder(View view){
            super(view);
            customer = view.findViewById(R.id.tv_customer);
            sendDate = view.findViewById(R.id.tv_sendDate);
            part = view.findViewById(R.id.tv_part);
            process =view.findViewById(R.id.tv_process);
            state =view.findViewById(R.id.tv_state);

        }

    }

    //构造方法，获取需要传入的list
    public OrderDataAdapter(List<BoardOrders> orderList){
        mBoardOrdersList = orderList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_layout_order_data,parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){
        BoardOrders boardOrders = mBoardOrdersList.get(position);
        holder.customer.setText(boardOrders.getCustomer());
        holder.part.setText(boardOrders.getPart());
        holder.process.setText(boardOrders.getProcess());
        holder.sendDate.setText(boardOrders.getSendDate());
        holder.state.setText(boardOrders.getState());
        // Only a state exactly equal to this literal gets the first color; any other text,
        // including null, gets the second. The color is set on every bind because a recycled row
        // would otherwise keep the color of the order it showed before.
        if("正常单".equals(boardOrders.getState())){
            holder.state.setTextColor(Color.parseColor("#05C681"));
        }else holder.state.setTextColor(Color.parseColor("#CC521C"));
    }

    @Override
    public int getItemCount(){
        return mBoardOrdersList.size();
    }


}
