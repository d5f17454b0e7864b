/*
 * Lets a user pick a day and a worker, asks the server for that worker's yield records on that
 * day, and shows how many were done, the rounded price total and a list with process names.
 * onCreate fills the worker picker from RFID_data.UsersMap. The two pickers store SelectDate and
 * SelectedWorker, which yield() checks before sending a GET through the shared Volley queue. On
 * success the callback resolves process names and calls fillData; on failure the status decides
 * between an update screen, the login screen or a toast.
 */
package com.selrelix.appsewing.PDA;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.UserResponse;
import com.selrelix.appsewing.Entity.Yields;
import com.selrelix.appsewing.IPC.UpgradeBasicData;
import com.selrelix.appsewing.IPC.YieldAdapter;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.RFID_data;
import com.selrelix.appsewing.Uitilitys.Utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewYieldM extends AppCompatActivity {
    private OptionsPickerView pvOptions;
    /**
     * Names for the worker picker, in the iteration order of RFID_data.UsersMap.values() at
     * onCreate; the picker callback relies on that same order to map an index back to a user.
     */
    private final List<String> workers = new ArrayList<>();
    /**
     * User id of the chosen worker; 0 means none was chosen and makes yield() refuse to query.
     */
    private int SelectedWorker = 0;
    /**
     * Date text from Utils.dealDateZone, sent as the time query parameter; null until a date is
     * picked.
     */
    private String SelectDate;
    private TextView tv_select_date,tv_select_worker,y_totalCount,y_totalPrice;
    private Button bt_query_yield;
    ListView yList;
    private ImageView im_title_fanhui_M;
    Yields[] _yields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_yield_m);

        Objects.requireNonNull(getSupportActionBar()).hide();

        for (UserResponse u : RFID_data.UsersMap.values()) {
            workers.add(u.getName());
        }

        initView();
    }

    private void initView(){
        bt_query_yield=findViewById(R.id.bt_query_yield);
        y_totalCount=findViewById(R.id.y_totalCount);
        y_totalPrice = findViewById(R.id.y_totalPrice);
        yList=findViewById(R.id.y_list);
        im_title_fanhui_M = findViewById(R.id.im_title_fanhui_M);
        im_title_fanhui_M.setOnClickListener(view -> finish());

        tv_select_date=findViewById(R.id.tv_select_date);
        tv_select_worker=findViewById(R.id.tv_select_worker);

        tv_select_date.setOnClickListener(view -> {
            // 时间选择器
            TimePickerView pvTime = new TimePickerBuilder(ViewYieldM.this, (date, v) -> {// 选中事件回调

                try {
                    // The chosen Date is converted through its toString text; if that fails the
                    // error is printed and SelectDate keeps its previous value.
                    String s = Utils.dealDateZone(date.toString());
                    tv_select_date.setText(s);
                    SelectDate = s;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }).setType(new boolean[]{true, true, true, false, false, false}).isDialog(true).build();

            // The container is stretched to full width with no side margins, and the window is
            // pinned to the bottom with a slide animation.
            Dialog mDialog = pvTime.getDialog();
            if (mDialog != null) {

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM);

                params.leftMargin = 0;
                params.rightMargin = 0;
                pvTime.getDialogContainerLayout().setLayoutParams(params);

                Window dialogWindow = mDialog.getWindow();
                if (dialogWindow != null) {
                    dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim); //修改动画样式
                    dialogWindow.setGravity(Gravity.BOTTOM);            //改成Bottom,底部显示
                }

            }

            pvTime.show();
        });
        tv_select_worker.setOnClickListener(view -> initOptionPicker());
        bt_query_yield.setOnClickListener(view -> yield());
    }

    private void initOptionPicker() {
        pvOptions = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            // The picker reports only an index, so the map is walked again counting positions;
            // choosing the third name matches at i == 2 and stores that user's id and name, and
            // the two orders agree while the map is unchanged in between.
            int i = 0;
            for (UserResponse u : RFID_data.UsersMap.values()) {
                if (i == options1) {
                    SelectedWorker = u.getUser();
                    tv_select_worker.setText(u.getName());
                }
                i++;
            }
        })
                .setTitleText("人员选择")
                .setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(Color.LTGRAY)//设置分割线的颜色
                .setSelectOptions(0, 1)//默认选中项
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.parseColor("#CDCDCD"))
                .setTitleColor(Color.BLACK)
                .setCancelColor(Color.BLUE)
                .setSubmitColor(Color.BLUE)
                .setTextColorCenter(Color.BLACK)
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels("", "", "")//设置选择的三级单位
                .setOutSideColor(0x00000000) //设置外部遮罩颜色
                .setOptionsSelectChangeListener((options1, option2, options3) -> {

                })
                .build();

        pvOptions.setPicker(workers);
        pvOptions.show();
    }

    private void yield(){
        // Without both a worker and a date, a toast is shown and no request is sent.
        if (SelectedWorker == 0 || SelectDate == null){
            Toast.makeText(getApplicationContext(),"选择错误！", Toast.LENGTH_LONG).show();
            return;
        }
        // For worker 7 and date text D the request goes to EndPoint + "/work/7/yield?time=" + D,
        // with the date appended as is.
        String url = Api.EndPoint+"/work/"+SelectedWorker+"/yield?time="+SelectDate;
        RequestQueue requestQueue = App.getRequestQueue();
        GsonRequest<Yields[]> request = new GsonRequest<>(url, Yields[].class, Request.Method.GET,null, yieldCallBack, errorListener);
        requestQueue.add(request);
    }

    private final Response.Listener<Yields[]> yieldCallBack=new Response.Listener<Yields[]>() {
        @Override
        public void onResponse(Yields[] response) {
            // A null body shows a toast and leaves the previous list on screen.
            if (response != null){

                String[] strs= new String[response.length];
                double totalPrice = 0;
                // The count is the number of records, and the price is the plain sum of
                // getPrice(), rounded later in fillData.
                int totalCount = response.length;
                for (Yields s : response)
                    totalPrice +=s.getPrice();

                // Each record's process id is looked up in Api.process; if several entries match,
                // the last wins, and with no match the name stays null.
                for (int m = 0; m < response.length; m++) {
                    for (int j = 0; j < Api.process.size(); j++)
                        if (response[m].process == Api.process.get(j).getId())
                            strs[m] = Api.process.get(j).getName();

                }

                _yields = response;
                fillData(strs,totalCount,totalPrice);
            }else {
                Toast.makeText(getApplicationContext(),"没有信息", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Decodes the error body with the charset from its headers, then branches on status: 426
     * carries a JSON body naming what to download, 401 sends the user to login, and any other
     * status shows the body as a toast.
     */
    private final Response.ErrorListener errorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                String body = new String( error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                if (error.networkResponse.statusCode == 426) {
                    JSONObject jsonObject = new JSONObject(body);
                    // For type "soft" the name field is the download address for Update; any other
                    // type joins Api.ResourcePath, "/" and the name, and passes the version to
                    // UpgradeBasicData.
                    if (jsonObject.get("type").toString().equals("soft")){
                        String _url = jsonObject.get("name").toString();

                        Intent intent = new Intent(ViewYieldM.this, Update.class);
                        intent.putExtra("Url", _url);
                        startActivity(intent);
                    }else{
                        String url = Api.ResourcePath + "/" + jsonObject.get("name").toString();
                        showDialog(url, jsonObject.getString("version"));
                    }
                } else if (error.networkResponse.statusCode == 401) {
                    // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back cannot
                    // return here after login.
                    Intent intent = new Intent(ViewYieldM.this, loginPDA.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getApplicationContext(), body, Toast.LENGTH_LONG).show();
                }

            } catch (UnsupportedEncodingException e) {
                Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
            }catch (Exception e){
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    };

    public void fillData(String[] strs,int totalCount,double totalPrice){
        // The sum is rounded half up to two decimals; for example 0.1 + 0.2 gives
        // 0.30000000000000004, which becomes 0.30 and prints as 0.3 once turned back into a
        // double.
        BigDecimal bd = new BigDecimal(totalPrice);
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        double     f1       = bd.doubleValue();
        y_totalCount.setText("总共完成工序"+totalCount+"个");
        y_totalPrice.setText("合计"+f1+"元");
        YieldAdapter adapter = new YieldAdapter(_yields,strs,ViewYieldM.this);
        yList.setAdapter(adapter);
        setListViewHeightBasedOnChildren(yList);
    }

    /**
     * Fixes a ListView's height to the sum of its rows plus dividers so every row is laid out at
     * once; nothing changes when there is no adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each row is created fresh and measured with unspecified specs (0, 0), so it reports its
        // natural height.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // 获取子项View
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 计算所有子项的高度和
            totalHeight+= listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider sits between each pair of rows: three 50 px rows with a 2 px divider give
        // 150 + 2 × 2 = 154 px.
        params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    public void showDialog(String url,String v) {
        Intent intent = new Intent(ViewYieldM.this, UpgradeBasicData.class);
        intent.putExtra("Url", url);
        intent.putExtra("Ver", v);
        startActivity(intent);
    }
}
