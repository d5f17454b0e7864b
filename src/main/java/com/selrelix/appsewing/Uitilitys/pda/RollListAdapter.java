/*
 * Lists the work orders of one roll with name, quantity and type, and sends a roll-out request
 * when a row is tapped. The constructor takes the order array and the roll id from a Rolls object.
 * getView binds rows and routes clicks to simpleOut with the row index. simpleOut builds a PUT URL
 * from the roll id, the order id and its type, then queues it on the app-wide Volley queue. On
 * success it finishes the activity; on error it reports the error, opening the Update screen on
 * status 426.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.Rolls;
import com.selrelix.appsewing.Entity.WorkOrder;
import com.selrelix.appsewing.PDA.Update;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.GsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RollListAdapter extends BaseAdapter {
    private WorkOrder[] list = null;
    private Context context = null;
    private int stepWorkId;
    Activity activity;
    private int RollId;

    /**
     * rolls must be non-null; only its order array and its roll id are kept.
     */
    public RollListAdapter(Rolls rolls, int stepWorkId, Activity activity, Context context) {
        this.list = rolls.getWorkOrders();
        this.context = context;
        this.stepWorkId = stepWorkId;
        this.activity = activity;
        this.RollId = rolls.getRollId();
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
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_layout, null);
            holder = new ViewHolder();
            holder.name = view.findViewById(R.id.tv_Name);
            holder.quantity = view.findViewById(R.id.tv_Quantity);
            holder.type = view.findViewById(R.id.tv_Type);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.name.setText(list[i].getName() + "");
        holder.quantity.setText(list[i].getQuantity() + "米");
        holder.type.setText(list[i].getType());


        // Any exception thrown by simpleOut is caught and printed here instead of reaching the
        // click dispatcher.
        view.setOnClickListener(view1 -> {
            try {
                simpleOut(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return view;
    }

    private void simpleOut(int index) {
        RequestQueue queue = App.getRequestQueue();
        String Url = Api.EndPoint + "/material/roll/out/" + RollId + "/" + list[index].getId() + "?type=" + list[index].getType();

        try {
            // The whole URL is encoded, then the four separators are restored, so only other
            // characters stay escaped. For example, "...?type=A B" becomes
            // "http%3A%2F%2F...%3Ftype%3DA+B" and then "...?type=A+B". Non-ASCII type text becomes
            // UTF-8 percent escapes.
            String encodedUrl = URLEncoder.encode(Url, "UTF-8").replace("%3A", ":").replace("%2F", "/")
                    .replace("%3F", "?").replace("%3D", "=");
            // The request body is an empty string; all the data travels in the URL path and query.
            GsonRequest<String> request = new GsonRequest<String>(encodedUrl, String.class, Request.Method.PUT, "", (String s) -> {
                Toast.makeText(activity, "出库成功！", Toast.LENGTH_SHORT).show();
                activity.finish();

            }, (VolleyError volleyError) -> {

                // A null networkResponse means no HTTP response arrived at all, such as on a
                // timeout or with no connection, so there is no body or status to read.
                if (volleyError.networkResponse == null) {
                    Toast.makeText(activity, "未知错误！", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    String responseBody = new String(volleyError.networkResponse.data, HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));
                    int statusCode = volleyError.networkResponse.statusCode;

                    // 426: an update is required, the body names the download
                    if (statusCode == 426) {
                        JSONObject dataJson = new JSONObject(responseBody);
                        // A body that is not JSON, or that has no name key, throws JSONException
                        // and ends in the parse-failure toast below.
                        String UrlName = dataJson.get("name").toString();
                        Intent intent = new Intent(activity, Update.class);
                        intent.putExtra("Url", UrlName);
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(activity, responseBody, Toast.LENGTH_LONG).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    Toast.makeText(activity, "未知错误！", Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    Toast.makeText(activity, "解析失败！", Toast.LENGTH_LONG).show();

                }
            });
            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
