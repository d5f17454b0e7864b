/*
 * Takes rolls off shelves by barcode. A scan or a confirm press reads the text field, and a code
 * that starts with "11" is parsed into rollId and posted to that roll's off_shelf endpoint. The
 * operator line reuses Api.UserName, which the menu screen builds. Success shows Api's success
 * dialog. Errors follow the menu's handling: 426 starts an upgrade screen and 401 returns to
 * login.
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
import com.selrelix.appsewing.IPC.UpgradeBasicData;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.RFID_data;
import com.selrelix.appsewing.Uitilitys.pda.CacheActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GroundOff extends AppCompatActivity {
    ImageView im_title_fanhui;
    private TextView user;
    private EditText barcode;
    private Button bt_confirm, bt_logout;
    /**
     * Set by confirm just before rollRq, which reads it to build the URL.
     */
    private int rollId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CacheActivity.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ground_off);
        getSupportActionBar().hide();
        im_title_fanhui=findViewById(R.id.im_title_fanhui);
        im_title_fanhui.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        user = findViewById(R.id.userM);
        bt_logout = findViewById(R.id.logout);
        barcode = findViewById(R.id.order);
        user.setText("当前操作人：" + Api.UserName);
        // Unlike the back arrow, logout clears the shared RFID data and opens the login screen
        // before closing this one.
        bt_logout.setOnClickListener(v -> {
            RFID_data.checkList.clear();
            RFID_data.UsersMap.clear();
            Intent intent = new Intent(GroundOff.this, loginPDA.class);
            startActivity(intent);
            finish();
        });

        barcode.setText("");
        barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Covers the keyboard send and done actions and a hardware Enter. Enter counts
                // only on key down, so its up event doesn't submit the code again.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (Api.isFastClick())// 防止多次点击
                        return false;
                    confirm();
                }
                // Both paths return false, so the event is never reported as consumed.
                return false;

            }
        });
        bt_confirm = findViewById(R.id.confirm);
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirm();
                barcode.setText("");
            }
        });
    }

    private void confirm() {
        String bar = barcode.getText().toString().trim();
        // The field is cleared before validation, so a rejected code has to be scanned again.
        barcode.setText("");
        // Two characters form the type prefix and at least two must follow it, so "113" is
        // refused.
        if (bar.equals("") || bar.length() < 4) {
            Toast.makeText(getApplicationContext(), "请先输入合法的条码！", Toast.LENGTH_LONG).show();
            return;
        }
        // Only the "11" prefix acts here; any other prefix, such as "10", is dropped with no
        // message.
        String flag = bar.substring(0, 2);
        if (flag.equals("11"))//布卷
        {
            // The text after the prefix must be decimal digits within int range. "11123" gives
            // rollId 123; other text is refused.
            try {
                rollId = Integer.parseInt(bar.substring(2));
            } catch (NumberFormatException e) {
                Toast.makeText(getApplicationContext(), "请先输入合法的条码！", Toast.LENGTH_LONG).show();
                return;
            }
            rollRq();
        }
    }

    private void rollRq() {
        //下架
        String requestUrl = Api.EndPoint + "/material/roll/" + rollId + "/off_shelf";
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
                                // A missing network response throws here and ends in the final
                                // catch's toast.
                                responseBody = new String(error.networkResponse.data,HttpHeaderParser.parseCharset(error.networkResponse.headers));
                                // A 426 asks for an upgrade. A "soft" type opens Update with the
                                // name as given; otherwise the name is placed under
                                // Api.ResourcePath and passed with its version to showDialog.
                                if (error.networkResponse.statusCode == 426) {
                                    JSONObject jsonObject = new JSONObject(responseBody);
                                    if (jsonObject.get("type").toString().equals("soft")) {
                                        String urlName = jsonObject.get("name").toString();
                                        Intent intent = new Intent(GroundOff.this, Update.class);
                                        intent.putExtra("Url", urlName);
                                        startActivity(intent);
                                    } else
                                        showDialog(Api.ResourcePath + "/" + jsonObject.get("name").toString(), jsonObject.getString("version"));
                                } else if (error.networkResponse.statusCode == 401) {
                                    // Clears the whole task, so the login screen starts a fresh
                                    // back stack.
                                    startActivity(new Intent(GroundOff.this, loginPDA.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                                } else {

                                    // Any other status shows the raw response body to the user.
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
     * Starts UpgradeBasicData with Url and Ver extras for an upgrade whose type is not "soft".
     */
    public void showDialog(String url, String version) {
        Intent intent = new Intent(GroundOff.this, UpgradeBasicData.class);
        intent.putExtra("Url", url);
        intent.putExtra("Ver", version);
        startActivity(intent);
    }
}
