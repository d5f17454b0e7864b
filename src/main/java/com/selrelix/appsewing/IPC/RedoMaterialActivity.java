/*
 * Lets the user pick which materials of a work order to redo and sends the choice to the server.
 * onCreate copies each material of Api.apiWorkRedo into the static units list, which the adapter
 * shows row by row. Each row's buttons store the choice on its unit in the select, allSelect,
 * rollNumTemp and oddNumTemp fields. On confirm, initData turns those counts into quantities and
 * stock flags, and PutWork sends the selected units as a Gson-serialized ApiWorkRedo in a PUT. The
 * screen then closes without waiting for the reply, and onDestroy empties units.
 */
package com.selrelix.appsewing.IPC;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.ApiWorkRedo;
import com.selrelix.appsewing.Entity.RedoApi;
import com.selrelix.appsewing.Entity.RedoMaterial;
import com.selrelix.appsewing.ICodeSplit.NumberFormatter;
import com.selrelix.appsewing.PDA.Update;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.Utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class RedoMaterialActivity extends AppCompatActivity {
    ListView listView;
    Button confirm;
    TextView back;

    /**
     * Static, so it outlives any one screen: onCreate only appends to it and onDestroy clears it,
     * which keeps rows from piling up across openings. The adapter holds this same list, so what
     * the row buttons and initData change is what confirm later filters.
     */
    public static List<RedoMaterial> units = new ArrayList<RedoMaterial>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView because requestWindowFeature throws once
        // content has been added to the window.
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redo_material);
        Objects.requireNonNull(getSupportActionBar()).hide();


        // Copies each material field by field into a new RedoMaterial, so row edits and initData
        // change the copies and not the entries of Api.apiWorkRedo. This reads Api.apiWorkRedo and
        // fails if it is null when the screen is created.
        for (int i = 0; i < Api.apiWorkRedo.getMaterials().size(); i++) {
            RedoMaterial re = new RedoMaterial();
            re.setId(Api.apiWorkRedo.getMaterials().get(i).getId());
            re.setType(Api.apiWorkRedo.getMaterials().get(i).getType());
            re.setSku(Api.apiWorkRedo.getMaterials().get(i).getSku());
            re.setQuantity(Api.apiWorkRedo.getMaterials().get(i).getQuantity());
            re.setRollQuantity(Api.apiWorkRedo.getMaterials().get(i).getRollQuantity());
            re.setRollNum(Api.apiWorkRedo.getMaterials().get(i).getRollNum());
            re.setOddQuantity(Api.apiWorkRedo.getMaterials().get(i).getOddQuantity());
            re.setOddHeight(Api.apiWorkRedo.getMaterials().get(i).getOddHeight());
            re.setOddNum(Api.apiWorkRedo.getMaterials().get(i).getOddNum());
            units.add(re);
        }
        back = findViewById(R.id.redoMaterialBack);
        listView=findViewById(R.id.redoMaterialList);
        confirm=findViewById(R.id.redoMaterialConfirm);

        confirm.setOnClickListener(view -> {
            // Must run before the filter: it turns the roll or odd counts picked in the rows into
            // rollNum, oddNum and quantity on the same units that are then serialized.
            initData();
            Gson gson=new Gson();
            ApiWorkRedo a =new ApiWorkRedo();

            List<RedoMaterial> list =
                    units.stream().filter(RedoMaterial::isSelect).collect(Collectors.toList());
            // With nothing selected, no request is sent and the screen stays open.
            if(list.size()==0)
            {
                Utils.showTip(getApplicationContext(),"未选中任何工序！");
                return;
            }
            a.setMaterials(list);
            PutWork(gson.toJson(a));
            // Closes right after queuing the request, so the reply is handled after this screen is
            // gone; the callbacks show their tips through the application context.
            finish();
        });

        back.setOnClickListener(new backOnClick());

        fillData();
        secondHide();
    }
    /**
     * For each unit, first looks up isStock in Api.FabricList. The loop does not stop at a match,
     * so the last entry whose id equals the sku decides, and a sku with no match gets false. A
     * roll count is checked before an odd count, though the row buttons let only one of them be
     * nonzero. A unit with neither, as after the 全部 button, keeps its copied quantities and only
     * gets the stock flag.
     */
    private void initData()
    {

        for(int i=0;i<units.size();i++) {
            boolean isStock = false;
            for (int j = 0; j < Api.FabricList.size(); j++) {
                if (units.get(i).getSku() == Api.FabricList.get(j).getId()) {
                    isStock = Api.FabricList.get(j).isStock();
                }
            }
            if (units.get(i).getRollNumTemp()>0) {
                // Example: rollQuantity 1.5 and rollNumTemp 2 pass 3.0 to
                // NumberFormatter.ChineseRound with a scale of 2. The odd fields are zeroed, so
                // only the whole-roll part is sent.
                BigDecimal quantity = NumberFormatter.ChineseRound(units.get(i).getRollQuantity() * units.get(i).getRollNumTemp(),2);
                units.get(i).setRollNum(units.get(i).getRollNumTemp());
                units.get(i).setQuantity(quantity);
                units.get(i).setOddNum(0);
                units.get(i).setOddHeight(0);
                units.get(i).setOddQuantity(0);
                units.get(i).setStock(isStock);

            }
            else if (units.get(i).getOddNumTemp()>0)
            {
                // Example: oddHeight 2 and oddNumTemp 3 give 6 / 2.8 = 2.14, which Math.ceil
                // raises to 3; with oddQuantity 5 the quantity is 15. Unlike the roll branch,
                // oddHeight and oddQuantity are kept, and only rollNum and rollQuantity are
                // zeroed.
                double height = units.get(i).getOddHeight()*units.get(i).getOddNumTemp() / 2.8;
                BigDecimal quantity = BigDecimal.valueOf(Math.ceil(height) *
                        units.get(i).getOddQuantity());
                units.get(i).setRollNum(0);
                units.get(i).setRollQuantity(0);
                units.get(i).setQuantity(quantity);
                units.get(i).setOddNum(units.get(i).getOddNumTemp());
                units.get(i).setStock(isStock);

            }
            else
                units.get(i).setStock(isStock);
        }
    }
    /**
     * Back button: closes the screen without sending anything.
     */
    private class backOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }
    public void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void secondHide() {
        View decorView = getWindow().getDecorView();
        // Adds the hide-navigation, fullscreen and immersive flags to the flags the decor view
        // already has, so earlier settings are kept.
        int option = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;

        decorView.setSystemUiVisibility(option);
        Utils.collapse(this, true);
    }
    public void fillData() {
        RedoMaterialAdapter adapter = new RedoMaterialAdapter(RedoMaterialActivity.this, R.layout.redo_material_layout, units);
        listView.setAdapter(adapter);
    }
    /**
     * Binds each RedoMaterial to a row of redo_material_layout and wires the row's three buttons
     * to edit that unit's selection state directly.
     */
    private static class RedoMaterialAdapter extends ArrayAdapter<RedoMaterial> {
        private final int resourceId;
        /**
         * One field shared by every getView call and overwritten on each call; the click handlers
         * use the local copy taken further down instead.
         */
        ViewHolder item = null;

        public RedoMaterialAdapter(Context context, int resource, List<RedoMaterial> objects) {
            super(context, resource, objects);
            resourceId = resource;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RedoMaterial unit = getItem(position); // 获取当前项的实体类实例
            View view;
//                getView()中为了让ListView运行更加流畅，会尽量地对之前已经加载好的布局进行重用
            if (convertView == null) {
                view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
                item = new ViewHolder();
                item.btnAll = view.findViewById(R.id.redoMaterialBtnAll);
                item.btnRoll=view.findViewById(R.id.redoMaterialBtnRoll);
                item.btnOdd=view.findViewById(R.id.redoMaterialBtnOdd);
                item.redoMeName = view.findViewById(R.id.redoMaterialName);
                item.redoMeType=view.findViewById(R.id.redoMaterialType);
                item.redoMeQuantity=view.findViewById(R.id.redoMaterialQuantity);
                item.redoMeRollQuantity =view.findViewById(R.id.redoMaterialRollQuantity);
                item.redoMeRollNum =view.findViewById(R.id.redoMaterialRollNum);
                item.redoMeOddQuantity =view.findViewById(R.id.redoMaterialOddQuantity);
                item.redoMeOddHeight=view.findViewById(R.id.redoMaterialOddHeight);
                item.redoMeOddNum=view.findViewById(R.id.redoMaterialOddNum);
                view.setTag(item); // 将ViewHolder存储在View中，Tag可以是任何类型
            } else {
                view = convertView;
                item = (ViewHolder) view.getTag();
            }


            // Finds the display name by matching the sku against the ids in Api.skuList; if
            // nothing matches, the name view is not set in this call.
            for(int j=0;j<Api.skuList.size();j++)
            {
                if(unit.getSku()==Api.skuList.get(j).getId())
                {
                    item.redoMeName.setText(Api.skuList.get(j).getName());
                    break;
                }
            }
            item.redoMeType.setText(unit.getType());
            item.redoMeQuantity.setText(String.valueOf(unit.getQuantity()));
            item.redoMeRollQuantity.setText(String.valueOf(unit.getRollQuantity()));
            item.redoMeRollNum.setText(String.valueOf(unit.getRollNum()));
            item.redoMeOddQuantity.setText(String.valueOf(unit.getOddQuantity()));
            item.redoMeOddHeight.setText(String.valueOf(unit.getOddHeight()));
            item.redoMeOddNum.setText(String.valueOf(unit.getOddNum()));
            // Only rows of type 面料 offer whole-roll and odd-piece choices. INVISIBLE, unlike GONE,
            // keeps the hidden buttons' space, so every row has the same layout.
            if(!unit.getType().equals("面料")) {
                item.btnOdd.setVisibility(View.INVISIBLE);
                item.btnRoll.setVisibility(View.INVISIBLE);
            }
            else
            {
                item.btnOdd.setVisibility(View.VISIBLE);
                item.btnRoll.setVisibility(View.VISIBLE);
            }

            // The lambdas below capture this local, so each row's handlers keep pointing at that
            // row's views even after item is reassigned for another row.
            ViewHolder holder=item;
            // The choice restarts whenever the row is bound again, for example after scrolling
            // back to it, and a recycled row's buttons lose another row's choice.
            unit.setRollNumTemp(0);
            unit.setOddNumTemp(0);
            unit.setSelect(false);
            unit.setAllSelect(false);
            item.btnAll.setTextColor(Color.parseColor("#000000"));
            item.btnAll.setText("全部");
            item.btnRoll.setTextColor(Color.parseColor("#000000"));
            item.btnRoll.setText("整料");
            item.btnOdd.setTextColor(Color.parseColor("#000000"));
            item.btnOdd.setText("零料");
            // A unit with no rolls, or no odd pieces, cannot pick that kind, so its rollNumTemp or
            // oddNumTemp stays 0.
            item.btnRoll.setEnabled(unit.getRollNum()!=0);
            item.btnOdd.setEnabled(unit.getOddNum()!=0);

            // 全部 toggles selection of the whole unit. It clears any roll or odd count, so initData
            // leaves that unit's copied quantities as they are.
            item.btnAll.setOnClickListener( view1 -> {
                if(!unit.isAllSelect())
                {
                    unit.setSelect(true);
                    holder.btnRoll.setTextColor(Color.parseColor("#000000"));
                    unit.setRollNumTemp(0);
                    holder.btnRoll.setText("整料");
                    holder.btnOdd.setTextColor(Color.parseColor("#000000"));
                    unit.setOddNumTemp(0);
                    holder.btnOdd.setText("零料");

                    holder.btnAll.setTextColor(Color.parseColor("#ff0000"));
                    holder.btnAll.setText("全部√");
                    unit.setAllSelect(true);
                }
                else
                {
                    unit.setSelect(false);
                    unit.setAllSelect(false);
                    holder.btnAll.setTextColor(Color.parseColor("#000000"));
                    holder.btnAll.setText("全部");
                }

            });

            // Each click adds one roll, up to rollNum; a click at the limit clears the count and
            // deselects the unit. Example with rollNum 2: clicks give 1, then 2, then back to 0.
            // Counting rolls clears 全部 and any odd count, so only one kind is set per unit.
            item.btnRoll.setOnClickListener( view1 -> {
                if(unit.getRollNumTemp()<unit.getRollNum())
                {
                    holder.btnRoll.setTextColor(Color.parseColor("#ff0000"));
                    unit.setSelect(true);
                    unit.setRollNumTemp(unit.getRollNumTemp()+1);
                    holder.btnRoll.setText("整料"+unit.getRollNumTemp() +"副");
                    holder.btnAll.setTextColor(Color.parseColor("#000000"));
                    unit.setAllSelect(false);
                    holder.btnAll.setText("全部");
                    holder.btnOdd.setTextColor(Color.parseColor("#000000"));
                    unit.setOddNumTemp(0);
                    holder.btnOdd.setText("零料");
                }
                else
                {
                    unit.setSelect(false);
                    holder.btnRoll.setTextColor(Color.parseColor("#000000"));
                    unit.setRollNumTemp(0);
                    holder.btnRoll.setText("整料");
                }
            });
            // Works like the roll button but for odd pieces, bounded by oddNum. When it counts up
            // it clears the roll count and 全部.
            item.btnOdd.setOnClickListener( view1 -> {
                if(unit.getOddNumTemp()<unit.getOddNum())
                {
                    holder.btnOdd.setTextColor(Color.parseColor("#ff0000"));
                    unit.setSelect(true);
                    unit.setOddNumTemp(unit.getOddNumTemp()+1);
                    holder.btnOdd.setText("零料"+unit.getOddNumTemp() +"副");
                    holder.btnAll.setTextColor(Color.parseColor("#000000"));
                    unit.setAllSelect(false);
                    holder.btnAll.setText("全部");
                    holder.btnRoll.setTextColor(Color.parseColor("#000000"));
                    unit.setRollNumTemp(0);
                    holder.btnRoll.setText("整料");
                }
                else
                {
                    unit.setSelect(false);
                    holder.btnOdd.setTextColor(Color.parseColor("#000000"));
                    unit.setOddNumTemp(0);
                    holder.btnOdd.setText("零料");
                }
            });

            return view;
        }
        /**
         * Holds a row's views so that a reused row skips the findViewById lookups; it is kept in
         * the row's tag.
         */
        private static class ViewHolder {
            public Button btnAll;
            public Button btnRoll;
            public Button btnOdd;
            public TextView redoMeName;
            public TextView redoMeType;
            public TextView redoMeQuantity;
            public TextView redoMeRollQuantity;
            public TextView redoMeRollNum;
            public TextView redoMeOddQuantity;
            public TextView redoMeOddHeight;
            public TextView redoMeOddNum;
        }
    }

    private void PutWork(String js) { //提交返工面料
        // The order id is read from Api.workResponse, so that must be set by the time confirm is
        // pressed.
        String url = Api.EndPoint + "/work" + "/" + Api.workResponse.getOrder().getId() + "/" + "redo"; //生成服务器URL
        RequestQueue requestQueue = App.getRequestQueue();
        GsonRequest<RedoApi> gsonRequest = new GsonRequest<RedoApi>(url, RedoApi.class,
                Request.Method.PUT, js, response -> {
            Utils.showTip(getApplicationContext(), "操作成功！");
        }, error -> {
            try {
                // Any other exception in this block, including one thrown when networkResponse is
                // null, lands in the last catch, which shows the exception's message.
                String jsonString =
                        new String(
                                error.networkResponse.data,
                                HttpHeaderParser.parseCharset(error.networkResponse.headers));
                // On 426 the body is parsed as JSON with type, name and version. Type soft opens
                // Update with name as the Url extra; any other type goes to showDialog with name
                // joined to Api.ResourcePath. For other statuses besides 401, the raw body is
                // shown as a tip.
                if (error.networkResponse.statusCode == 426) {

                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (jsonObject.get("type").toString().equals("soft")) {
                        String url1 = jsonObject.get("name").toString();
                        Intent mainIntent = new Intent(this, Update.class);
                        mainIntent.putExtra("Url", url1);
                        this.startActivity(mainIntent);
                    } else
                        showDialog(
                                Api.ResourcePath + "/" + jsonObject.get("name").toString(),
                                jsonObject.getString("version"));
                } else if (error.networkResponse.statusCode == 401) {
                    // NEW_TASK together with CLEAR_TASK removes the task's existing activities, so
                    // back cannot return here from the login screen.
                    this.startActivity(
                            new Intent(this, Login_tablet.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    Toast.makeText(
                            this.getApplicationContext(),
                            "获取信息失败！请重新登录",
                            Toast.LENGTH_LONG)
                            .show();
                } else Utils.showTip(getApplicationContext(), jsonString);
            } catch (final UnsupportedEncodingException e) {
                Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(gsonRequest);
    }
    /**
     * Starts UpgradeBasicData with the file path and version as the Url and Ver extras; no dialog
     * is built here.
     */
    public void showDialog(String url, String ver) {
        Intent intent = new Intent(this, UpgradeBasicData.class);
        intent.putExtra("Url", url);
        intent.putExtra("Ver", ver);
        startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both redo screens null this when they close, so it must be set again before either one
        // is opened. A screen made again, as on a rotation, keeps it.
        if (isFinishing()) Api.apiWorkRedo=null;
        // Clears on every destroy, finishing or not, so a re-created screen refills from
        // Api.apiWorkRedo instead of adding duplicates.
        units.clear();
    }
}
