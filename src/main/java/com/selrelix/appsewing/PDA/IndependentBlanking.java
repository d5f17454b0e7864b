/*
 * Records an outgoing fabric issue from a scanned source barcode and a typed length, and posts it
 * as JSON to the material out-stock endpoint. The confirm handler in onCreate reads and clears
 * both fields, checks the barcode prefix, and fills a map with Length, FabricType and FabricId. It
 * then passes the Gson string to rollRq, which queues a Volley POST on the app-wide request queue.
 * Success shows a confirmation dialog; the error listener branches on status 426 (upgrade), 401
 * (log in again) or anything else. showDialog opens the data upgrade screen for the 426 path.
 */
package com.selrelix.appsewing.PDA;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.IPC.UpgradeBasicData;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.pda.CacheActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IndependentBlanking extends AppCompatActivity {
    EditText et_length;
    Button bt_confirm;
    String FabricType;
    ImageView im_title_fanhui;
    EditText et_allBarcode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers this activity with CacheActivity, whose finishActivity is what MaterialManage
        // calls to close registered screens before exiting.
        CacheActivity.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_independent_blanking);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        et_length=findViewById(R.id.length);
        et_allBarcode=findViewById(R.id.order);
        im_title_fanhui=findViewById(R.id.im_title_fanhui);
        bt_confirm=findViewById(R.id.confirm);
        // The back icon opens FunctionSelect explicitly and then finishes this screen, rather than
        // just popping back to the previous one.
        im_title_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(IndependentBlanking.this, FunctionSelect.class);
                startActivity(intent);
                IndependentBlanking.this.finish();
            }
        });
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String OrderCode=et_allBarcode.getText().toString();
                String length=et_length.getText().toString();
                // Both inputs are cleared before any check runs, so a rejected barcode or length
                // has to be entered again from scratch.
                et_allBarcode.setText("");
                et_length.setText("");

                if (OrderCode.equals("")){
                    Toast.makeText(getApplicationContext(),"请输入条码！",Toast.LENGTH_LONG).show();
                }else{
                    // Only codes longer than two characters are rejected here. A one- or
                    // two-character code that matches neither prefix, such as "9", passes this
                    // test and falls through both branches below, so no request is sent and no
                    // message appears.
                    if(!OrderCode.startsWith("11") &&!OrderCode.startsWith("12") && OrderCode.length()>2){
                        Toast.makeText(getApplicationContext(),"来源布匹条码不正确！",Toast.LENGTH_LONG).show();
                        Api.setEditText(et_allBarcode);
                        return;
                    }
                    // The "11" prefix sends the typed length. Example: barcode "110042" with
                    // length "3.5" gives FabricId 42 and Length 3.5. A bare "11" leaves an empty
                    // substring, and that, like an empty or non-numeric length, makes parsing
                    // throw and ends in the toast.
                    if(OrderCode.startsWith("11")) {
                        Double allLength;
                        int FabricId;
                        try {
                            allLength = Double.parseDouble(length);
                            FabricId=Integer.parseInt(OrderCode.substring(2));
                        } catch (NumberFormatException e) {
                            Toast.makeText(getApplicationContext(),"来源布匹条码或长度不正确！",Toast.LENGTH_LONG).show();
                            return;
                        }
                        Map<String, Object> jsonParams = new HashMap<>();
                        jsonParams.put("Length", allLength);
                        jsonParams.put("FabricType","整卷");
                        jsonParams.put("FabricId",FabricId);
                        Gson gson = new Gson();
                        String Postjson = gson.toJson(jsonParams);
                        rollRq(Postjson);
                    }else if(OrderCode.startsWith("12")){
                        int FabricId;
                        try {
                            FabricId=Integer.parseInt(OrderCode.substring(2));
                        } catch (NumberFormatException e) {
                            Toast.makeText(getApplicationContext(),"来源布匹条码不正确！",Toast.LENGTH_LONG).show();
                            return;
                        }
                        Map<String, Object> jsonParams = new HashMap<>();
                        jsonParams.put("Length", 0);
                        jsonParams.put("FabricType","零布");
                        jsonParams.put("FabricId",FabricId);
                        Gson gson = new Gson();
                        String Postjson = gson.toJson(jsonParams);
                        rollRq(Postjson);
                    }

                }
            }
        });
    }

    /**
     * Keeps no state of its own, so each confirm press queues an independent request with the
     * given JSON body.
     */
    private  void rollRq(String json){
        String endPoint = Api.EndPoint + "/material/out_stock/";
        RequestQueue queue = App.getRequestQueue();
        GsonRequest<String> gsonRequest = new GsonRequest<>(endPoint, String.class, Request.Method.POST, json, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Api.ShowSucDialog(IndependentBlanking.this,"操作成功!");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The error body is decoded with the charset from the response headers so it
                    // can be parsed or shown. If no response arrived, networkResponse is null, and
                    // the resulting exception is caught by the last catch, which shows its
                    // message.
                    String string=new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                    // For status 426 the body's type field chooses the screen. "soft" opens Update
                    // with the raw name as Url; any other type opens the data upgrade screen with
                    // the name prefixed by Api.ResourcePath, plus the version.
                    if(error.networkResponse.statusCode==426){
                        JSONObject object=new JSONObject(string);
                        if(object.get("type").toString().equals("soft")){
                            String resourcepath=object.get("name").toString();
                            Intent intent=new Intent(IndependentBlanking.this, Update.class);
                            intent.putExtra("Url",resourcepath);
                            startActivity(intent);

                        }else{
                            String resourcepath=object.get("name").toString();
                            String ver=object.getString("version");

                            resourcepath=Api.ResourcePath+"/"+resourcepath;
                            showDialog(resourcepath,ver);
                        }
                    }else if (error.networkResponse.statusCode==401){   //未登陆统一处理方式
                        Intent intent = new Intent(IndependentBlanking.this, loginPDA.class);
                        // NEW_TASK combined with CLEAR_TASK removes every activity in the task, so
                        // the login screen starts fresh and back cannot return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        Toast.makeText(getApplicationContext(),"获取信息失败！请重新登录",Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(getApplicationContext(),string,Toast.LENGTH_LONG).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    Toast.makeText(getApplicationContext(),"未知错误！",Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(),"解析失败！",Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        });
        queue.add(gsonRequest);
    }

    /**
     * Starts UpgradeBasicData with the resource path and version under the extras Url and Ver.
     */
    public void showDialog(String Url, String Ver) {
        Intent intent=new Intent(this, UpgradeBasicData.class);
        intent.putExtra("Url",Url);
        intent.putExtra("Ver",Ver);
        startActivity(intent);
    }
}
