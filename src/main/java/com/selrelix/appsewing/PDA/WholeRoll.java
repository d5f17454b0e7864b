/*
 * Marks a fabric roll as used up: a barcode is scanned or typed, checked, split into a roll type
 * and id, confirmed in a dialog, and then sent to the server as a PUT. The barcode arrives through
 * the keyboard's send, done or enter action or through the confirm button; both store it in
 * OrderCode before calling confirm(), which fills rollType and rollId for rollRq(). The dialog
 * stays open until the request succeeds or the user cancels it. Failures go to an update screen,
 * the login screen or a toast depending on the status.
 */
package com.selrelix.appsewing.PDA;

import android.content.DialogInterface;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.IPC.UpgradeBasicData;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.pda.CacheActivity;
import com.selrelix.appsewing.Uitilitys.pda.OptionMaterialDialog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WholeRoll extends AppCompatActivity {
    ImageView im_title_fanhui;
    String OrderCode;
    Button bt_confirm;
    EditText et_singleBarcode;
    /**
     * One dialog is reused for every barcode; confirm() sets its text and buttons again each time,
     * and moveCallBack closes it after success.
     */
    final OptionMaterialDialog mMaterialDialog = new OptionMaterialDialog(WholeRoll.this);
    /**
     * Digits after the two-character prefix, parsed in confirm().
     */
    private int rollId;
    /**
     * "roll" for prefix 11 and "odd" for prefix 12, sent as the type query parameter.
     */
    private String rollType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CacheActivity.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whole_roll);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        bt_confirm = findViewById(R.id.confirm);
        et_singleBarcode = findViewById(R.id.order);
        im_title_fanhui = findViewById(R.id.im_title_fanhui);
        im_title_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_singleBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 判断是否是“SEND”、“DONE”或回车键
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    try {
                        // The barcode is handled only when Api.isFastClick() returns false; any
                        // exception in this path is printed rather than thrown.
                        if (!Api.isFastClick()) {
                            try {
                                OrderCode = et_singleBarcode.getText().toString();
                                // Empty text or text with neither an 11 nor a 12 prefix is
                                // rejected, so "13005" shows an invalid-barcode toast and sends
                                // nothing.
                                if ((OrderCode.equals("")) || (!OrderCode.startsWith("11")) && (!OrderCode.startsWith("12"))) {
                                    Toast.makeText(getApplicationContext(), "无效条码！", Toast.LENGTH_LONG).show();
                                } else {
                                    confirm();
                                }

                            } catch (Exception ex) {
                                System.out.println(ex);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;

            }
        });

        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderCode = et_singleBarcode.getText().toString();
                // The button applies the same prefix check; empty text fails it because it starts
                // with neither prefix.
                if ((OrderCode.startsWith("11")) || (OrderCode.startsWith("12"))) {
                    confirm();
                } else {
                    Toast.makeText(getApplicationContext(), "无效条码！", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void confirm() {
        // Both callers check for an 11 or 12 prefix first, so one of these branches always sets
        // rollType.
        if (OrderCode.startsWith("12")) {
            rollType = "odd";
        } else if (OrderCode.startsWith("11")) {
            rollType = "roll";
        }
        // A bare prefix such as "11" carries no id and is rejected; otherwise the rest must parse
        // as an int, so "11025" gives type roll and id 25, while "12A7" shows the invalid toast
        // and returns before the field is cleared.
        if (OrderCode.length() > 2) {
            try {
                rollId = Integer.parseInt(OrderCode.substring(2));
            } catch (NumberFormatException e) {
                Toast.makeText(getApplicationContext(), "无效条码！", Toast.LENGTH_LONG).show();
                return;
            }
            // The field is cleared once the id is known, so the next scan starts empty.
            et_singleBarcode.setText("");
            try {
                mMaterialDialog.setTitle("操作提示");
                mMaterialDialog.setTitleTextColor(R.color.colorPrimary);
                mMaterialDialog.setTitleTextSize(22.5f);
                mMaterialDialog.setMessage("确认此卷布已用完");
                mMaterialDialog.setMessageTextColor(R.color.colorPrimary);
                mMaterialDialog.setMessageTextSize(16.5f);
                mMaterialDialog.setPositiveButtonTextColor(R.color.colorAccent);
                mMaterialDialog.setNegativeButtonTextColor(R.color.colorPrimary);
                mMaterialDialog.setPositiveButtonTextSize(12.0f);
                mMaterialDialog.setNegativeButtonTextSize(12.0f);
                // Confirming only sends the request; the dialog is closed by moveCallBack on
                // success, not here.
                mMaterialDialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rollRq();
                    }
                });

                mMaterialDialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });
                mMaterialDialog.setCanceledOnTouchOutside(true);
                mMaterialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                mMaterialDialog.show();


            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "无效条码！", Toast.LENGTH_LONG).show();
        }

    }

    private void rollRq() {
        // For "11025" this is EndPoint + "/material/25/out?type=roll", sent with no body.
        String url = Api.EndPoint + "/material/" + rollId + "/out?type=" + rollType;
        RequestQueue requestQueue = App.getRequestQueue();
        GsonRequest<String> request = new GsonRequest<>(url, String.class, Request.Method.PUT, null, moveCallBack, errorListener);
        requestQueue.add(request);
    }

    /**
     * The response content is unused; on success a success dialog is shown and the confirmation
     * dialog closed.
     */
    private final Response.Listener<String> moveCallBack = responses -> {
        Api.ShowSucDialog(WholeRoll.this, "操作成功!");

        mMaterialDialog.dismiss();
    };

    /**
     * Decodes the error body with its header charset. A 426 JSON of type "soft" starts Update with
     * the name as the address, while other types open UpgradeBasicData with ResourcePath + "/" +
     * name and the version. A 401 goes to login, and other statuses toast the body.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                String body = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                if (error.networkResponse.statusCode == 426) {
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.get("type").toString().equals("soft")){
                        String _url = jsonObject.get("name").toString();

                        Intent intent = new Intent(WholeRoll.this, Update.class);
                        intent.putExtra("Url", _url);
                        startActivity(intent);
                    }else{
                        String url = Api.ResourcePath + "/" + jsonObject.get("name").toString();
                        showDialog(url, jsonObject.getString("version"));
                    }
                }  else if (error.networkResponse.statusCode == 401) {
                    // The flags drop every activity in the task, so the login screen starts fresh.
                    Intent intent = new Intent(WholeRoll.this, loginPDA.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), body, Toast.LENGTH_LONG).show();
                }
            } catch (UnsupportedEncodingException e) {
                Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                // Any other failure while reading the error, such as an error without a network
                // response, shows the exception message.
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Passes the resource address and version to UpgradeBasicData as the "Url" and "Ver" extras.
     */
    public void showDialog(String url, String v) {
        Intent intent = new Intent(WholeRoll.this, UpgradeBasicData.class);
        intent.putExtra("Url", url);
        intent.putExtra("Ver", v);
        startActivity(intent);
    }
}
