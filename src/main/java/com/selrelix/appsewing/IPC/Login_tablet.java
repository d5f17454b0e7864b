/*
 * Runs the sign-in screen of a tablet station, where one or more workers log in by RFID card or by
 * a typed or scanned code before production work starts. Each read goes into RFID_data.tag and is
 * registered in RFID_data.UsersMap with a null placeholder. handled_data splits the tag into
 * worker id and code, and PreLogin gets that worker's token and replaces the placeholder with the
 * server response. The Login button posts every collected token with the salt made for the first
 * user, then product_steps_getter loads the processes, and showMultiAlertDialog leads on to
 * Choose. The reader callbacks are detached with HelpUtil.DoSerialPort(false) while a request is
 * running and reattached when it ends, and view updates from callbacks go through vHandler.
 */
package com.selrelix.appsewing.IPC;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.LoginResponse;
import com.selrelix.appsewing.Entity.ProcessUserRate;
import com.selrelix.appsewing.Entity.StepsResponse;
import com.selrelix.appsewing.Entity.Supplier;
import com.selrelix.appsewing.Entity.UserResponse;
import com.selrelix.appsewing.PDA.Update;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.DefaultSharedPreferencesUtil;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.PrinterBroadcastReceiver;
import com.selrelix.appsewing.Uitilitys.RFID_data;
import com.selrelix.appsewing.Uitilitys.RestartAPPTool;
import com.selrelix.appsewing.Uitilitys.SoundPlayUtils;
import com.selrelix.appsewing.Uitilitys.Utils;
import com.selrelix.appsewing.Uitilitys.printer.PrinterManager;
import com.selrelix.appsewing.Uitilitys.printer.UsbDeviceList;
import com.selrelix.appsewing.Uitilitys.rfid.HelpUtil;
import com.milerio.own.comm.callbackimp.CallBack;
import com.milerio.own.ntzzDecode.MacCmd;
import com.milerio.trans18.ReadTag;
import com.milerio.trans18.TagCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card reads arrive through both CallBack.execute and TagCallback.tagCallback, and both feed the
 * same placeholder-and-dispatch logic. The activity also finds and opens a USB printer and keeps
 * the screen in immersive full-screen mode.
 */
public class Login_tablet extends AppCompatActivity implements CallBack, TagCallback {
    Button init, login, logout, btn_reset, init_printer, btn_addUser;
    Button button_restart;
    EditText username;
    TextView user_list, welcomeHint;
    private TextView tvConnState;
    /**
     * Last eight characters of the current tag, sent as the code query parameter by PreLogin.
     */
    private String code;
    /**
     * User number from the latest PreLogin response; it becomes the key of that user's token in
     * users.
     */
    int user_rp;
    /**
     * Worker number parsed from the middle of the tag. usbConn also passes it to the
     * PrinterManager builder as its id.
     */
    private int id;
    private UsbManager usbManager;
    PrinterBroadcastReceiver mBroadcastReceiver;
    PrinterManager printerManager;
    /**
     * Comma-separated names shown in user_list. It is static, so it outlives one activity
     * instance, and it is reset by logoutRq and replaced on FIRST_USER.
     */
    private static String usersHint = "";
    /**
     * token is the latest user's token. salt is made once per session for the first user and sent
     * again in the Login body. basicdata holds the raw Supplier.json text that is handed to
     * Choose.
     */
    String token, salt, basicdata;
    /**
     * URL-encoded form of salt, appended as the salt query parameter of each PreLogin. It is
     * static, so every instance shares it.
     */
    private static String URL;
    /**
     * Number of successful PreLogins since the last logout. Zero makes the next read a FIRST_USER,
     * which creates a new salt.
     */
    int count = 0;//监控增减人员
    private AlertDialog alertDialog, alertDialog1;
    /**
     * Message what codes. FIRST_USER and ADD_USER are also passed as userCode through
     * handled_data, PreLogin and initView.
     */
    private final int LOGGING = 14, FIRST_USER = 11, ADD_USER = 12, LOGOUT = 13, SHOW = 15, NET_PROBLEM = 443;

    /**
     * COLLAPSE_SB_PERIOD is a 100 ms delay, used both for collapsing the status bar and for
     * clearing the code field. The other values are what codes read by vHandler.
     */
    private final int COLLAPSE_SB_PERIOD = 100, COLLAPSE_STATUS_BAR = 1000, TOAST_E_401 = 401, TOAST_E_JSON = 4002, TOAST_E_UNKNOWN = 4001, TOAST_E_RUNTIME = 4003, TOAST_E = 4000;
    private final int TOAST_WRONG_BARCODE = 6001, TOAST_REMOVE_BARCODE = 6002, TOAST_WRONG_SERIAL_PORT = 6003;

    /**
     * Maps a user number, as a string, to that user's token, and is sent as the users field of the
     * Login POST. A user number seen again overwrites its earlier token.
     */
    Map<String, String> users;
    /**
     * Text for the TOAST_E case. It must be set before the message is sent, because the message
     * carries only its what code.
     */
    String ErrorMsg;
    private final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH};
    /**
     * Filled by checkPermission with each entry of permissions that is not yet granted.
     */
    ArrayList<String> per = new ArrayList<>();
    /**
     * Shared Message. Each sender takes a fresh one from obtainMessage before sending, because a
     * Message that is still queued cannot be sent again.
     */
    Message ToastMsg = new Message();

    /**
     * Bound to the main looper, so code running on reader or network callbacks can post view
     * changes here as what codes.
     */
    @SuppressLint("HandlerLeak")
    private final Handler vHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(@NonNull Message message) {
            switch (message.what) {
                case NET_PROBLEM:
                    welcomeHint.setText("网络错误，请重试");
                    break;
                case TOAST_REMOVE_BARCODE:
                    // Empties the code field and puts focus back on it, so the next scan is typed
                    // into a blank field.
                    username.setText("");
                    HideSoftInput();
                    break;
                case TOAST_WRONG_SERIAL_PORT:
                    Toast.makeText(getApplicationContext(), "打开串口失败!", Toast.LENGTH_SHORT).show();
                    break;
                case LOGGING:
                    welcomeHint.setText("登录中...");
                    break;
                case COLLAPSE_STATUS_BAR:
                    Utils.collapse(Login_tablet.this, true);
                    break;
                case LOGOUT:
                    // Logout runs here so that its view changes and map clearing happen on the
                    // main thread.
                    logoutRq();
                    break;
                case SHOW:
                    alertDialog1.show();
                    break;
                case TOAST_WRONG_BARCODE:
                    Toast.makeText(Login_tablet.this, "无效条码！", Toast.LENGTH_LONG).show();
                    welcomeHint.setText("当前登录：");
                    break;
                case TOAST_E_JSON:
                    Toast.makeText(Login_tablet.this, "解析失败！", Toast.LENGTH_LONG).show();
                    welcomeHint.setText("当前登录：");
                    break;
                case TOAST_E_UNKNOWN:
                    Toast.makeText(Login_tablet.this, "未知错误！", Toast.LENGTH_LONG).show();
                    break;
                case TOAST_E_RUNTIME:
                    Toast.makeText(Login_tablet.this, "网络请求超时", Toast.LENGTH_LONG).show();
                    break;
                case TOAST_E:
                    Toast.makeText(Login_tablet.this, ErrorMsg, Toast.LENGTH_LONG).show();
                    break;
                case TOAST_E_401:
                    Toast.makeText(Login_tablet.this, "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because Android accepts
        // requestWindowFeature only before content is added.
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_tablet);
        Objects.requireNonNull(getSupportActionBar()).hide();
        // Loads the saved SP_DATA string into Api.Data, or an empty string if nothing was saved.
        Api.Data = DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).getString(DefaultSharedPreferencesUtil.SP_DATA, "");
        initialize();
        // The port depends on Utils.IsOutSerialPort. The reset button repeats the same choice when
        // it reinitialises the reader.
        if (Utils.IsOutSerialPort(this))
            HelpUtil.initRFID(this, this, this, Utils.SERIAL_PORT_OUT);
        else
            HelpUtil.initRFID(this, this, this, Utils.SERIAL_PORT_OWN);
        // A new instance starts with no user. This matters when the 401 branch of
        // product_steps_getter restarts this activity in a cleared task.
        Api.UserName = "";
        users = new HashMap<>();
        RFID_data.UsersMap.clear();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Picks up the shared manager. tryConnPrinter acts only when it reports no connection, so
        // an existing connection is kept.
        printerManager = PrinterManager.getPrinterManager();
        tryConnPrinter();
        if (printerManager.getConnState()) {
            tvConnState.setText(getString(R.string.printer_connected) + "\n" + PrinterManager.getConnDeviceInfo());
        } else {
            tvConnState.setText(getString(R.string.printer_unconnected));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-hides the system bars, which can reappear while another screen is shown.
        secondHide();
        // With no one registered, LOGOUT resets the view and reattaches the reader. Otherwise only
        // the reader is reattached, so users signed in before opening Choose stay listed on
        // return.
        if (RFID_data.UsersMap.size() == 0) sendMsg(LOGOUT);//清空已登录用户
        else HelpUtil.DoSerialPort(this, this, this, true);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches the reader callbacks so that cards read while this screen is hidden are not
        // registered here.
        HelpUtil.DoSerialPort(this, null, null, false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initBroadcast, which runs once from onCreate
        // through initialize.
        unregisterReceiver(mBroadcastReceiver);
    }

    private void initialize() {
        init = findViewById(R.id.button_init);
        login = findViewById(R.id.button_login);
        init_printer = findViewById(R.id.button_init2);
        btn_addUser = findViewById(R.id.btnAddUser);
        btn_reset = findViewById(R.id.button_reset);
        logout = findViewById(R.id.button_logout);
        user_list = findViewById(R.id.user_list);
        welcomeHint = findViewById(R.id.welcomeHint);
        TextView versionView = findViewById(R.id.ipc_version);
        tvConnState = findViewById(R.id.tv_connState);
        usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
        username = findViewById(R.id.username);
        // Hides the typed characters. With IME_ACTION_DONE, Enter delivers an editor action that
        // barCodeEditor handles.
        username.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);// 密码不可见
        username.setImeOptions(EditorInfo.IME_ACTION_DONE);//enter键
        username.setFocusable(true);
        username.setFocusableInTouchMode(true);
        username.requestFocus();

        button_restart = findViewById(R.id.button_restart);

//      将版本号显示到文本
        versionView.setText("版本号:" + Api.Version);

        // Keeps the soft keyboard closed even though the field takes focus, so input comes from a
        // scanner.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  //隐藏输入法
        checkPermission();
        initBroadcast();
        initsp();
//      跳转到配置映射文件，初始化参数设置
        init.setOnClickListener(view -> {
                    Intent intent = new Intent(Login_tablet.this, Settings.class);
                    startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(Login_tablet.this).toBundle());

                }
        );

//      登录
        try {
            // Login goes ahead only when at least one user is registered and none is still a null
            // placeholder, meaning no PreLogin is pending or failed. The reader is detached first
            // and is reattached by the Login error path or later by onResume.
            login.setOnClickListener(view -> {
                boolean ifreadcard = false;

                // A null value means that tag's PreLogin has not yet stored a response.
                for (UserResponse userResponse : RFID_data.UsersMap.values()) {
                    if (userResponse == null) {
                        ifreadcard = true;
                        break;
                    }
                }
                if (RFID_data.UsersMap.size() > 0 && !ifreadcard) {
                    HelpUtil.DoSerialPort(this, null, null, false);
                    try {
                        Login();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(this.getApplicationContext(), "当前登录人员数据异常，请注销后重试", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            welcomeHint.setText("当前登录：");
            HelpUtil.DoSerialPort(this, this, this, true);
            Toast.makeText(this, "登录时发生意外！请重试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        logout.setOnClickListener(view -> {
            sendMsg(LOGOUT);
        });
        // Reinitialises the reader and removes the current tag from the map, so the same card can
        // be read again. Then it retries the printer.
        btn_reset.setOnClickListener(view -> {
            if (Utils.IsOutSerialPort(this))
                HelpUtil.initRFID(this, this, this, Utils.SERIAL_PORT_OUT);
            else
                HelpUtil.initRFID(this, this, this, Utils.SERIAL_PORT_OWN);
            // Without this removal the last tag would stay in the map, and a new read of it would
            // be ignored as a duplicate.
            RFID_data.UsersMap.remove(RFID_data.tag);
            tryConnPrinter();
            Toast.makeText(this, "重置读卡器成功", Toast.LENGTH_SHORT).show();
        });
        username.setOnEditorActionListener(new barCodeEditor());

//      连接打印机
        init_printer.setOnClickListener(view -> {
            Intent intent = new Intent(Login_tablet.this, UsbDeviceList.class);
            // Request code 2 is matched in onActivityResult, which opens the chosen USB device.
            startActivityForResult(intent, 2);
        });

//      输入员工号登录
        btn_addUser.setOnClickListener(new addUser());

        button_restart.setOnClickListener(view -> {
            RestartAPPTool.restartAPP(this);
        });
    }


    /**
     * Does nothing when a printer is connected or when neither label nor surplus printing is
     * enabled in settings. Otherwise it walks the USB devices in sorted name order, skips those
     * whose first interface is not of the printer class, opens a device it has permission for, and
     * asks for permission otherwise. It sleeps 400 ms per device on the calling thread, which is
     * the main thread when called from onStart, so three devices add about 1.2 s. If still
     * unconnected, it sends state broadcast 4608 to the receiver.
     */
    private void tryConnPrinter() {
        if (!printerManager.getConnState()) {
            boolean ifLabelPrint = DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).getBoolean(DefaultSharedPreferencesUtil.SP_IS_LABEL_PRINT, false);
            boolean ifSurplusPrint = DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).getBoolean(DefaultSharedPreferencesUtil.SP_IS_SURPLUS_PRINT, false);
            if (ifLabelPrint || ifSurplusPrint) {
//              初始化USB打印机
                UsbManager usbManager = (UsbManager) getApplicationContext().getSystemService(Context.USB_SERVICE);
                HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
                // Sorting by name gives the walk a fixed order, so the same printer is tried first
                // each time.
                Set<String> keySet = new TreeSet<>((o1, o2) -> o1.compareTo(o2));
                keySet.addAll(deviceList.keySet());
                for (String name : keySet) {
                    UsbDevice usbDevice = deviceList.get(name);
                    if (usbDevice == null) {
                        continue;
                    } else if (printerManager.getConnState()) {
                        break;
                    } else if (usbDevice.getInterface(0).getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER) {
                        continue;
                    } else if (usbManager.hasPermission(usbDevice)) {
                        usbConn(usbDevice);
                    } else {
                        PendingIntent permissionIntent = PendingIntent.getBroadcast(
                                this, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
                        usbManager.requestPermission(usbDevice, permissionIntent);
                    }
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!printerManager.getConnState()) {
                    printerManager.sendStateBroadcast(4608);
                }
            }
        }
    }

    /**
     * The receiver is given tvConnState so it can update the connection text on USB permission
     * results, attach and detach events, and connect-state broadcasts.
     */
    private void initBroadcast() {
        mBroadcastReceiver = new PrinterBroadcastReceiver(this.getApplicationContext(), tvConnState);
        IntentFilter intentFilter = new IntentFilter();
        // This action must match the Intent wrapped in the PendingIntents of tryConnPrinter and
        // onActivityResult, or the permission reply is not delivered to the receiver.
        intentFilter.addAction("com.android.example.USB_PERMISSION");
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction("action_connect_state");
        this.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    boolean ifLabelPrint = DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).getBoolean(DefaultSharedPreferencesUtil.SP_IS_LABEL_PRINT, false);
                    boolean ifSurplusPrint = DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).getBoolean(DefaultSharedPreferencesUtil.SP_IS_SURPLUS_PRINT, false);
                    if (ifLabelPrint || ifSurplusPrint) {
                        if (printerManager.getConnState()) {
                            printerManager.closePort();
                        }
                        UsbDevice usbDevice = Utils.getUsbDeviceFromName(this, data.getStringExtra("usb_name"));
                        // 打印机编号为7
                        if (usbDevice.getInterface(0).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                            if (usbManager.hasPermission(usbDevice)) {
                                usbConn(usbDevice);
                            } else {
                                PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
                                usbManager.requestPermission(usbDevice, permissionIntent);
                            }
                        } else {
                            printerManager.sendStateBroadcast(2304);
                        }
                    } else {
                        Utils.toast(getApplicationContext(), "未在配置选项里配置打印机");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces printerManager with a new instance built for this device, so later getConnState
     * checks refer to it, and then opens its port.
     */
    private void usbConn(UsbDevice usbDevice) {
        printerManager = new PrinterManager.Build().setId(id)
                .setConnMethod(PrinterManager.CONN_METHOD.USB)
                .setUsbDevice(usbDevice)
                .setContext(this.getApplicationContext())
                .build();
        printerManager.openPort();
    }


    private void initsp() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.str_cpclmode));
        list.add(getString(R.string.str_tscmode));
        list.add(getString(R.string.str_escmode));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
    }

    /**
     * Only records the missing permissions in per.
     */
    private void checkPermission() {//逐个判断权限
        for (String str : permissions) {
            if (ContextCompat.checkSelfPermission(this, str) != PackageManager.PERMISSION_GRANTED) {//没有授权
                per.add(str);
            }
        }
    }

    public void setFullScreen() {
        // Has to run before any content is set, as the inline note says for the title bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //要放在 getSupportActionBar().hide()//去掉标题栏之前
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
    }

    public void secondHide() {
        // ORs the hide flags onto the current flags, so any flags already set are kept.
        int uiOption = getWindow().getDecorView().getSystemUiVisibility();
        int hideNavigation = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE;
        int fullscreen = View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOption | hideNavigation | immersive | fullscreen);
//      延迟后收起状态栏
        vHandler.sendEmptyMessageDelayed(COLLAPSE_STATUS_BAR, COLLAPSE_SB_PERIOD);
    }

//  获取GMT时间
    public static String getGMTTime() {
        // Produces an English weekday and month abbreviation, the day, the year, a 24-hour time
        // and the literal GMT, in the GMT zone. Locale.US keeps the names the same on any device
        // language. The result serves as the session salt.
        Calendar calendar = Calendar.getInstance();
        //设置格式
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        //设置时区 - GMT
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        //获取GMT时间
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Returns an empty string for null or empty input and when encoding fails. Otherwise it
     * URL-encodes as UTF-8, so a value such as "12:00:00 GMT" becomes "12%3A00%3A00+GMT", with the
     * space turned into a plus sign.
     */
    public String toURLEncoded(String paramString) {
        if (paramString == null || paramString.equals("")) {
            System.out.println("toURLEncoded error:" + paramString);
            return "";
        }
        try {
            String str = new String(paramString.getBytes(), "UTF-8");
            str = URLEncoder.encode(str, "UTF-8");
            return str;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return "";
    }

    /**
     * LOGOUT and SHOW are only posted to vHandler. Any other code is treated as a login kind and
     * runs handled_data on the caller's thread with the current RFID_data.tag. The success sound
     * plays only for the built-in serial port.
     */
    public void sendMsg(int f) {
        Message msg = vHandler.obtainMessage();
        msg.what = f;
        switch (f) {
            case LOGOUT://退出重登
                vHandler.sendMessage(msg);
                break;
            case SHOW:
                vHandler.sendMessage(msg);
                break;
            default://登陆（读卡、联网、填充UI）
                if (!Utils.IsOutSerialPort(this))
                    SoundPlayUtils.play(1);//播放成功提示音
                hintChange_logging();//登录中。。。。显示
                handled_data(RFID_data.tag, f);
                break;
        }
    }

    /**
     * Goes through the handler because it can be called from a reader callback rather than the
     * main thread.
     */
    private void hintChange_logging() {
        Message msg2 = new Message();
        msg2.what = LOGGING;
        vHandler.sendMessage(msg2);
    }

    /**
     * Checks the tag shape and pulls id and code out of it, then hands off to PreLogin. A rejected
     * or failing tag is removed from UsersMap and the reader is reattached, so the same card can
     * be tried again. Callers set RFID_data.tag to this tag before calling, so removing
     * RFID_data.tag removes this entry.
     */
    private void handled_data(String tag, int userCode) {

        try {
            // A card dropped as too quick after the last is taken when it comes again.
            if (Api.isFastClick()) {
                RFID_data.UsersMap.remove(tag);
                return;
            }
            try {
                // Detaches the reader so a second card cannot start a login while this one is
                // being processed. Every exit path reattaches it.
                HelpUtil.DoSerialPort(this, null, null, false);   //在登陆过程中解除读卡器的回调
                // An accepted tag is non-empty, begins with "06" and has at least 11 characters,
                // which leaves at least one character for the worker number between the prefix and
                // the final eight.
                if (!tag.equals("") && tag.startsWith("06") && tag.length() >= 11) {
                    // For "06123412345678" this gives id 1234 from characters 2 to 5 and code
                    // "12345678". A non-digit middle part throws NumberFormatException, which is
                    // caught below.
                    id = Integer.parseInt(tag.substring(2, tag.length() - 8));         //中间段为工号
                    code = tag.substring(tag.length() - 8);                           //末8位为密码
//                  用作第一个用户登录生成salt值
                    if (userCode == FIRST_USER) {
                        salt = getGMTTime();
                        URL = toURLEncoded(salt);
                    }
                    PreLogin(userCode);

                } else {
                    ToastMsg = vHandler.obtainMessage();
                    ToastMsg.what = TOAST_WRONG_BARCODE;
                    // The toast shows after 2 s, and the sleep keeps this thread, and with it new
                    // registrations, waiting for the same 2 s before the tag is dropped and the
                    // reader reattached.
                    vHandler.sendMessageDelayed(ToastMsg, 2000);
                    Thread.sleep(2000);
                    RFID_data.UsersMap.remove(RFID_data.tag);
                    HelpUtil.DoSerialPort(this, this, this, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                HelpUtil.DoSerialPort(this, this, this, true);
                RFID_data.UsersMap.remove(RFID_data.tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a GET with id, code and the encoded salt. On success it stores the user's data and
     * updates the list. On failure it removes the placeholder and reattaches the reader, then
     * reports the error by type: status 426 opens Update with the returned name and finishes this
     * screen, 401 posts TOAST_E_401, and any other status shows the response body.
     */
    private void PreLogin(int userCode) {   //发送完整的登录请求回调得到密钥
        // The card this request is for; a card read meanwhile changes RFID_data.tag.
        String tag = RFID_data.tag;
        RequestQueue mQueue = App.getRequestQueue();
        GsonRequest<UserResponse> gsonrequest = new GsonRequest<>(Api.EndPoint + "/login/mes/app?user=" + id + "&code=" + code + "&salt=" + URL, UserResponse.class, Request.Method.GET,
                null, response -> {
            if (userCode == FIRST_USER) {
                // Saved only for the first user. Login sends this value as supplier for the whole
                // group.
                Api.supplier = response.supplier;//工厂ID
                /*
                 * 记录“工厂id”到sp持久化
                 */
                DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).putInt(DefaultSharedPreferencesUtil.SP_SUPPLIER, response.supplier);
            }
            Api.id = response.user;
            this.user_rp = response.user;
            Api.UserName = response.name;
            // Replacing the null placeholder marks this user as complete, which the Login button's
            // check requires.
            RFID_data.UsersMap.put(tag, response);//将当前最新一个用户加入map
            this.token = response.token;
            // Keyed by user number, so the same user logging in with two tags keeps one entry
            // holding the newer token.
            users.put(String.valueOf(user_rp), this.token);
            initView(userCode);//更新用户列表UI
            HelpUtil.DoSerialPort(this, this, this, true);

        },
                error -> {
                    ToastMsg = vHandler.obtainMessage();
                    try {
                        RFID_data.UsersMap.remove(tag);
                        HelpUtil.DoSerialPort(this, this, this, true);
                        if (error instanceof NetworkError) {
                            Toast.makeText(this.getApplicationContext(), "无网络连接，请检查网络!", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(this.getApplicationContext(), "通信错误!!", Toast.LENGTH_LONG).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(this.getApplicationContext(), "连接超时，请检查网络！", Toast.LENGTH_LONG).show();
                        } else {
                            String parsed = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                            if (error.networkResponse.statusCode == 426) {
                                JSONObject jsonObject1 = new JSONObject(parsed);
                                String name = jsonObject1.get("name").toString();
                                Intent intent = new Intent(Login_tablet.this, Update.class);
                                intent.putExtra("Url", name);
                                startActivity(intent);
                                finish();
                            } else if (error.networkResponse.statusCode == 401) {
                                ToastMsg.what = TOAST_E_401;
                                vHandler.sendMessage(ToastMsg);

                            } else {
                                Toast.makeText(Login_tablet.this, parsed, Toast.LENGTH_LONG).show(); //统一的错误处理方式
                                welcomeHint.setText("当前登录：");
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        ToastMsg.what = TOAST_E_UNKNOWN;
                        vHandler.sendMessage(ToastMsg);
                    } catch (JSONException e) {
                        ToastMsg.what = TOAST_E_JSON;
                        vHandler.sendMessage(ToastMsg);
                    } catch (Exception e) {
                        Toast.makeText(this.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                });
        // Waits 10,000 ms with zero retries, so a slow server fails once instead of being asked to
        // log in again.
        gsonrequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 0.0f));
        mQueue.add(gsonrequest);
    }


    /**
     * Posts supplier, salt, device type and the users token map as one JSON body, so two users
     * give a users object with two number-to-token entries. On success it stores the session data
     * and chains product_steps_getter. On failure it reattaches the reader and either opens Update
     * on status 426 or shows the response body.
     */
    private void Login() {
        welcomeHint.setText("提交中");
        Map<String, Object> map = new HashMap<>();
        map.put("supplier", Api.supplier);
        map.put("salt", salt);
        map.put("device", Api.DeviceType);
        map.put("users", users);
        Gson gson = new Gson();
        String json1 = gson.toJson(map);
        RequestQueue mQueue = App.getRequestQueue();
        GsonRequest<LoginResponse> gsonrequest2;

        gsonrequest2 = new GsonRequest<>(Api.EndPoint + "/login/mes/app", LoginResponse.class, Request.Method.POST,
                json1, response -> {
            // Key and Session are written only here, after the server has accepted the whole
            // group.
            Api.Key = response.key;
            Api.Session = response.session;    //登录成功后，才保存下发的密钥
            Api.TempPath = response.endpoint.temp;
            Api.ResourcePath = response.endpoint.resource;
            product_steps_getter();
        },
                error -> {
                    ToastMsg = vHandler.obtainMessage();
                    HelpUtil.DoSerialPort(this, this, this, true);
                    try {
                        String parsed = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        if (error.networkResponse.statusCode == 426) {
                            JSONObject jsonObject1 = new JSONObject(parsed);
                            String name = jsonObject1.get("name").toString();
                            Intent intent = new Intent(Login_tablet.this, Update.class);
                            intent.putExtra("Url", name);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(Login_tablet.this, parsed, Toast.LENGTH_LONG).show();
                        }
                    } catch (UnsupportedEncodingException e) {
                        ToastMsg.what = TOAST_E_UNKNOWN;
                        vHandler.sendMessage(ToastMsg);
                    } catch (JSONException e) {
                        ToastMsg.what = TOAST_E_JSON;
                        vHandler.sendMessage(ToastMsg);
                    } catch (RuntimeException e) {
                        ToastMsg.what = TOAST_E_RUNTIME;
                        vHandler.sendMessage(ToastMsg);
                    } catch (Exception e) {
                        ErrorMsg = e.getMessage();
                        ToastMsg.what = TOAST_E;
                        vHandler.sendMessage(ToastMsg);
                    }
                }
        );
        mQueue.add(gsonrequest2);

    }


    /**
     * Clears the names, count, tokens and registered tags, then reattaches the reader. Because
     * count is zero afterwards, the next read starts a new session with a new salt.
     */
    private void logoutRq() {
        user_list.setText(" ");
        Api.UserName = "";
        usersHint = "";
        count = 0;
        welcomeHint.setText(R.string.hint_first);
        users.clear();
        RFID_data.UsersMap.clear();
        HelpUtil.DoSerialPort(this, this, this, true);
    }

    /**
     * Fetches the worker's processes. On success it reads Supplier.json from the app's external
     * files basicData folder, stores the supplier name and process list, loads base data and moves
     * to process selection. On status 426 with type "soft" it opens Update. Any other 426 opens
     * UpgradeBasicData with the resource path and version. On 401 it restarts this activity in a
     * cleared task. Every error branch reattaches the reader.
     */
    private void product_steps_getter() {//工序获取
        welcomeHint.setText("请求工序中...");
        String url = Api.EndPoint + "/worker/ipc/processes";
        RequestQueue mQueue = App.getRequestQueue();
        GsonRequest<StepsResponse> gsonrequest3 = new GsonRequest<>(url, StepsResponse.class, Request.Method.GET,
                null, response -> {
            // The assignment inside the call keeps the raw JSON text in basicdata for
            // IntentChooseActivity, as well as parsing it.
            Supplier supplier = new Gson().fromJson(basicdata = Api.readLocalJson(this, getExternalFilesDir(null).getPath() + "/basicData/Supplier.json"), Supplier.class);
            Api.supplierName = supplier.getName();
            ProcessUserRate[] userRateList = response.getProcessUserRate();
            // Api.userProcess holds every returned process until the dialog narrows it to a
            // selection.
            Api.userProcess = Arrays.asList(userRateList);
//          基础信息文件获取
            Api.getBaseData(getApplicationContext());
//          仅一个工序则隐藏工序列表选择界面
            showMultiAlertDialog();
        },
                error -> {
                    try {
                        String parsed = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        if (error.networkResponse.statusCode == 426) {
                            JSONObject jsonObject1 = new JSONObject(parsed);
                            String type = jsonObject1.get("type").toString();
                            if (type.equals("soft")) {
                                String name = jsonObject1.get("name").toString();
                                Intent intent = new Intent(Login_tablet.this, Update.class);
                                intent.putExtra("Url", name);
                                startActivity(intent);
                            } else {
                                String name = jsonObject1.get("name").toString();
                                String version = jsonObject1.getString("version");
                                showDialog(Api.ResourcePath + "/" + name, version);
                                welcomeHint.setText("当前登录：");
                            }

                        } else if (error.networkResponse.statusCode == 401) {
                            Intent intent = new Intent(Login_tablet.this, Login_tablet.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            Toast.makeText(this.getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(this.getApplicationContext(), parsed, Toast.LENGTH_LONG).show();
                        }
                        HelpUtil.DoSerialPort(this, this, this, true);
                    } catch (UnsupportedEncodingException e) {
                        Toast.makeText(this.getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
                        HelpUtil.DoSerialPort(this, this, this, true);
                    } catch (JSONException e) {
                        Toast.makeText(this.getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
                        HelpUtil.DoSerialPort(this, this, this, true);
                    } catch (Exception e) {
                        Toast.makeText(this.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        HelpUtil.DoSerialPort(this, this, this, true);
                    }
                });
        mQueue.add(gsonrequest3);

    }

    /**
     * Registers a typed code exactly as a card read would. A code already in UsersMap is ignored,
     * but the field is cleared after 100 ms in either case.
     */
    private class addUser implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Lowercasing makes a scanned code with upper-case letters match the same map key.
            String tag = username.getText().toString().trim().toLowerCase();
            RFID_data.tag = tag;
            if (!RFID_data.UsersMap.containsKey(RFID_data.tag)) {
                RFID_data.UsersMap.put(RFID_data.tag, null);
                // count is never negative here, so the two branches cover every case.
                if (count == 0) handled_data(tag, FIRST_USER);//第一次召唤一次成功界面
                else if (count > 0) handled_data(tag, ADD_USER);//后续添加用户
            }
            ToastMsg = vHandler.obtainMessage();
            ToastMsg.what = TOAST_REMOVE_BARCODE;
            vHandler.sendMessageDelayed(ToastMsg, COLLAPSE_SB_PERIOD);//读完条码，延迟Xms将条码清空
        }
    }

    /**
     * Accepts the send or done IME actions, or a hardware Enter key-down from a scanner. It
     * returns false so the default editor handling still runs.
     */
    private class barCodeEditor implements EditText.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || event != null
                    && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                    && KeyEvent.ACTION_DOWN == event.getAction()) {
//              输入条码后
                String tag = username.getText().toString().trim().toLowerCase();
                RFID_data.tag = tag;
                if (!RFID_data.UsersMap.containsKey(RFID_data.tag)) {
                    RFID_data.UsersMap.put(RFID_data.tag, null);
                    if (count == 0) handled_data(tag, FIRST_USER);//第一次召唤一次成功界面
                    else if (count > 0) handled_data(tag, ADD_USER);//后续添加用户
                }
                ToastMsg = vHandler.obtainMessage();
                ToastMsg.what = TOAST_REMOVE_BARCODE;
                vHandler.sendMessageDelayed(ToastMsg, COLLAPSE_SB_PERIOD);//读完条码，延迟Xms将条码清空

            }
            return false;
        }
    }

    /**
     * With exactly one process it skips the dialog. Otherwise it shows a dialog that cannot be
     * dismissed by touch, so one of its three buttons must close it. DataShow starts empty and is
     * the list given to SelectProcessAdapter. The confirm button moves on only if DataShow is
     * non-empty, select-all fills it with every process, and cancel returns to the login screen
     * with the reader reattached.
     */
    public void showMultiAlertDialog() {
        if (Api.userProcess.size() == 1) {
            IntentChooseActivity(Api.userProcess);
            return;
        }
        List<ProcessUserRate> DataShow = new ArrayList<>();
        View inflate = getLayoutInflater().inflate(R.layout.dialog_select_process, null);
        alertDialog = new AlertDialog.Builder(this).setTitle("选择工序(多选)")
                .setView(inflate).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        if (DataShow.size() != 0) {
                            // Api.userProcess is narrowed to the selection, because Choose reads
                            // the processes from there.
                            Api.userProcess = DataShow;
                            IntentChooseActivity(DataShow);

                        } else {
                            Toast.makeText(Login_tablet.this, "工序不能为空", Toast.LENGTH_SHORT).show();
                            welcomeHint.setText("当前登录：");
                        }
                    }
                }).setNegativeButton("取消", (dialog, which) -> {
                    welcomeHint.setText("当前登录：");
                    alertDialog.dismiss();
                    HelpUtil.DoSerialPort(this, this, this, true);
                }).setNeutralButton("全选", (dialog, which) -> {
                    DataShow.clear();
                    DataShow.addAll(Api.userProcess);
                    alertDialog.dismiss();
                    IntentChooseActivity(DataShow);
                })
                .create();
//      显示数据条目
        SelectProcessAdapter adapter = new SelectProcessAdapter(this, R.layout.process_list_item, DataShow);
        ListView listView = inflate.findViewById(R.id.process_listView);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        alertDialog.show();

        // The buttons are read after show because AlertDialog creates its buttons only when it is
        // shown.
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button btnNeutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        btnPositive.setTextSize(Utils.pxtosp(getApplicationContext(), 22));
        btnNegative.setTextSize(Utils.pxtosp(getApplicationContext(), 22));
        btnNeutral.setTextSize(Utils.pxtosp(getApplicationContext(), 22));
    }

    /**
     * Choose gets the supplier JSON through the intent, and the process selection through
     * Api.userProcess, which callers have set.
     */
    private void IntentChooseActivity(List<ProcessUserRate> user) {
        Intent intent = new Intent(Login_tablet.this, Choose.class);
        intent.putExtra("basicdata", basicdata);
        startActivity(intent);
    }

    /**
     * Opens UpgradeBasicData with the file URL and version from the 426 response of
     * product_steps_getter.
     */
    public void showDialog(String Url, String version) {
        Intent intent = new Intent(Login_tablet.this, UpgradeBasicData.class);
        intent.putExtra("Url", Url);
        intent.putExtra("Ver", version);
        startActivity(intent);
    }

    @SuppressLint("SetTextI18n")
    private void initView(int userCode) {
        switch (userCode) {
            case FIRST_USER:
                logout.setVisibility(View.VISIBLE);
                user_list.setVisibility(View.VISIBLE);
                welcomeHint.setText("当前登录：");
                user_list.setText(Api.UserName);
                usersHint = Api.UserName;
                count++;
                break;
            case ADD_USER:
                usersHint += "," + Api.UserName;
                user_list.setText(usersHint);
                welcomeHint.setText("当前登录：");
                count++;
                break;
            case LOGOUT:
                user_list.setText(" ");
                welcomeHint.setText(R.string.hint_first);
                RFID_data.UsersMap.clear();
                count = 0;
                break;
            case LOGGING:
                welcomeHint.setText("登录中...");
                break;
            default:
                break;
        }
    }

    /**
     * Closes the keyboard and puts focus back on the code field, so the next scan goes there.
     */
    private void HideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(username.getWindowToken(), 0);
        }
//      能够获取到焦点
        username.setFocusable(true);
//      能够获取到焦点
        username.setFocusableInTouchMode(true);
//      请求获取到焦点
        username.requestFocus();
    }

    @Override
    public void execute(String[] param) {
        RFID_data.tag = HelpUtil.getTagByCons(param[0]);
        if (!RFID_data.UsersMap.containsKey(RFID_data.tag)) {
            // 卡数据含登录密码，不写入日志
            System.out.println("打印返回的数据:----");
            int param1 = Integer.parseInt(param[1], 10);
            if (param1 == MacCmd.RCP_CMD_READ_C_UII) {
                // The null placeholder stops repeated reads of the same card from starting a
                // second login while the first is pending.
                RFID_data.UsersMap.put(RFID_data.tag, null);
                if (count == 0) {
                    sendMsg(FIRST_USER);
                } else {
                    sendMsg(ADD_USER);
                }
            }
        }
    }

    @Override
    public void execute2(String[] param) {

    }

    @Override
    public void execute3(String[] param) {

    }

    @Override
    public void tagCallback(ReadTag readTag) {
        RFID_data.tag = HelpUtil.getTagByComm(readTag.epcId);
        if (!RFID_data.UsersMap.containsKey(RFID_data.tag)) {
            RFID_data.UsersMap.put(RFID_data.tag, null);
            if (count == 0) {
                sendMsg(FIRST_USER);//第一次召唤一次成功界面
            } else {
                sendMsg(ADD_USER);//后续添加用户
            }

        }
    }

    @Override
    public int tagCallbackFailed(int i) {
        return 0;
    }
}
