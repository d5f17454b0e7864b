/*
 * Screen that binds a scrap cloth barcode to the fabric roll it was cut from, with the piece's
 * width and length, by posting JSON to the server's /material/bind_odd endpoint. The confirm
 * button checks the four inputs in order (none empty, roll id parsable, roll allowed by
 * odd_addSupporter, barcode prefixes, numeric values) and stops at the first failure with a toast.
 * Shared state is the static data of odd_addSupporter: when odd_add_mark is 1, the roll must be
 * one in its container, and leaving the screen reopens FabricListActivity with its stored values.
 * Server errors are split by status code into an upgrade flow (426), a forced re-login (401) or a
 * toast of the response body.
 */
package com.selrelix.appsewing.PDA;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.odd_addSupporter;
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

/**
 * Fields are bound to views once in onCreate and then read by the confirm handler on each click.
 */
public class ZeroCloth extends AppCompatActivity {

    /**
     * et_singleBarcode is the source roll code (prefix "11"), et_barcode the scrap code (prefix
     * "12"); et_height is bound to the layout's length field.
     */
    EditText et_width,et_height,et_barcode,et_singleBarcode;
    Button bt_confirm;

    ImageView im_title_fanhui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CacheActivity.addActivity(ZeroCloth.this);
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zero_cloth);

        et_singleBarcode=findViewById(R.id.order);
        et_barcode=findViewById(R.id.barcode);
        et_width=findViewById(R.id.width);
        et_height=findViewById(R.id.length);
        // Length is prefilled so a standard piece needs only width typed; the text is still parsed
        // as a double on submit and may be overwritten.
        et_height.setText("2.8");
        bt_confirm=findViewById(R.id.confirm);
        im_title_fanhui=findViewById(R.id.im_title_fanhui);
        im_title_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same navigation as the hardware back key in onKeyDown: with mark 1 the list
                // screen is reopened with all six values odd_addSupporter holds, otherwise this
                // screen just closes.
                if (odd_addSupporter.odd_add_mark ==1){
                    Intent  intent=new Intent(ZeroCloth.this,FabricListActivity.class);
                    intent.putExtra("id",odd_addSupporter.id);
                    intent.putExtra("Name",odd_addSupporter.name);
                    intent.putExtra("quantity",odd_addSupporter.quantity);
                    intent.putExtra("StepWorkId",odd_addSupporter.stepWorkId);
                    intent.putExtra("type",odd_addSupporter.type);
                    intent.putExtra("sku",odd_addSupporter.sku);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    finish();
                }
            }
        });

        bt_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String singleBarcode=et_singleBarcode.getText().toString();
                String barcode=et_barcode.getText().toString();
                String width = et_width.getText().toString();
                String height = et_height.getText().toString();


                // Only truly empty text is caught here; a field of spaces passes and is refused
                // later by the parsing step.
                if (singleBarcode.equals("") || barcode.equals("")
                        || width.equals("") || height.equals("")) {
                    Toast.makeText(getApplicationContext(),
                            "提交选项不能有空！", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // The roll id is the digits after the two-character prefix, e.g. "11123" gives
                    // 123. Other text is refused as a wrong source barcode.
                    int beforeRollId;
                    try {
                        beforeRollId=Integer.parseInt(singleBarcode.substring(2));
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        Toast.makeText(getApplicationContext(),
                                "来源布匹条码有误！", Toast.LENGTH_LONG).show();
                        Api.setEditText(et_singleBarcode);
                        return;
                    }
                    // With odd_add_mark 1, the roll id must be in odd_addSupporter.container;
                    // another roll is refused and nothing is sent.
                    if(odd_addSupporter.odd_add_mark ==1&&(odd_addSupporter.container.isEmpty() || !odd_addSupporter.container.contains(beforeRollId)))
                    {
                        Toast.makeText(getApplicationContext(),
                                "布匹型号不匹配！", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Because the container test runs first, with mark 1 a roll id that parses but
                    // is not in the container reports a model mismatch before this prefix test is
                    // reached.
                    if (!singleBarcode.startsWith("11") || !(singleBarcode.length()>2)) {
                        Toast.makeText(getApplicationContext(),
                                "来源布匹条码有误！", Toast.LENGTH_LONG).show();

                        Api.setEditText(et_singleBarcode);
                        return;
                    } else if (!barcode.startsWith("12") || !(barcode.length()>2)) {
                        Toast.makeText(getApplicationContext(),
                                "零布条码有误！", Toast.LENGTH_LONG).show();

                        Api.setEditText(et_barcode);
                        return;
                    }
                    // Keys are the server's field names; for "11123", "1245", "1.5", "2.8" Gson
                    // writes {"RollId":123,"OddId":45,"WidthValid":1.5,"HeightValid":2.8}, key
                    // order not fixed.
                    Map params = new HashMap();

                    try {
                        params.put("RollId", Integer.parseInt(singleBarcode.substring(2)));
                        // RollId cannot fail here since the same parse succeeded above; OddId,
                        // width or length can, e.g. "12ab" or "1,5", which shows the generic
                        // invalid-input toast.
                        params.put("OddId",Integer.parseInt(barcode.substring(2)));
                        params.put("WidthValid",Double.parseDouble(width));
                        params.put("HeightValid",Double.parseDouble(height));
                    } catch (NumberFormatException e) {
                        Toast.makeText(getApplicationContext(),
                                "提交选项有误！", Toast.LENGTH_LONG).show();
                        return;
                    }


                    final String encoded = new Gson().toJson(params);
                    // The queue comes from the App class rather than being built per click; Volley
                    // runs both callbacks on the main thread, so they may show toasts and start
                    // activities directly.
                    RequestQueue queue = App.getRequestQueue();

                    GsonRequest<String> aRequest = new GsonRequest<String>(Api.EndPoint + "/material/bind_odd",
                            String.class, Request.Method.POST, encoded,
                            response -> {
                                //成功后显示提示信息
                                Api.ShowSucDialog(ZeroCloth.this, "绑定成功!");
                            },
                            error -> {
                                String res = "";
                                try {
                                    // The error body is decoded with the charset from the response
                                    // headers (Volley falls back to ISO-8859-1), so non-JSON
                                    // bodies can still be shown as text below.
                                    res = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                    // 426 means an upgrade is required; the JSON body's type picks
                                    // the path: "soft" passes the bare name to Update, anything
                                    // else builds a full URL and also needs a version key.
                                    if (error.networkResponse.statusCode == 426) {
                                        JSONObject jo = new JSONObject(res);
                                        String type = jo.get("type").toString();
                                        if (type.equals("soft")) {
                                            String filename = jo.get("name").toString();
                                            Intent myIntent = new Intent(ZeroCloth.this, Update.class);
                                            myIntent.putExtra("Url", filename);
                                            ZeroCloth.this.startActivity(myIntent);
                                        } else {
                                            String filename = jo.get("name").toString();
                                            String url = Api.ResourcePath + "/" + filename;
                                            String ver = jo.getString("version");
                                            showDialog(url, ver);
                                        }

                                    } else if (error.networkResponse.statusCode == 401) {
                                        // Clearing the task removes this screen and everything
                                        // under it, so back from the login screen cannot return
                                        // here.
                                        Intent intent = new Intent(ZeroCloth.this, loginPDA.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                                    } else {

                                        // Any other status shows the server's body text as is.
                                        Toast.makeText(getApplicationContext(), res, Toast.LENGTH_LONG).show();
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                    );
                    queue.add(aRequest);

                }

            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held back key sends repeats with a count above zero; only the first press navigates,
        // so FabricListActivity is not started many times.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (odd_addSupporter.odd_add_mark ==1){
                Intent  intent=new Intent(this,FabricListActivity.class);
                intent.putExtra("id",odd_addSupporter.id);
                intent.putExtra("Name",odd_addSupporter.name);
                intent.putExtra("quantity",odd_addSupporter.quantity);
                intent.putExtra("StepWorkId",odd_addSupporter.stepWorkId);
                intent.putExtra("type",odd_addSupporter.type);
                intent.putExtra("sku",odd_addSupporter.sku);
                startActivity(intent);
                finish();
            }
            else
            {
                finish();
            }
        }
        return false;
    }

    /**
     * Despite the name no dialog is shown; it only hands the full URL and version from the 426
     * branch to UpgradeBasicData, e.g. url ResourcePath + "/" + name.
     */
    public void showDialog(String url, String ver) {
        //把版本号和地址放到升级程序里
        Intent myIntent = new Intent(this, UpgradeBasicData.class);
        myIntent.putExtra("Url", url);
        myIntent.putExtra("Ver", ver);
        this.startActivity(myIntent);
    }

}
