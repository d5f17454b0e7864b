/*
 * Binds picked orders to a shelf from a scanner screen. The operator first scans a shelf code,
 * whose id and name go into the shared Api fields. Later order codes are sent to the server with
 * that shelf id. The keyboard action and the confirm button both call confirm(), which routes a
 * code by its first two characters to getShelf() or rollRq(). Both requests go through the
 * app-wide Volley queue. On HTTP 426 both open an update screen, and other errors become a toast.
 * rollRq() also sends the user back to login on 401.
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
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class DistributionBind extends AppCompatActivity {
    private EditText barcode;
    private Button bt_logout, bt_confirm;
    private TextView shelf, user;
    /**
     * Last code read by confirm(). rollRq() builds its URL from this field, so confirm() must set
     * it before the request is queued.
     */
    private String bar;
    private int rollId;
    ImageView im_title_fanhui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CacheActivity.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution_bind);
        Objects.requireNonNull(getSupportActionBar()).hide();
        im_title_fanhui = findViewById(R.id.im_title_fanhui);
        im_title_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shelf = findViewById(R.id.shelf);
        // The label starts from whatever shelf Api.shelfName already holds, so a shelf bound
        // earlier stays active when this screen is reopened.
        shelf.setText("当前货架号：" + Api.shelfName);
        user = findViewById(R.id.userM);
        user.setText("当前操作人：" + Api.UserName);
        bt_logout = findViewById(R.id.logout);
        barcode = findViewById(R.id.order);
        //退出登录
        bt_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared RFID_data collections before going to the login screen.
                // finish() then drops this screen from the back stack.
                RFID_data.checkList.clear();
                RFID_data.UsersMap.clear();
                Intent intent = new Intent(DistributionBind.this, loginPDA.class);
                DistributionBind.this.startActivity(intent);
                DistributionBind.this.finish();
            }
        });
        //扫码或回车后提交条码
        barcode.setText("");
        barcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts an IME send or done action, or a hardware Enter key. The ACTION_DOWN
                // check keeps the key-up of the same press from submitting a second time.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    if (!Api.isFastClick()) {
                        confirm();
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        //确定
        bt_confirm = findViewById(R.id.confirm);
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    confirm();
            }
        });
    }

    private void confirm() {
        // The field is cleared as soon as it is read, so the next scan starts empty whatever this
        // code turns out to be.
        bar = barcode.getText().toString().trim();
        barcode.setText("");
        // Codes shorter than four characters get the toast. For example "105" is rejected, while
        // "10A5" passes and is looked up as a shelf by its "10" prefix. A long enough code with
        // another prefix, such as "99AB", matches neither branch and does nothing.
        if (!bar.equals("") && bar.length() >= 4) {
            String type = bar.substring(0, 2);
            if (type.equals("10")) {
                getShelf(bar);
            } else if (type.equals("00") || type.equals("01") || type.equals("02")) {
                // Api.shelfName stays empty until getShelf() succeeds, so an order scanned before
                // any shelf only shows a toast.
                if (Api.shelfName.equals("")) {
                    Toast.makeText(getApplicationContext(), "请先绑定货架！", Toast.LENGTH_LONG).show();
                    return;
                }
                rollRq();
            }
        } else {
            Toast.makeText(getApplicationContext(), "请先输入合法的条码！", Toast.LENGTH_LONG).show();
        }
    }

    //获取货架,得到货架id和货架名称
    private void getShelf(String s) {
        // The whole scanned code, prefix included, is sent as the shelf code.
        String url = Api.EndPoint + "/material/shelf?code=" + s;
        GsonRequest<ShelfMes> gsonRequest = new GsonRequest<>(url, ShelfMes.class, Request.Method.GET,
                null, mes -> {
            // rollRq() later sends this id as ShelfId, and confirm() checks this name before
            // accepting order codes.
            Api.shelfId = mes.id;
            Api.shelfName = mes.name;
            shelf.setText("当前货架号：" + mes.name);
            Toast.makeText(getApplicationContext(), "当前货架号为：" + mes.name + ",请扫描货物条码！", Toast.LENGTH_LONG).show();
        }, error -> {
            try {
                String responseBody = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                // Here the body is parsed as JSON before the status is checked. Any error body
                // that is not JSON therefore ends in the parse-failure toast instead of being
                // shown.
                JSONObject json = new JSONObject(responseBody);
                // For HTTP 426, a "soft" type opens Update with the body's name as its URL. Any
                // other type opens UpgradeBasicData with Api.ResourcePath joined to that name,
                // plus the version.
                if (error.networkResponse.statusCode == 426) {
                    if (json.get("type").toString().equals("soft")) {
                        String url1 = json.get("name").toString();
                        Intent intent = new Intent(this, Update.class);
                        intent.putExtra("Url", url1);
                        startActivity(intent);
                    } else {
                        showDialog(Api.ResourcePath + "/" + json.get("name").toString(), json.getString("version"));
                    }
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
        App.getRequestQueue().add(gsonRequest);
    }

    /**
     * Passes the upgrade URL and version to UpgradeBasicData as the "Url" and "Ver" extras. Both
     * error handlers use it for non-soft 426 responses.
     */
    public void showDialog(String url, String ver) {
        Intent intent = new Intent(this, UpgradeBasicData.class);
        intent.putExtra("Url", url);
        intent.putExtra("Ver", ver);
        startActivity(intent);
    }

    //提交配单
    private void rollRq() {
        // For example, order "01X9" with shelf id 7 gives
        // .../pick/bind_shelf?OrderCode=01X9&ShelfId=7.
        String url = Api.EndPoint + "/pick/bind_shelf?OrderCode=" + bar + "&ShelfId=" + Api.shelfId;
        GsonRequest<String> gsonRequest = new GsonRequest<>(url, String.class, Request.Method.PUT,
                null, result -> {
            // Success only shows a dialog. The shelf stays bound, so more orders can be scanned
            // onto it.
            Api.ShowSucDialog(DistributionBind.this, "操作成功!");
        }, error -> {
            try {
                String responseBody = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                // Only a 426 body is parsed as JSON here, so other error texts are shown as they
                // are.
                if (error.networkResponse.statusCode == 426) {
                    JSONObject json = new JSONObject(responseBody);
                    if (json.get("type").toString().equals("soft")) {
                        String url1 = json.get("name").toString();
                        Intent intent = new Intent(this, Update.class);
                        intent.putExtra("Url", url1);
                        startActivity(intent);
                    } else {
                        showDialog(Api.ResourcePath + "/" + json.get("name").toString(), json.getString("version"));
                    }
                } else if (error.networkResponse.statusCode == 401) {
                    // NEW_TASK together with CLEAR_TASK empties the task, so no screen stays under
                    // the login screen after a 401.
                    Intent intent = new Intent(DistributionBind.this, loginPDA.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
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
        App.getRequestQueue().add(gsonRequest);
    }
}
