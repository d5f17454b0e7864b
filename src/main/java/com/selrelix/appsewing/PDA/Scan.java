/*
 * Handles putting goods on a shelf. The operator scans a shelf barcode first, then roll or piece
 * barcodes, and the server binds each piece to the current shelf. confirm() reads and clears the
 * input field, then chooses by the first two digits: "10" goes to getShelf, and "11" or "12" go to
 * rollRq. getShelf stores the shelf id and name in static Api fields, and rollRq reads
 * Api.shelfId, so a shelf must be scanned before goods; the shelf-name check in confirm() enforces
 * this. Both requests treat a 426 status as an upgrade request and show the server's text for most
 * other failures.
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
import com.selrelix.appsewing.Entity.ShelfMes;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.RFID_data;
import com.selrelix.appsewing.Uitilitys.pda.CacheActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上架
 */
public class Scan extends AppCompatActivity {

    private TextView user, shelf;
    private Button bt_logout, bt_confirm;
    private EditText barcode;
    /**
     * bar holds the last scanned code; type holds "roll" or "odd" and is sent as the type query
     * parameter by rollRq.
     */
    private String bar, type;
    /**
     * Numeric id taken from the part of a goods barcode after its two-digit prefix.
     */
    private int rollId;

    ImageView im_title_fanhui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CacheActivity.addActivity(Scan.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        getSupportActionBar().hide();
        im_title_fanhui = findViewById(R.id.im_title_fanhui);
        im_title_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shelf = findViewById(R.id.shelf);
        // Api.shelfName is static, so a shelf bound earlier is still shown when this screen is
        // opened again.
        shelf.setText("当前货架号：" + Api.shelfName);
        user = findViewById(R.id.userM);
        user.setText("当前操作人：" + Api.UserName);

        bt_logout = findViewById(R.id.logout);
        barcode = findViewById(R.id.order);

        bt_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout empties the shared RFID_data collections before returning to login, so
                // the next operator starts with empty lists.
                RFID_data.checkList.clear();
                RFID_data.UsersMap.clear();
                Intent intent = new Intent(Scan.this, loginPDA.class);
                startActivity(intent);
                Scan.this.finish();
            }
        });

        barcode.setText("");

        barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's send or done action, or a hardware Enter key on key-down
                // only, so the matching key-up does not submit a second time.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // The keyboard path is throttled by Api.isFastClick(); the confirm button
                    // below calls confirm() without this check.
                    if (!Api.isFastClick()) {
                        confirm();
                    }
                }
                // Returning false leaves the event to the view's default handling.
                return false;
            }
        });

        bt_confirm = findViewById(R.id.confirm);
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }


    /**
     * Validates the scanned code and routes it to either the shelf lookup or the binding request.
     */
    private void confirm() {
        bar = barcode.getText().toString().trim();
        // The field is cleared before validation, so a rejected code is also removed and the next
        // scan starts in an empty field.
        barcode.setText("");

        // Codes shorter than four characters are refused; for example "1012" passes and "101" does
        // not.
        if (bar.equals("") || bar.length() < 4) {
            Toast toast = Toast.makeText(getApplicationContext(), "请先输入合法的条码！", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // A prefix other than "10", "11" or "12", such as "13…", matches neither branch and is
        // dropped without a message.
        String type = bar.substring(0, 2);

        //货架编号
        if (type.equals("10")) {
            // The whole code, prefix included, is sent as the shelf code.
            getShelf(bar);
        }

        //布卷和布匹
        else if (type.equals("12") || type.equals("11")) {
            //未扫描货架编号不允许上架
            if (Api.shelfName.equals("")) {
                Toast toast = Toast.makeText(getApplicationContext(), "请先绑定货架！", Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            // Everything after the prefix is the id, e.g. "110042" gives rollId 42; other text
            // is refused.
            try {
                rollId = Integer.parseInt(bar.substring(2));
            } catch (NumberFormatException e) {
                Toast.makeText(getApplicationContext(), "请先输入合法的条码！", Toast.LENGTH_LONG).show();
                return;
            }
            // Prefix "11" is sent as type "roll" and "12" as type "odd".
            if (type.equals("11")) this.type = "roll";
            else this.type = "odd";
            rollRq();
        }
    }

    /**
     * Looks up the scanned shelf on the server and makes it the current binding target for later
     * goods scans.
     */
    private void getShelf(String code) {
        String endPoint = Api.EndPoint + "/material/shelf?code=" + code;

        RequestQueue queue = App.getRequestQueue();

        queue.add(new GsonRequest<ShelfMes>(endPoint, ShelfMes.class, Request.Method.GET, null, respond -> {
            // Stored in Api so rollRq can build its URL from the shelf id after this activity's
            // request has finished.
            Api.shelfId = respond.id;
            Api.shelfName = respond.name;
            shelf.setText("当前货架号：" + respond.name);
            Toast toast = Toast.makeText(getApplicationContext(), "当前货架号为：" + respond.name + ",请扫描货物条码！", Toast.LENGTH_LONG);
            toast.show();
        }, error -> {
            try {
                // Decodes the error body using the charset named in the response headers.
                String message = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                // A 426 body is JSON with type, name and version: type "soft" opens Update with
                // name as its URL, and any other type opens the basic-data upgrade at
                // ResourcePath/name.
                if (error.networkResponse.statusCode == 426) {
                    JSONObject js = new JSONObject(message);
                    String type = js.get("type").toString();
                    if (type.equals("soft")) {
                        String url = js.get("name").toString();
                        Intent intent = new Intent(this, Update.class);
                        intent.putExtra("Url", url);
                        startActivity(intent);
                    } else {
                        String path = Api.ResourcePath + "/" + js.get("name").toString();
                        String ver = js.getString("version");
                        showDialog(path, ver);
                    }
                } else if (error.networkResponse.statusCode == 401) {
                    // Clearing the task means the back button cannot return to this screen after
                    // re-login is required.
                    Intent intent = new Intent(this, loginPDA.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            } catch (UnsupportedEncodingException e) {
                Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
            } catch (RuntimeException e) {
                // Reached when the error carries no network response, as with a Volley timeout,
                // because reading networkResponse then throws a NullPointerException.
                Toast.makeText(getApplicationContext(), "网络请求超时", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }));

    }

    /**
     * Opens UpgradeBasicData with the resource path and version passed as the Url and Ver extras.
     */
    public void showDialog(String path, String ver) {
        Intent intent = new Intent(this, UpgradeBasicData.class);
        intent.putExtra("Url", path);
        intent.putExtra("Ver", ver);
        startActivity(intent);
    }

    private void rollRq() {
        // For rollId 42, shelf id 7 and type "roll", the request is POST
        // …/material/roll/42/bind_shelf/7?type=roll.
        String endPoint = Api.EndPoint + "/material/roll/" + rollId + "/bind_shelf/" + Api.shelfId + "?type=" + type;

        RequestQueue queue = App.getRequestQueue();
        queue.add(new GsonRequest<String>(endPoint, String.class, Request.Method.POST, null, respond -> {
            // The response body is not read; any success shows the confirmation dialog.
            Api.ShowSucDialog(this, "操作成功!");
        }, error -> {
            try {
                String message = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                if (error.networkResponse.statusCode == 426) {
                    JSONObject js = new JSONObject(message);
                    String type = js.get("type").toString();
                    if (type.equals("soft")) {
                        String url = js.get("name").toString();
                        Intent intent = new Intent(this, Update.class);
                        intent.putExtra("Url", url);
                        startActivity(intent);
                    } else {
                        String path = Api.ResourcePath + "/" + js.get("name").toString();
                        String ver = js.getString("version");
                        showDialog(path, ver);
                    }
                } else {
                    // This request has no separate 401 branch, so every status except 426 shows
                    // the server's text.
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            } catch (UnsupportedEncodingException e) {
                Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
            } catch (RuntimeException e) {
                // Covers an error without a network response, where reading networkResponse throws
                // a NullPointerException.
                Toast.makeText(getApplicationContext(), "网络请求超时", Toast.LENGTH_LONG).show();
            }
        }));
    }

}
