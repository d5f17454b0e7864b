/*
 * Order-scanning screen on the handheld: it shows the current operators and the processes chosen
 * earlier, reads an order barcode from the text field and opens DashBoardM for accepted order
 * kinds. A scan flows from confirm to order_getter, which requests /work/{code} and stores the
 * response in the static Api.workResponse. The screen relies on shared static state:
 * RFID_data.UsersMap and checkList, Api.userProcess and Api.CodeSplitHelper. It also needs a
 * non-empty "userSteps" list extra. Destroying the screen, whether through Back or logout, calls
 * Api.ClearStaticAttrLogout.
 */
package com.selrelix.appsewing.PDA;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.selrelix.appsewing.Entity.ProcessUserRate;
import com.selrelix.appsewing.Entity.UserResponse;
import com.selrelix.appsewing.Entity.workResponse;
import com.selrelix.appsewing.ICodeSplit.CodeSplitHelperFactory;
import com.selrelix.appsewing.IPC.Login_tablet;
import com.selrelix.appsewing.IPC.UpgradeBasicData;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.RFID_data;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseM extends AppCompatActivity {
    String orderCode;
    Button confirm;
    Button logout, bt_view_yield;
    TextView users;
    private EditText barcode;
    ImageView im_title_fanhui;
    /**
     * Taken from Api.userProcess during init.
     */
    List<ProcessUserRate> processUserRate;
    TextView processTxtCheckedM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_m);
        Objects.requireNonNull(getSupportActionBar()).hide();
        im_title_fanhui = findViewById(R.id.im_title_fanhui_M);
        im_title_fanhui.setOnClickListener(view -> {
            finish();

        });

        init();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();// finish当前activity
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the field on every return, so the next scan starts empty.
        this.barcode.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on Back, on the title arrow and after logout, since each of them calls finish.
        Api.ClearStaticAttrLogout();
    }

    private void init() {
        bind();
        this.processUserRate = Api.userProcess;
        StringBuilder sb = new StringBuilder();
        sb.append("当前操作人: ");
        // Lists every operator in RFID_data.UsersMap, separated by spaces, in the map's iteration
        // order.
        for (UserResponse user : RFID_data.UsersMap.values()) {
            sb.append(user.getName()).append(" ");
        }
        users.setText(sb.toString());
        StringBuilder processinfo = new StringBuilder();
        // Each name gets a leading comma and substring(1) drops the first: names A and B give
        // "A,B". An empty list leaves an empty builder, and substring(1) then throws, so the extra
        // must hold at least one entry.
        for (ProcessUserRate process : (List<ProcessUserRate>) getIntent().getSerializableExtra("userSteps")) {
            processinfo.append(",").append(process.getName());
        }
        processTxtCheckedM.setText("已选工序:" + processinfo.substring(1));

        // Stores a newly created helper in the shared Api.CodeSplitHelper field each time the
        // screen is set up.
        Api.CodeSplitHelper = CodeSplitHelperFactory.createCodeSplitHelper();
        // Empties both RFID_data collections before returning to login; finish then leads to
        // onDestroy, which clears Api state.
        logout.setOnClickListener(view -> {
            RFID_data.checkList.clear();
            RFID_data.UsersMap.clear();
            startActivity(new Intent(this, loginPDA.class));
            finish();
        });

        confirm.setOnClickListener(view -> confirm());
        barcode.setText("");
        // Send, Done or a hardware Enter key-down submits the scan; key-up is ignored so one press
        // confirms once, and returning false keeps the editor's default handling.
        barcode.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_SEND  //"发送"
                    || actionId == EditorInfo.IME_ACTION_DONE  //"完成"
                    || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction()))   //　硬件回车键
            {
                confirm();
            }
            return false;
        });
        bt_view_yield.setOnClickListener(view -> startActivity(new Intent(this, ViewYieldM.class)));
    }

    private void bind() {
        users = findViewById(R.id.userM);
        barcode = findViewById(R.id.order);
        confirm = findViewById(R.id.confirm);
        logout = findViewById(R.id.logout);
        processTxtCheckedM = findViewById(R.id.processTxtCheckedM);
        bt_view_yield = findViewById(R.id.bt_view_yield);
    }

    /**
     * 处理扫描的订单条码
     */
    private void confirm() {
        // Trims first, so surrounding whitespace does not fail the prefix and length checks.
        this.orderCode = this.barcode.getText().toString().trim();
        try {
            // When Api.isFastClick returns true the scan is dropped and the field keeps its text.
            if (!Api.isFastClick()) {
                try {
                    // Codes not starting "01", or with 3 or fewer characters, are rejected. Every
                    // other code loses its first two characters: "01A123" becomes "A123".
                    if (!this.orderCode.startsWith("01") || this.orderCode.length() <= 3) {
                        Toast.makeText(this, "不是正确的订单标签！", Toast.LENGTH_SHORT).show();
                        barcode.setText("");
                    } else {
                        this.orderCode = this.orderCode.substring(2);
                        //根据订单号读取订单品类
                        order_getter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    barcode.setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            barcode.setText("");
        }
    }


    private void order_getter() {
        String uri = Api.EndPoint + "/work/" + orderCode;
        RequestQueue requestQueue = App.getRequestQueue();
        // Maps the order's part name to a code; any name not listed gets -1.
        GsonRequest<workResponse> request = new GsonRequest<workResponse>(uri, workResponse.class, Request.Method.GET, null, response -> {
            Api.workResponse = response;
            int part;
            switch (Api.workResponse.getOrder().getPart()) {
                case "抱枕":
                    part = 0;
                    break;
                case "布绑":
                    part = 1;
                    break;
                case "功能帘":
                    part = 2;
                    break;
                case "罗马帘":
                    part = 3;
                    break;
                case "定制窗帘":
                    part = 6;
                    break;
                case "定制窗幔":
                    part = 4;
                    break;
                case "高定窗帘":
                    part = 5;
                    break;
                default:
                    part = -1;
            }
            // A refused order leaves the field empty for the next scan.
            barcode.setText("");
            // Codes 0 to 4 are refused with a message; 5, 6 and -1, meaning any unlisted part,
            // fall to default and open DashBoardM.
            switch (part) {
                case 0:
                    Toast.makeText(this, "暂不支持此订单类型", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    Toast.makeText(this, "暂不支持此订单类型", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                case 3:
                case 4:
                    Toast.makeText(this, "暂仅支持成品窗帘", Toast.LENGTH_LONG).show();
                    break;
                default:
                    startActivity(new Intent(this, DashBoardM.class));
            }
        }, error -> {
            try {
                String res = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                // 426 leads to an upgrade screen, 401 to login on a cleared task, and any other
                // status shows the response body.
                if (error.networkResponse.statusCode == 426) {
                    JSONObject _json = new JSONObject(res);
                    if (_json.get("type").toString().equals("soft")) {

                        String fileName = _json.get("name").toString();
                        Intent intent = new Intent(ChooseM.this, Update.class);
                        intent.putExtra("Url", fileName);
                        startActivity(intent);

                    } else {
                        String fileName = _json.get("name").toString();
                        String url = Api.ResourcePath + "/" + fileName;
                        String version = _json.getString("version");
                        showDialog(url, version);

                    }


                } else if (error.networkResponse.statusCode == 401) {
                    startActivity(new Intent(this, loginPDA.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), res, Toast.LENGTH_LONG).show();
                }
                // This branch and every catch below clear the field, so a failed lookup never
                // leaves the old code in place.
                barcode.setText("");

            } catch (UnsupportedEncodingException e) {
                Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
                barcode.setText("");
            } catch (JSONException e1) {
                Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
                barcode.setText("");
            } catch (Exception e2) {
                Toast.makeText(getApplicationContext(), e2.getMessage(), Toast.LENGTH_LONG).show();
                barcode.setText("");
            }
        });
        requestQueue.add(request);
    }

    /**
     * Opens UpgradeBasicData rather than a dialog, passing the full URL as "Url" and the version
     * as "Ver".
     */
    public void showDialog(String url, String version) {
        Intent intent = new Intent(this, UpgradeBasicData.class);
        intent.putExtra("Url", url);
        intent.putExtra("Ver", version);
        startActivity(intent);

    }


}
