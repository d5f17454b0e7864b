/*
 * Binds an array of WorkOrder material lines to a list, showing each line's name, quantity in
 * metres and type, and turns a tap into the next step of issuing material. Lines whose stock type
 * is "精细" open FabricListActivity with the line's details in the Intent and copied into the static
 * odd_addSupporter fields; fabric lines also pass the sku and publish their rolls and odds through
 * Api. Any other line is booked out in full by a PUT through the app's shared Volley queue, and
 * BlankingListActivity is reopened for the same step. Every tap finishes the current activity.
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.WorkOrder;
import com.selrelix.appsewing.Entity.odd_addSupporter;
import com.selrelix.appsewing.PDA.BlankingListActivity;
import com.selrelix.appsewing.PDA.FabricListActivity;
import com.selrelix.appsewing.PDA.Update;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.GsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BlankingListAdapter extends BaseAdapter {

    private WorkOrder[] list;
    private Context context;
    private int stepWorkId;
    Activity activity;
    private Double quantity = 0.0;
    private int StepMaterialId;
    List<Integer> Details=new ArrayList<>();

    private int RollId;//此为要出库的roll卷id
    private int sku;//出库用的SKU

    private boolean use_up = false;
    public BlankingListAdapter(int rollId, String data, WorkOrder[] objects, int workId, Activity activity,Context context,int sku) {
        super();
        // The array is kept as given, not copied, so changes to it show on the next bind.
        list = objects;
        this.context = context;
        this.stepWorkId = workId;
        this.activity = activity;
        RollId=rollId;
        this.sku=sku;
    }

    @Override
    public int getCount() {
        // The row count is the array length, so a null array throws here.
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int i) {
        // Row ids are the WorkOrder ids, not positions.
        return list[i].getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // View-holder reuse: a new row is inflated and its three TextViews cached in the tag, and
        // a recycled row reuses the cached views.
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the root layout parameters from item_layout are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_layout, null);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.tv_Name);
            holder.quantity = convertView.findViewById(R.id.tv_Quantity);
            holder.type = convertView.findViewById(R.id.tv_Type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(String.valueOf(list[position].getName()));
        // Quantity is shown with the 米 suffix appended.
        holder.quantity.setText(list[position].getQuantity() + "米");
        holder.type.setText(list[position].getType());
        // A fresh listener is set on every bind so a recycled row acts on its current position.
        convertView.setOnClickListener(new View.OnClickListener() {      //物料列表的点击事件
            @Override
            public void onClick(View view) {
                // A null stock type or type throws NullPointerException on tap.
                if (list[position].getStockType().equals("精细")) {
                    // The fabric and non-fabric branches differ only in the sku extra and in
                    // setting Api.rolls and Api.odds; the non-fabric branch leaves those two
                    // fields as an earlier tap set them.
                    if (list[position].getType().equals("面料")) {

                        Intent intent = new Intent(activity, FabricListActivity.class);
                        intent.putExtra("id", list[position].getId());
                        intent.putExtra("Name", list[position].getName());
                        intent.putExtra("quantity", list[position].getQuantity());
                        intent.putExtra("StepWorkId", stepWorkId);
                        intent.putExtra("type", list[position].getType());
                        // Only this fabric branch passes the tapped item's sku in the Intent.
                        intent.putExtra("sku", list[position].getSku());

                        // These static fields are overwritten on every tap and carry the chosen
                        // line to later screens.
                        odd_addSupporter.id = list[position].getId();
                        odd_addSupporter.name = list[position].getName();
                        odd_addSupporter.quantity = list[position].getQuantity();
                        odd_addSupporter.stepWorkId = stepWorkId;
                        odd_addSupporter.sku=list[position].getSku();
                        odd_addSupporter.type = list[position].getType();

                        //将需要出库的rolls和odds保存到全局位置，方便跳转到不同Activity之后也能得到这些信息
                        Api.rolls=list[position].getRolls();
                        Api.odds=list[position].getOdds();

                        activity.startActivity(intent);//用完记得finish，防止堆栈积压
                        activity.finish();
                    } else {

                        Intent intent = new Intent(activity, FabricListActivity.class);
                        intent.putExtra("id", list[position].getId());
                        intent.putExtra("Name", list[position].getName());
                        intent.putExtra("quantity", list[position].getQuantity());
                        intent.putExtra("StepWorkId", stepWorkId);
                        intent.putExtra("type", list[position].getType());

                        odd_addSupporter.id = list[position].getId();
                        odd_addSupporter.name = list[position].getName();
                        odd_addSupporter.quantity = list[position].getQuantity();
                        odd_addSupporter.stepWorkId = stepWorkId;
                        odd_addSupporter.sku=list[position].getSku();
                        odd_addSupporter.type = list[position].getType();
                        activity.startActivity(intent);
                        activity.finish();
                    }
                } else {
                    // simpleOut only queues the request, so BlankingListActivity opens and this
                    // activity finishes before the reply arrives; the success or error toast shows
                    // later.
                    simpleOut(position);
                    // Only StepWorkId is passed to the reopened list.
                    Intent intent = new Intent(activity, BlankingListActivity.class);
                    intent.putExtra("StepWorkId", stepWorkId);
                    activity.startActivity(intent);
                    activity.finish();
                }

            }
        });
        return convertView;
    }

    private void fabricOut(int position) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("StepMaterialId", StepMaterialId);
        map.put("Details", Details);
        map.put("RollId", RollId);
        map.put("Length", quantity);
        map.put("Use_up", use_up);

        String jsonObj = new Gson().toJson(map);
        RequestQueue requestQueue = App.getRequestQueue();
        GsonRequest<String> gsonRequest = new GsonRequest<String>(Api.EndPoint + "/material/roll/out/" + RollId + "/" + list[position].getId(), String.class,
                Request.Method.PUT, jsonObj, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Toast.makeText(activity, "出库成功！", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // 无网络或超时时没有响应内容
                if (volleyError.networkResponse == null) {
                    Toast.makeText(activity, "未知错误！", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    String result = new String(volleyError.networkResponse.data, HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));
                    if (volleyError.networkResponse.statusCode == 426) {
                        String Url = new JSONObject(result).get("name").toString();
                        Intent intent = new Intent(activity, Update.class);
                        intent.putExtra("Url", Url);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        if (volleyError.networkResponse.statusCode == 400){
                            Toast.makeText(activity, "库存为0，请检查是否为重复扫码", Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    Toast.makeText(activity, "未知错误！", Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    Toast.makeText(activity, "解析失败！", Toast.LENGTH_LONG).show();
                }

            }
        });
        requestQueue.add(gsonRequest);
    }

    private void simpleOut(int position) {
        RequestQueue requestQueue = App.getRequestQueue();
        // This PUT has no body. The item id goes in the path and its full listed quantity in the
        // query string, so the whole quantity is booked out in one call.
        GsonRequest<String> gsonRequest = new GsonRequest<String>(Api.EndPoint + "/material/quantity/out/" + list[position].getId()+"?quantity="+list[position].getQuantity(), String.class,
                Request.Method.PUT, null, response -> {
            // The response body is not read; success only shows a toast.
            Toast.makeText(activity, "出库成功！", Toast.LENGTH_SHORT).show();
        }, error -> {
            // 无网络或超时时没有响应内容
            if (error.networkResponse == null) {
                // With no response at all, a generic message is shown and the parsing below is
                // skipped.
                Toast.makeText(activity, "未知错误！", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // The error body is decoded with the charset named in the response headers.
                String result = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                // Status 426 carries a JSON body whose "name" field is passed to Update as its
                // URL; a body that is not JSON or lacks "name" lands in the JSONException handler.
                if (error.networkResponse.statusCode == 426) {
                    String Url = new JSONObject(result).get("name").toString();
                    Intent intent = new Intent(activity, Update.class);
                    intent.putExtra("Url", Url);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    // Status 400 gets a fixed message about zero stock or a repeated scan; any
                    // other status shows the raw body.
                    if (error.networkResponse.statusCode == 400) {
                        Toast.makeText(activity, "库存为0，请检查是否为重复扫码", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // An unsupported charset name in the headers ends here.
                Toast.makeText(activity, "未知错误！", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                Toast.makeText(activity, "解析失败！", Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(gsonRequest);
    }


}
