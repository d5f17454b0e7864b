/*
 * Puts rolls onto shelves by barcode. A code starting with "10" asks the server for the shelf with
 * that code and stores its id and name in Api.shelfId and Api.shelfName. A code starting with "11"
 * posts the roll id to the on_shelf endpoint, adding the stored shelf when one is set. Because the
 * shelf lives in static Api fields, it stays selected across visits to this screen until the clear
 * icon resets it to -1 and an empty name. A roll scanned while no shelf is set is posted without
 * one.
 */
package com.selrelix.appsewing.PDA;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.ShelfMes;
import com.selrelix.appsewing.IPC.UpgradeBasicData;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.RFID_data;
import com.selrelix.appsewing.Uitilitys.pda.CacheActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Grounding extends AppCompatActivity {
    private TextView user, shelf;
    private EditText barcode;
    private Button bt_confirm, bt_logout;
    /**
     * Parsed from the latest "11" code and read by rollRq.
     */
    private int rollId;
    /**
     * Holds the last submitted code, prefix included.
     */
    private String bar;
    ImageView im_title_fanhui,img_clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CacheActivity.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grounding);
        getSupportActionBar().hide();
        im_title_fanhui = findViewById(R.id.im_title_fanhui);
        im_title_fanhui.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        img_clear = findViewById(R.id.clear);
        img_clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //清空shelf信息
                Api.shelfId = -1;
                Api.shelfName = "";
                img_clear.setVisibility(View.INVISIBLE);
                shelf.setText("当前货架号：");
            }
        });
        shelf = findViewById(R.id.shelf);
        // Shows a shelf left in Api from an earlier visit, or none after a clear.
        shelf.setText("当前货架号：" + Api.shelfName);
        user = findViewById(R.id.userM);
        user.setText("当前操作人：" + Api.UserName);
        bt_logout = findViewById(R.id.logout);
        barcode = findViewById(R.id.order);
        bt_logout.setOnClickListener(v -> {
            RFID_data.checkList.clear();
            RFID_data.UsersMap.clear();
            Intent intent = new Intent(Grounding.this, loginPDA.class);
            startActivity(intent);
            finish();
        });

        barcode.setText("");
        barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on the keyboard send or done action, or on a hardware Enter counted only
                // on key down.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (Api.isFastClick())// 防止多次点击
                        return false;
                    confirm();
                }
                return false;
            }
        });
        bt_confirm = findViewById(R.id.confirm);
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Api.isFastClick())// 防止多次点击
                    return;
                confirm();
            }
        });
    }

    private void confirm() {
        bar = barcode.getText().toString().trim();
        barcode.setText("");
        // At least two characters must follow the two-digit prefix, so "103" and "11" are refused.
        if (bar.equals("") || bar.length() < 4) {
            Toast.makeText(getApplicationContext(), "请先输入合法的条码！", Toast.LENGTH_LONG).show();
            return;
        }
        String flag = bar.substring(0, 2);
        // A prefix other than "10" or "11" matches neither branch and is dropped with no message.
        if (flag.equals("10"))//货架
        {
            getShelf(bar);
            // The clear icon appears as soon as the request is queued, before the server answers,
            // so it shows even when the lookup fails.
            img_clear.setVisibility(View.VISIBLE);
        } else if (flag.equals("11"))//布卷
        {
            // The suffix must be decimal digits within int range. "11123" gives rollId 123; other
            // text is refused.
            try {
                rollId = Integer.parseInt(bar.substring(2));
            } catch (NumberFormatException e) {
                Toast.makeText(getApplicationContext(), "请先输入合法的条码！", Toast.LENGTH_LONG).show();
                return;
            }
            rollRq();
        }
    }

    //获取货架编号
    private void getShelf(String shelfCode) {
        // The whole scanned code, prefix included, is sent as the code parameter, so "10005"
        // becomes ?code=10005.
        String requestUrl = Api.EndPoint + "/material/shelf?code="+shelfCode;
        RequestQueue requestQueue = App.getRequestQueue();
        GsonRequest<ShelfMes> gsonRequest =
                new GsonRequest<>(requestUrl, ShelfMes.class, Request.Method.GET,
                        null,
                        shelfMes -> {
                            // These static fields hold the shelf that later roll scans attach to.
                            Api.shelfId = shelfMes.id;
                            Api.shelfName = shelfMes.name;
                            shelf.setText("当前货架号：" + shelfMes.name);
                            Toast.makeText(getApplicationContext(), "当前货架号为：" + shelfMes.name+",请扫描货物条码！", Toast.LENGTH_LONG).show();
                        },
                        error -> {
                            try {
                                String responseBody = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                // The body is parsed as JSON before the status is checked. So any
                                // error whose body isn't JSON ends in the parse-failure toast, and
                                // a 401 is shown as its body rather than sending the user to
                                // login.
                                JSONObject jsonObject = new JSONObject(responseBody);
                                if (error.networkResponse.statusCode == 426) {
                                    if (jsonObject.get("type").toString().equals("soft")){
                                        String urlName = jsonObject.get("name").toString();
                                        Intent intent = new Intent(Grounding.this, Update.class);
                                        intent.putExtra("Url", urlName);
                                        startActivity(intent);
                                    }else
                                        showDialog(Api.ResourcePath+"/"+jsonObject.get("name").toString(),jsonObject.getString("version"));
                                } else {
                                    Toast.makeText(getApplicationContext(), responseBody, Toast.LENGTH_LONG).show();
                                }
                            } catch (UnsupportedEncodingException e) {
                                Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
        requestQueue.add(gsonRequest);
    }

    private void rollRq() {
        //上架
        String requestUrl;
        // With shelfId 7 and rollId 123 the URL ends /material/roll/123/on_shelf?shelf=7; with -1
        // the shelf query is left off.
        if(Api.shelfId != -1){
            requestUrl  = Api.EndPoint + "/material/roll/" + rollId + "/on_shelf"+ "?shelf=" +Api.shelfId;
        }else
            requestUrl  = Api.EndPoint + "/material/roll/" + rollId + "/on_shelf";
        RequestQueue requestQueue = App.getRequestQueue();
        GsonRequest<String> gsonRequest =
                new GsonRequest<>(requestUrl, String.class, Request.Method.POST,
                        null,
                        s -> {
                            Api.ShowSucDialog(this,"操作成功!");
                        },
                        error -> {
                            String responseBody;
                            try {
                                // A missing network response throws here and lands in the final
                                // catch.
                                responseBody = new String(error.networkResponse.data,HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                // A "soft" upgrade opens Update with the name; any other type goes
                                // to showDialog with a path under Api.ResourcePath.
                                if (error.networkResponse.statusCode == 426) {
                                    JSONObject jsonObject = new JSONObject(responseBody);
                                    if (jsonObject.get("type").toString().equals("soft")){
                                        String urlName = jsonObject.get("name").toString();
                                        Intent intent = new Intent(Grounding.this, Update.class);
                                        intent.putExtra("Url", urlName);
                                        startActivity(intent);
                                    }else
                                        showDialog(Api.ResourcePath+"/"+jsonObject.get("name").toString(),jsonObject.getString("version"));
                                } else if (error.networkResponse.statusCode == 401) {
                                    // Clears the task so login starts a fresh back stack.
                                    startActivity(new Intent(Grounding.this, loginPDA.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                                } else {

                                    Toast.makeText(getApplicationContext(), responseBody, Toast.LENGTH_LONG).show();
                                }
                            } catch (UnsupportedEncodingException e) {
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
     * Opens UpgradeBasicData with Url and Ver extras for an upgrade whose type is not "soft".
     */
    public void showDialog(String url, String version) {
        Intent intent = new Intent(Grounding.this, UpgradeBasicData.class);
        intent.putExtra("Url", url);
        intent.putExtra("Ver", version);
        startActivity(intent);
    }
}
