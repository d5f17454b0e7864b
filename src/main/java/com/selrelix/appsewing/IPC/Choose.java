/*
 * Drives the screen where a logged-in sewing worker opens an order and checks daily output. An
 * order code comes from the text box, the confirm button or an RFID reader through execute or
 * tagCallback. Each path reaches handled_data, which strips the "01" prefix. order_getter then
 * fetches the work record with Volley, stores it in Api.workResponse and opens a dashboard chosen
 * by the order's part. The flag field gates tag and keyboard input so one code is taken at a time;
 * the query button instead calls yield, which sums the chosen user's output for a date and fills
 * the list.
 */
package com.selrelix.appsewing.IPC;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.ProcessUserRate;
import com.selrelix.appsewing.Entity.UserResponse;
import com.selrelix.appsewing.Entity.Yields;
import com.selrelix.appsewing.Entity.workResponse;
import com.selrelix.appsewing.ICodeSplit.CodeSplitHelperFactory;
import com.selrelix.appsewing.PDA.Update;
import com.selrelix.appsewing.PDA.loginPDA;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.DialogDatePickerSelect;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.RFID_data;
import com.selrelix.appsewing.Uitilitys.SoundPlayUtils;
import com.selrelix.appsewing.Uitilitys.Utils;
import com.selrelix.appsewing.Uitilitys.rfid.HelpUtil;
import com.milerio.own.comm.callbackimp.CallBack;
import com.milerio.own.ntzzDecode.MacCmd;
import com.milerio.trans18.ReadTag;
import com.milerio.trans18.TagCallback;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both reader callback interfaces because HelpUtil can deliver tags through either one,
 * depending on which reader it sets up.
 */
public class Choose extends AppCompatActivity implements CallBack, TagCallback {

    TextView showDate;
    Button bt_reset_choose, bt_clear;
    Button logout, query;
    EditText order_enter;
    TextView stepContent;
    TextView users;
    /**
     * Id of the user whose output yield queries; 0 means no valid choice, and yield rejects it.
     */
    private int checkedUser;
    TextView y_totalCount, y_totalPrice;
    ListView yList;
    private String orderCode;
    /**
     * True while a scanned or typed order code may be accepted; cleared as soon as one is taken so
     * repeated reads of the same tag start no further requests, and set again in onResume, on a
     * rejected code and on most error paths.
     */
    private boolean flag = false;
    /**
     * Holds the last yield response; fillData hands this field to the adapter, so it must be
     * assigned before fillData runs.
     */
    Yields[] _yields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, which is why this comes ahead
        // of super.onCreate and setContentView.
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooce);
        //隐藏ActionBar
        Objects.requireNonNull(getSupportActionBar()).hide();
        Button start = findViewById(R.id.btnConfirm);
        logout = findViewById(R.id.choose_logout);
        showDate = findViewById(R.id.editTextDate);
        order_enter = findViewById(R.id.orderCode);
        stepContent = findViewById(R.id.steps_content);
        users = findViewById(R.id.usersLogged);
        query = findViewById(R.id.query);
        bt_clear = findViewById(R.id.bt_clear);
        bt_reset_choose = findViewById(R.id.bt_reset_choose);
        yList = findViewById(R.id.y_list);
        y_totalCount = findViewById(R.id.y_totalCount);
        y_totalPrice = findViewById(R.id.y_totalPrice);
        // init reads the users view and the logged-in user map, so the views must already be
        // bound.
        init();
        start.setOnClickListener((l) -> {
            // The typed code gets "01" put in front so it passes the same check as a tag read;
            // typing "A123" gives "01A123" and orderCode "A123". flag is not checked here, so the
            // button works even while a scan is being handled.
            handled_data("01" + order_enter.getText().toString().trim());
            // The 100 ms delayed message clears the box and hides the keyboard on the main looper
            // after handled_data has returned.
            Message message = handler.obtainMessage();
            message.what = 10086;
            handler.sendMessageDelayed(message, 100);
        });
        logout.setOnClickListener((l) -> {
            Toast.makeText(getApplicationContext(), "当前用户已全部退出", Toast.LENGTH_LONG).show();
            // Emptying the map logs out every user before the screen closes.
            RFID_data.UsersMap.clear();
            finish();
            Api.ClearStaticAttrLogout();
        });
        showDate.setOnClickListener(i -> {
            DialogDatePickerSelect dialogDatePickerSelect = new DialogDatePickerSelect(this, ((year, month, day, hour, minute, date) -> {
                showDate.setText(date);
            }));
            dialogDatePickerSelect.showDatePickView("选择时间", 1);
        });
        users.setOnClickListener(i -> {
            // Lists the names of all logged-in users in the map's iteration order.
            showSingleAlertDialog(RFID_data.UsersMap.values().stream().map(UserResponse::getName).toArray(String[]::new));
        });
        query.setOnClickListener(i -> {
            String date = showDate.getText().toString().trim();
            // Text equal to the placeholder means no date has been picked yet.
            if (!date.equals("点击选择查询日期")) {
                this.yield(date);
            } else {
                Toast.makeText(this, "请选择日期", Toast.LENGTH_SHORT).show();
            }
        });
        bt_clear.setOnClickListener(i -> {
            // Resets only the views; _yields and checkedUser are kept.
            y_totalCount.setText("总共完成工序0个");
            y_totalPrice.setText("合计0元");
            yList.setAdapter(null);
        });
        order_enter.setOnEditorActionListener((v, actionId, event) -> {
            // Send, Done or an Enter key-down, as sent by a keyboard-style scanner, submits the
            // box.
            if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                // Unlike the button, the text here is passed unchanged, so it must already start
                // with "01" to be accepted.
                if (flag) {
                    flag = false;
                    inv(order_enter.getText().toString().trim());
                }
                Message message = handler.obtainMessage();
                message.what = 10086;
                handler.sendMessageDelayed(message, 100);
            }
            // Returning false lets the editor's default action handling also run.
            return false;
        });
        //读写器模块
        if (Utils.IsOutSerialPort(this)) {
            // With the external serial port the reader is opened once here and stays open across
            // pause; the reset button reopens it and re-arms flag.
            HelpUtil.DoSerialPort(this, this, this, true);
            bt_reset_choose.setVisibility(View.VISIBLE);
            bt_reset_choose.setOnClickListener((l) -> {
                flag = true;
                HelpUtil.initRFID(this, this, this, Utils.SERIAL_PORT_OUT);
            });
        } else {
            bt_reset_choose.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        secondHide();
        // Re-armed each time the screen comes back, for example after a dashboard started by
        // order_getter finishes.
        flag = true;
        // The built-in reader is opened on resume and closed on pause, so its tags only arrive
        // while this screen is in the foreground.
        if (!Utils.IsOutSerialPort(this)) {
            HelpUtil.DoSerialPort(this, this, this, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        flag = false;
        if (!Utils.IsOutSerialPort(this)) {
            HelpUtil.DoSerialPort(this, null, null, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void execute2(String[] strings) {

    }

    @Override
    public void execute3(String[] strings) {

    }

    @Override
    public void execute(String[] strings) {
        // strings[1] carries the command code in decimal; only read-UII replies are handled, and
        // strings[0] is the raw data that getTagByCons turns into an EPC.
        if (Integer.parseInt(strings[1], 10) == MacCmd.RCP_CMD_READ_C_UII) {
            String EPCNumber = HelpUtil.getTagByCons(strings[0]);
            // Only EPCs starting with "01" count as order tags; flag is cleared before inv so
            // further reads are dropped until something re-arms it.
            if (EPCNumber.startsWith("01") && flag) {
                flag = false;
                inv(EPCNumber);
                // A sound is played only on this reader path; tagCallback plays none.
                SoundPlayUtils.play(1);
            }
        }
    }

    @Override
    public void tagCallback(ReadTag tag) {
        String epcId = tag.epcId;
        String EPCNumber = HelpUtil.getTagByComm(epcId);
        // Same "01" and flag gate as execute, for the other reader's callback.
        if (EPCNumber.startsWith("01") && flag) {
            flag = false;
            inv(EPCNumber);
        }
    }

    @Override
    public int tagCallbackFailed(int i) {
        return 0;
    }

    private void init() {
        // Defaults to the first logged-in user, falling back to a new empty UserResponse when the
        // map is empty.
        UserResponse collect = RFID_data.UsersMap.values().stream().findFirst().orElse(new UserResponse());
        checkedUser = collect.getUser();
        users.setText(collect.getName());
        StringBuilder stringBuilder = new StringBuilder();
        List<ProcessUserRate> processList = Api.userProcess;
        try {
            // Each name gets a leading comma and substring(1) below drops the first one: "A" and
            // "B" give ",A,B", shown as "A,B". An exception from the loop is shown as a toast and
            // the label is still set.
            for (ProcessUserRate Process : processList) {
                stringBuilder.append(",").append(Process.getName());
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        stepContent.setText("已选工序:" + (TextUtils.isEmpty(stringBuilder) ? "" : stringBuilder.substring(1)));
        // A new split helper is created each time this screen is created.
        Api.CodeSplitHelper = CodeSplitHelperFactory.createCodeSplitHelper();

    }


    private void inv(String strNew) {
        handled_data(strNew);
    }

    private void handled_data(String data) {
        try {
            // A repeat that comes too quickly is dropped, but flag is re-armed so the next read
            // can still be taken.
            if (Api.isFastClick()) {
                flag = true;
                return;
            }
            try {
                // Needs "01" plus at least two more characters: "01A" (length 3) is rejected,
                // "01AB" gives orderCode "AB".
                if (data.startsWith("01") && data.length() > 3) {
                    orderCode = data.substring(2);
                    // Sleeps 600 ms on the calling thread before sending the request; from the
                    // button or the editor that is the main thread.
                    Thread.sleep(600);
                    order_getter();
                } else {
                    // A rejected code re-arms flag and posts 10087 so the toast is shown through
                    // the main-looper handler.
                    flag = true;
                    Message message = handler.obtainMessage();
                    message.what = 10087;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = true;
        }
    }

    /**
     * Runs on the main looper: 10086 clears and refocuses the order box, 10087 shows the wrong-tag
     * toast.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            //处理UI的方法
            switch (msg.what) {
                case 10086: {
                    order_enter.setText("");
                    HideSoftInput();
                    break;
                }
                case 10087: {
                    Toast.makeText(Choose.this, "不是正确的订单标签！", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };

    //隐藏软键盘
    private void HideSoftInput() {
        InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        if (manager != null)
            manager.hideSoftInputFromWindow(order_enter.getWindowToken(), 0);
        // Focus goes back to the box so the next typed or scanned code lands there.
        order_enter.setFocusable(true);
        order_enter.setFocusableInTouchMode(true);
        order_enter.requestFocus();
    }

    //列表选择框
    private void showSingleAlertDialog(String[] arrays) {
        AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
        singleChoiceDialog.setTitle("请选择");
        int count = 0;
        // Finds the currently selected user so its row starts checked; names are matched with
        // contains, the last match wins, and row 0 is the default.
        UserResponse collect = RFID_data.UsersMap.values().stream().filter(user -> user.getUser() == checkedUser).findFirst().orElse(null);
        for (int i = 0; i < arrays.length; i++) {
            if (collect != null && arrays[i].contains(collect.getName())) {
                count = i;
            }
        }
        final int[] all = {count};//标志当前选择的按钮
        singleChoiceDialog.setSingleChoiceItems(arrays, all[0],
                (dialogInterface, i) -> {
                    users.setText(arrays[i]);
                    // Maps the tapped name back to an id by exact equality, taking the first
                    // match; 0 if none, which yield rejects.
                    checkedUser = RFID_data.UsersMap.values().stream().filter(user -> user.getName().equals(arrays[i])).map(UserResponse::getUser).findFirst().orElse(0);

                });
        singleChoiceDialog.setPositiveButton("确定",
                (dialogInterface, i) -> dialogInterface.dismiss());
        AlertDialog dialog = singleChoiceDialog.create();
        dialog.show();
    }

    public void setFullScreen() {
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //始终隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * 从新隐藏状态栏和导航栏
     */
    public void secondHide() {
        // The new flags are ORed into the current ones so other flags are kept; IMMERSIVE keeps
        // the bars hidden until the user swipes.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE);
        Utils.collapse(this, true);
    }

    private void order_getter() {
        // orderCode must already have been set by handled_data.
        String url = Api.EndPoint + "/work/" + orderCode;
        RequestQueue queue = App.getRequestQueue();
        GsonRequest<workResponse> gsonRequest = new GsonRequest<>(url, workResponse.class, Request.Method.GET, null, response -> {
                    // The response is stored globally so the dashboard started next can read it.
                    Api.workResponse = response;
                    // Two part names open DashboardRope, three open DashboardValanceOrBlind, any
                    // other opens Dashboard. flag is not re-armed on success; onResume does that
                    // when the user comes back.
                    switch (response.getOrder().getPart()) {
                        case "抱枕":
                        case "布绑":
                            startActivity(new Intent(this, DashboardRope.class));
                            break;
                        case "罗马帘":
                        case "定制窗幔":
                        case "功能帘":
                            startActivity(new Intent(this, DashboardValanceOrBlind.class));
                            break;
                        default:
                            startActivity(new Intent(this, Dashboard.class));
                    }
                }, error -> {
                    //处理异常
                    try {
                        // The error body is decoded with the charset from the response headers;
                        // when there is no networkResponse the resulting exception goes to the
                        // last catch, which shows its message and re-arms flag.
                        String errorInfo = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        // A 426 reply asks for an upgrade: type "soft" opens Update with name as
                        // the URL; any other type joins name to ResourcePath and opens
                        // UpgradeBasicData with the version. Neither branch re-arms flag.
                        if (error.networkResponse.statusCode == 426) {
                            // 升级
                            JSONObject jsonObject = new JSONObject(errorInfo);
                            if (jsonObject.get("type").toString().equals("soft")) {
                                //跳对话框
                                String url1 = jsonObject.get("name").toString();
                                Intent intent = new Intent(this, Update.class);
                                intent.putExtra("Url", url1);
                                startActivity(intent);
                            } else {
                                String url1 = Api.ResourcePath + "/" + jsonObject.get("name").toString();
                                showDialog(url1, jsonObject.getString("version"));
                                Thread.sleep(1500);
                            }

                        } else if (error.networkResponse.statusCode == 401) {
                            // A 401 clears the task and restarts at the login screen.
                            startActivity(new Intent(this, Login_tablet.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_LONG).show();
                            Thread.sleep(1500);
                            // Other errors show the server's text and re-arm flag only after 1.5
                            // s.
                            flag = true;
                        }
                    } catch (UnsupportedEncodingException e) {
                        Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
                        flag = true;
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
                        flag = true;
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        flag = true;
                    }
                }
        );
        queue.add(gsonRequest);
    }


    /**
     * UpgradeBasicData receives the archive URL and version as the "Url" and "Ver" extras.
     */
    public void showDialog(String url, String version) {
        Intent intent = new Intent(this, UpgradeBasicData.class);
        intent.putExtra("Url", url);
        intent.putExtra("Ver", version);
        startActivity(intent);
    }

    private void yield(String date) {
        if (checkedUser == 0) {
            Toast.makeText(getApplicationContext(), "选择错误！", Toast.LENGTH_LONG).show();
            return;
        }
        // For checkedUser 7 this requests EndPoint + "/work/7/yield?time=" followed by the chosen
        // date text.
        String url = Api.EndPoint + "/work/" + checkedUser + "/yield?time=" + date;
        RequestQueue queue = App.getRequestQueue();
        GsonRequest<Yields[]> gsonRequest = new GsonRequest<>(url, Yields[].class, Request.Method.GET, null, response -> {
            if (response != null) {
                // Names line up by index with response; an entry whose process id matches no
                // Api.process item stays null.
                String[] process1 = new String[response.length];
                // 初始值为0，然后依次与数组中的元素进行累加
                double sum = 0.0;
                for (Yields yields : response) {
                    sum += yields.getPrice();
                }
                int i;
                for (int j = 0; j < response.length; j++) {
                    for (i = 0; i < Api.process.size(); i++) {
                        // If several process entries match, the last one's name is kept.
                        if (response[j].process == Api.process.get(i).getId()) {
                            process1[j] = Api.process.get(i).getName();
                        }
                    }
                }
                // Stored before fillData because fillData reads the field, not its parameters.
                _yields = response;
                fillData(process1, response.length, sum);
            } else {
                Toast.makeText(getApplicationContext(), "没有信息", Toast.LENGTH_LONG).show();
            }
        }, error -> {
            //处理异常
            try {
                String errorInfo = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                // Same 426 and 401 handling as order_getter, but without the sleep or any flag
                // change.
                if (error.networkResponse.statusCode == 426) {
                    // 升级
                    JSONObject jsonObject = new JSONObject(errorInfo);
                    if (jsonObject.get("type").toString().equals("soft")) {
                        //跳对话框
                        String url1 = jsonObject.get("name").toString();
                        Intent intent = new Intent(this, Update.class);
                        intent.putExtra("Url", url1);
                        startActivity(intent);
                    } else {
                        String url1 = Api.ResourcePath + "/" + jsonObject.get("name").toString();
                        showDialog(url1, jsonObject.getString("version"));
                    }

                } else if (error.networkResponse.statusCode == 401) {
                    startActivity(new Intent(this, Login_tablet.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_LONG).show();
                }
            } catch (UnsupportedEncodingException e) {
                Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        queue.add(gsonRequest);
    }

    public void fillData(String[] processes, int _num, double _price) {
        // new BigDecimal(double) keeps the double's exact value before HALF_UP rounding to 2
        // places; 12.5 + 3.125 = 15.625 is exact and shows as "合计15.63元".
        BigDecimal b = new BigDecimal(_price);
        double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        y_totalCount.setText("总共完成工序" + _num + "个");
        y_totalPrice.setText("合计" + f1 + "元");
        // The adapter gets the yield records and the process names array that lines up with them
        // by index.
        YieldAdapter adapter = new YieldAdapter(_yields, processes, this);
        yList.setAdapter(adapter);
    }
}
