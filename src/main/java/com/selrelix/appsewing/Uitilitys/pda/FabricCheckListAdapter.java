/*
 * Binds an array of Fabric rows into a list that shows batch, length, shelf and id, and turns a
 * tap on a row into a hand-off to the FabricOut screen. getView fills a cached holder, passes each
 * bound id to the static odd_addSupporter.container, and attaches a click listener. That listener
 * calls FabricOut with the row's id and length. FabricOut packs the step, material and sku values
 * given to the constructor into an intent, then finishes the current activity.
 */
package com.selrelix.appsewing.Uitilitys.pda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrelix.appsewing.Entity.Fabric;
import com.selrelix.appsewing.Entity.odd_addSupporter;
import com.selrelix.appsewing.PDA.FabricOut;
import com.selrelix.appsewing.R;

import org.json.JSONObject;

public class FabricCheckListAdapter extends BaseAdapter {

    private Fabric[] list = null;

    private Context context = null;
    private int stepWorkId;
    private int workId;
    private String type;
    private int sku;
    JSONObject jsonObject = new JSONObject();

    Activity activity;

    final OptionMaterialDialog mMaterialDialog;

    private boolean hasOdd;

    /**
     * workId is sent on as the StepMaterialId extra. sku is sent only for the type matched in
     * FabricOut.
     */
    public FabricCheckListAdapter(Fabric[] list, int stepWorkId, int workId, Activity activity, Context context, double length, String type, int sku) {
        this.list = list;
        this.context = context;
        this.stepWorkId = stepWorkId;
        this.activity = activity;
        this.workId = workId;
        this.type = type;
        this.sku = sku;
        this.mMaterialDialog = new OptionMaterialDialog(activity);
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
        ViewHolderFabric holder;
        // A null view means there is no row to recycle, so the layout is inflated once and its
        // four text views are cached in the tag. Recycled rows skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_fabric_item, null);
            holder = new ViewHolderFabric();
            holder.batch = view.findViewById(R.id.tv_batch);
            holder.length = view.findViewById(R.id.tv_length);
            holder.shelf = view.findViewById(R.id.tv_shelf);
            holder.Code = view.findViewById(R.id.tv_code);
            view.setTag(holder);
        } else {
            holder = (ViewHolderFabric) view.getTag();
        }
        holder.batch.setText(list[i].getBatch() + "");
        holder.length.setText(list[i].getLength() + "");
        holder.shelf.setText(list[i].getShelf() + "");
        holder.Code.setText(list[i].getId() + "");
        // This runs on every bind, not only on first inflation, so an id is passed again each time
        // its row is redrawn while scrolling.
        odd_addSupporter.container.add(list[i].getId());
        // The listener is replaced on each bind, so a recycled view always opens the item it
        // currently shows.
        view.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                if (!hasOdd) {
                    FabricOut(list[i].getId(),list[i].getLength());
                }
            }
        });
        return view;
    }



    private void FabricOut(int id,double length){
        Intent intent = new Intent(activity, FabricOut.class);
        intent.putExtra("id",id);
        intent.putExtra("StepWorkId",stepWorkId);
        intent.putExtra("StepMaterialId",workId);
        intent.putExtra("RollLength",length);

        // When type equals this literal, the intent gets one type label plus the sku. Any other
        // value gets the other label and no sku extra. type must not be null, or equals throws.
        if(type.equals("面料")){
            intent.putExtra("type","整料");
            intent.putExtra("sku",sku);
        }else{
            intent.putExtra("type","辅料");
        }
        activity.startActivity(intent);
        // Finishing here removes the list from the back stack, so going back from FabricOut skips
        // it.
        activity.finish();

    }


    class ViewHolderFabric {
        public TextView batch;
        public TextView length;
        public TextView shelf;
        public TextView Code;
    }


}
