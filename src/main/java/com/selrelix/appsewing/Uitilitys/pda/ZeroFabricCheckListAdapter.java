/*
 * Lists ZeroFabric pieces with batch, valid width and height, shelf and id, and lets a tap hand
 * the chosen piece to the FabricOut screen. A tap is acted on only when some item in the static
 * Api.odds is selected and none in Api.rolls is. The shared direction field carries the tapped
 * piece's direction into the intent. zeroFabricOut instead posts a blanking request directly. Two
 * seconds after success, it moves to MaterialManage or BlankingListActivity depending on
 * MyConstance.wck.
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
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.ApiMaterialDetail;
import com.selrelix.appsewing.Entity.ZeroFabric;
import com.selrelix.appsewing.PDA.BlankingListActivity;
import com.selrelix.appsewing.PDA.FabricOut;
import com.selrelix.appsewing.PDA.MaterialManage;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.GsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ZeroFabricCheckListAdapter extends BaseAdapter {

    private ZeroFabric[] list = null;

    private Context context = null;
    private int workId;
    int stepWorkId;
     Activity activity;
    private boolean hasRoll;
    String direction;

    /**
     * workId becomes the StepMaterialId extra sent to FabricOut.
     */
    public ZeroFabricCheckListAdapter(ZeroFabric[] list, int stepWorkId, int workId, Activity activity, Context context) {
        this.list = list;
        this.context = context;
        this.workId = workId;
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
        final ViewHolderZeroFabric holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.zero_fabric, null);
            holder = new ViewHolderZeroFabric();
            holder.Batch = view.findViewById(R.id.tv_batch);
            holder.WidthValid = view.findViewById(R.id.tv_width);
            holder.HeightValid = view.findViewById(R.id.tv_height);
            holder.Shelf = view.findViewById(R.id.tv_shelf);
            holder.Code = view.findViewById(R.id.tv_code);
            view.setTag(holder);
        } else {
            holder = (ViewHolderZeroFabric) view.getTag();
        }
        holder.Batch.setText("" + list[i].getBatch());
        holder.WidthValid.setText("" + list[i].getWidthValid());
        holder.HeightValid.setText(" " + list[i].getHeightValid());
        holder.Shelf.setText(" " + list[i].getShelf());
        holder.Code.setText(list[i].getId() + "");
        // direction is a single field for the whole adapter. After a layout pass it holds the
        // direction of whichever row was bound last, not of the row the user taps.
        direction = list[i].getDirection();

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //if there were some roll fabrics existing, do not allow the operation.
                hasRoll = true;
                // hasRoll starts true, a selected odd clears it, and a selected roll sets it again
                // with a toast. Example: one selected odd and no selected roll gives false, so the
                // piece is opened. Empty odds leave it true, so the tap does nothing and shows no
                // toast.
                for (ApiMaterialDetail odd : Api.odds) {
                    if (odd.getSelected()) {
                        hasRoll = false;
                        break;
                    }
                }

                for (ApiMaterialDetail roll : Api.rolls) {
                    if (roll.getSelected()) {
                        hasRoll = true;
                        Toast.makeText(activity, "包含整料，无法出库！", Toast.LENGTH_LONG).show();
                        break;
                    }
                }
                if (hasRoll == false) {
                    // The field is reset here because it may still hold another row's direction
                    // from the last bind. FabricOut reads direction from the field, not from a
                    // parameter.
                    direction = list[i].getDirection();
                    FabricOut(list[i].getId(),list[i].getWidthValid(),list[i].getHeightValid());
                }
            }
        });
        return view;
    }

    private void FabricOut(int id,double width,double height) {
        Intent intent = new Intent(activity, FabricOut.class);
        intent.putExtra("id", id);
        intent.putExtra("Width",width);
        intent.putExtra("Height",height);
        intent.putExtra("StepWorkId",stepWorkId);
        intent.putExtra("StepMaterialId",workId);
        intent.putExtra("type","零布");
        intent.putExtra("direction",direction);
        activity.startActivity(intent);
        // Finishing removes this list, so going back from FabricOut does not return here.
        activity.finish();


    }




    private void zeroFabricOut(int id) {
        //start back end processing requests
        Map<String, Object> value = new HashMap<>();
        // Gson turns this map into a JSON object with these three keys. StepMaterialId comes from
        // the static MyConstance.PlanWorkId, not from workId.
        value.put("fabricType", "零布");
        value.put("FabricId", id);
        value.put("StepMaterialId", MyConstance.PlanWorkId);
        Gson gson = new Gson();
        String jsondata = gson.toJson(value);


        RequestQueue queue = App.getRequestQueue();
        String url = Api.EndPoint + "/material/blanking";
        GsonRequest<String> zero = new GsonRequest<String>(url, String.class, Request.Method.POST, jsondata, (String s) -> {

            Api.ShowSucDialog(context, "出库成功!");
             // The task runs 2000 ms later on the Timer's own background thread, not the UI
             // thread, which leaves the success dialog time to show. Each success creates a new
             // Timer.
             TimerTask timerTask = new TimerTask() {
                 @Override
                 public void run() {
                     // Example: a wck of 1 or less goes to MaterialManage; a wck of 2 or more goes
                     // to BlankingListActivity with the same StepWorkId.
                     if (MyConstance.wck <=1) {
                         Intent intent = new Intent(activity, MaterialManage.class);
                         activity.startActivity(intent);
                         activity.finish();
                     }else{
                         Intent intent = new Intent(activity, BlankingListActivity.class);
                         intent.putExtra("StepWorkId",stepWorkId);
                         activity.startActivity(intent);
                         activity.finish();
                     }
                 }
             };
             new Timer().schedule(timerTask,2000);
        }, volleyError -> {

            try {
                // The body is decoded with the charset named in the response headers. If decoding
                // throws, only the stack trace is printed and no toast appears.
                String responseBody = new String(volleyError.networkResponse.data, HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));

                //错误提示
                Toast.makeText(activity, responseBody, Toast.LENGTH_LONG).show();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        });
        queue.add(zero);

    }








}
