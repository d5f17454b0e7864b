/*
 * Logs one or more workers into the tablet by scanned tag, then opens the kanban board. A scan
 * ends in the editor action listener or the add-user button, which parks the tag in
 * RFID_data.UsersMap with a null value. handled_data then splits the tag into a user id and a
 * code, and preLogin checks them with a GET. Each success stores the user's token in users and
 * clicks login, whose listener goes on only once no null placeholder is left. Login then posts
 * every token with the shared salt, and getData fetches the board summary. View updates and toasts
 * from request callbacks are routed through vHandler by message code.
 */
package com.selrelix.appsewing.TV;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.BoardResponse;
import com.selrelix.appsewing.Entity.LoginResponse;
import com.selrelix.appsewing.Entity.UserResponse;
import com.selrelix.appsewing.IPC.UpgradeBasicData;
import com.selrelix.appsewing.IPC.Settings;
import com.selrelix.appsewing.PDA.Update;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.DefaultSharedPreferencesUtil;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.RFID_data;
import com.selrelix.appsewing.Uitilitys.RestartAPPTool;
import com.selrelix.appsewing.Uitilitys.Utils;
import com.selrelix.appsewing.Uitilitys.rfid.HelpUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login state lives in RFID_data.UsersMap, users, count and the static usersHint. logoutRq resets
 * all of them together, and onResume triggers it whenever UsersMap is empty.
 */
public class Login_tablet extends AppCompatActivity {

    Button init;
    Button login;
    Button logout;
    Button btn_addUser;
    EditText username;
    TextView user_list;
    TextView welcomeHint;
    /**
     * Text shown by the TOAST_E message; it is set just before that message is sent, so the
     * handler shows whatever it holds at handling time.
     */
    String ErrorMsg;
    /**
     * Numeric user id parsed from the middle of the scanned tag; code is the tag's last eight
     * characters. Both are read into the preLogin URL when that request is built.
     */
    private int id;
    private String code;
    /**
     * Comma-joined display names of the accepted users. Being static, it outlives this activity
     * instance and is reset only by logoutRq or by the first user's initView.
     */
    private static String usersHint = "";
    /**
     * URL-encoded form of salt, sent as the salt query parameter. It is set only for the first
     * user, so later users in the same group are checked against the same salt.
     */
    private static String URL;
    String token;
    /**
     * GMT timestamp chosen when the first user scans; Login sends it raw, while preLogin sends its
     * encoded form.
     */
    String salt;
    /**
     * Number of users accepted since the last reset; zero makes the next scan a FIRST_USER, any
     * other value an ADD_USER.
     */
    int count = 0;
    /**
     * Maps each accepted user id, as a string, to its token, and Login sends the whole map. The
     * same user id reached through two different tags keeps one entry, holding the later token.
     */
    Map<String,String> users;
    /**
     * Message codes for vHandler. FIRST_USER, ADD_USER, LOGOUT and LOGGING also serve as the func
     * argument of initView, so all the codes must stay distinct.
     */
    private final int LOGGING = 14;
    private final int FIRST_USER = 11;
    private final int ADD_USER = 12;
    private final int LOGOUT = 13;
    private final int NET_PROBLEM = 443;
    /**
     * Delay in milliseconds before secondHide posts COLLAPSE_STATUS_BAR; unlike its neighbours it
     * is not a message code.
     */
    private final int COLLAPSE_SB_PERIOD = 100;
    private final int COLLAPSE_STATUS_BAR = 1000;
    private final int TOAST_E_401 = 401;
    private final int TOAST_E_JSON = 4002;
    private final int TOAST_E_UNKNOWN = 4001;
    private final int TOAST_E_RUNTIME = 4003;
    private final int TOAST_E = 4000;
    private final int TOAST_WRONG_BARCODE = 6001;
    private final int TOAST_REMOVE_BARCODE = 6002;
    /**
     * Shared slot that is taken afresh from vHandler.obtainMessage before each delayed or error
     * message, so no Message object is sent twice.
     */
    Message ToastMsg = new Message();
    Button button_restart;
    Context context;
    @SuppressLint("HandlerLeak")
    private final Handler vHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case LOGGING:
                    welcomeHint.setText("登录中...");
                    break;
                case LOGOUT:
                    // Runs the full reset in logoutRq, not initView's LOGOUT case, because only
                    // logoutRq also clears users, usersHint and Api.UserName.
                    logoutRq();
                    break;
                case NET_PROBLEM:
                    welcomeHint.setText("网络错误，请重试");
                    break;
                case COLLAPSE_STATUS_BAR:
                    Utils.collapse(Login_tablet.this,true);
                    break;
                case TOAST_E_401:
                    Toast.makeText(Login_tablet.this, "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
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
                case TOAST_WRONG_BARCODE:
                    Toast.makeText(Login_tablet.this, "无效条码！", Toast.LENGTH_LONG).show();
                    welcomeHint.setText("当前登录：");
                    break;
                // Sent 100 ms after every scan: it empties the field and returns focus to it, so
                // the scanner's next keystrokes land there again.
                case TOAST_REMOVE_BARCODE:
                    username.setText("");
                    HideSoftInput();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so the full-screen
        // setup comes first.
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_tv);
        username = findViewById(R.id.username);
        button_restart = findViewById(R.id.button_restart2);
        context = this;
        Objects.requireNonNull(getSupportActionBar()).hide();
        // Restores Api.Data from preferences, using an empty value if nothing was saved.
        Api.Data = DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).getString(DefaultSharedPreferencesUtil.SP_DATA,"");
        initialize();
        // Starts with no user. Because UsersMap is cleared here, the first onResume always finds
        // it empty and posts LOGOUT, which resets the views.
        Api.UserName = "";
        users=new HashMap<>();
        RFID_data.UsersMap.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode is re-applied on every return to this screen.
        secondHide();
        if (RFID_data.UsersMap.size()==0) {
            sendMsg(LOGOUT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initialize() {
        init = findViewById(R.id.button_init);
        login = findViewById(R.id.button_login);
        btn_addUser=findViewById(R.id.btnAddUser);
        logout = findViewById(R.id.button_logout);
        user_list = findViewById(R.id.user_list);
        welcomeHint = findViewById(R.id.welcomeHint);

        TextView version = findViewById(R.id.ipc_version);
        // With the DONE action set, the Enter that ends a scan reaches barCodeEditor as DONE or as
        // an Enter key event.
        username.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        username.setImeOptions(EditorInfo.IME_ACTION_DONE);
        username.setFocusable(true);
        username.setFocusableInTouchMode(true);
        username.requestFocus();
        version.setText("版本号:" + Api.Version);

        // Keeps the soft keyboard hidden even though the field holds focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        init.setOnClickListener(v ->
                startActivity(
                        new Intent(
                                Login_tablet.this,
                                Settings.class
                        ),
                        ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle()
                )
        );

        try {
            // Login goes on only when at least one tag is held and none still waits for its
            // preLogin reply (null value). Because preLogin's success handler calls performClick,
            // with two scans in flight the first reply hits the toast below and the second
            // completes the login.
            login.setOnClickListener(v -> {
                boolean contained_null = false;
                for (UserResponse each : RFID_data.UsersMap.values()) {
                    if (each == null) {
                        contained_null = true;
                        break;
                    }
                }
                if (RFID_data.UsersMap.size() > 0 && !contained_null) {
                    HelpUtil.DoSerialPort(Login_tablet.this, null, null, false);
                    try {
                        Login();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "当前登录人员数据异常，请注销后重试", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            welcomeHint.setText("当前登录：");
            Toast.makeText(Login_tablet.this, "登录时发生意外！请重试", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        // Logout goes through the handler so it runs the same reset as onResume.
        logout.setOnClickListener(v -> sendMsg(LOGOUT));

        username.setOnEditorActionListener(new barCodeEditor());
        btn_addUser.setOnClickListener(new addUser());
        button_restart.setOnClickListener((view -> RestartAPPTool.restartAPP(Login_tablet.this)));
    }

    public void setFullScreen()
    {
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去掉信息栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * ORs the hide-navigation, fullscreen and immersive flags into the flags already set, then
     * collapses the status bar through the handler after COLLAPSE_SB_PERIOD milliseconds.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void secondHide()
    {
        final int uiOptions = getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        vHandler.sendEmptyMessageDelayed(COLLAPSE_STATUS_BAR, COLLAPSE_SB_PERIOD);
    }

    /**
     * Current time in GMT, formatted as abbreviated day, day of month without a leading zero,
     * abbreviated month, year, a 24-hour clock and a literal GMT suffix. Locale.US keeps the names
     * in English whatever the device language.
     */
    public static String getGMTTime() {
        Calendar cd = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss 'GMT'", Locale.US);//设置时间格式

        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(cd.getTime());
    }

    /**
     * Returns an empty string for null or empty input and on any exception. Otherwise it UTF-8
     * form-encodes the text, so each space becomes + and each colon %3A, which keeps the salt
     * intact as a query value.
     */
    public String toURLEncoded(String paramString) {
        if (paramString == null || paramString.equals("")) {
            System.out.println("toURLEncoded error:"+paramString);
            return "";
        }

        try
        {
            String str = new String(paramString.getBytes(), "UTF-8");
            str = java.net.URLEncoder.encode(str, "UTF-8");
            return str;
        }
        catch (Exception localException) {
            localException.printStackTrace();
        }return "";
    }

    /**
     * Reuses a pooled message. hintChange_logging does the same job but allocates a new Message.
     */
    public void sendMsg(int type) {
        Message msg = vHandler.obtainMessage();
        msg.what = type;
        vHandler.sendMessage(msg);
    }
    private void hintChange_logging(){
        Message msg = new Message();
        msg.what=LOGGING;
        vHandler.sendMessage(msg);
    }
    /**
     * Calls that Api.isFastClick reports as too fast are ignored, and their tag can be scanned
     * again.
     */
    private void handled_data(String account, int func) {
        try {
            if (!Api.isFastClick()){
                try {
                    // A valid tag starts with 06 and has at least 11 characters. For example,
                    // 0642abcd1234 gives id = substring(2, 4) = 42 and code = abcd1234. A
                    // non-numeric middle makes parseInt throw, which lands in the catch below and
                    // drops the tag.
                    if(!account.equals("") && account.startsWith("06") && account.length() >= 11) {
                        id = Integer.parseInt(account.substring(2, account.length() - 8));
                        code = account.substring(account.length() - 8);
                        // Only the first user fixes the salt; later users reuse it, so Login can
                        // send one salt for all tokens.
                        if (func==FIRST_USER){
                            salt = getGMTTime();
                            URL = toURLEncoded(salt);
                        }
                        hintChange_logging();
                        preLogin(func);
                    } else {
                        // Invalid tags are toasted after 200 ms, which falls after the 100 ms
                        // field clear, and their placeholder is removed so the same text can be
                        // scanned again.
                        ToastMsg = vHandler.obtainMessage();
                        ToastMsg.what = TOAST_WRONG_BARCODE;
                        vHandler.sendMessageDelayed(ToastMsg, 200);
                        RFID_data.UsersMap.remove(RFID_data.tag);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RFID_data.UsersMap.remove(RFID_data.tag);
                }
            } else {
                RFID_data.UsersMap.remove(account);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks one scanned user with a GET carrying id, code and the encoded salt; the result
     * decides whether the tag stays in UsersMap.
     */
    private void preLogin(int func) {
        // The tag this request is for; a tag scanned meanwhile changes RFID_data.tag.
        String tag = RFID_data.tag;
        RequestQueue vQueue = App.getRequestQueue();
        GsonRequest<UserResponse> vRequest = new GsonRequest<>(
                Api.EndPoint + "/login/mes/app?user=" + id + "&code=" + code + "&salt=" + URL,
                UserResponse.class,
                Request.Method.GET,
                null,
                response -> {
                    // Only the first user's supplier is kept and saved, and Login sends that
                    // supplier for the whole group.
                    if (func == FIRST_USER) {
                        Api.supplier = response.supplier;
                        DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).putInt(DefaultSharedPreferencesUtil.SP_SUPPLIER, response.supplier);
                    }
                    Api.id = response.user;
                    Api.UserName = response.name;
                    // Replacing the null placeholder with the response is what lets the login
                    // click pass its check.
                    RFID_data.UsersMap.put(tag, response);
                    token=response.token;
                    users.put(String.valueOf(response.user),token);
                    initView(func);
                    // Every accepted user triggers a login attempt at once.
                    login.performClick();
                },
                error -> {
                    // Any failure frees the tag for a rescan. A 426 reply carries an update URL in
                    // its name field and closes this screen, a 401 is toasted through the handler,
                    // and other statuses show the server's body text.
                    ToastMsg = vHandler.obtainMessage();
                    try {
                        RFID_data.UsersMap.remove(tag);
                        if (error instanceof NetworkError) {
                            Toast.makeText(context, "无网络连接，请检查网络!", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(context, "通信错误!!", Toast.LENGTH_LONG).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(context, "连接超时，请检查网络！", Toast.LENGTH_LONG).show();
                        } else {
                            String error_string = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                            if (error.networkResponse.statusCode == 426) {
                                String url = new JSONObject(error_string).get("name").toString();
                                Intent intent = new Intent(this, Update.class);
                                intent.putExtra("Url", url);
                                startActivity(intent);
                                finish();
                            } else if (error.networkResponse.statusCode == 401) {
                                ToastMsg.what = TOAST_E_401;
                                vHandler.sendMessage(ToastMsg);
                            } else {
                                Toast.makeText(this, error_string, Toast.LENGTH_LONG).show();
                                welcomeHint.setText("当前登录：");
                            }
                        }
                    } catch (UnsupportedEncodingException ex) {
                        ToastMsg.what = TOAST_E_UNKNOWN;
                        vHandler.sendMessage(ToastMsg);
                    } catch (JSONException ex) {
                        ToastMsg.what = TOAST_E_JSON;
                        vHandler.sendMessage(ToastMsg);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                });
        // 10-second timeout, no retries, backoff multiplier 0.
        vRequest.setRetryPolicy(new DefaultRetryPolicy(10*1000, 0, 0));
        vQueue.add(vRequest);
    }


    /**
     * Posts supplier, salt and the id-to-token map as one JSON body. On success it keeps key,
     * session and the two endpoint paths in Api, saves key and session for updateLogin, and goes
     * on to getData. Failures leave UsersMap and users as they were.
     */
    private void Login() {
        welcomeHint.setText("提交中");
        Map<String, Object> map = new HashMap<>();
        map.put("supplier", Api.supplier);
        map.put("salt", salt);
        map.put("users", users);
        String json = new Gson().toJson(map);

        RequestQueue vQueue = App.getRequestQueue();
        GsonRequest<LoginResponse> vRequest = new GsonRequest<>(
                Api.EndPoint + "/login/mes/app",
                LoginResponse.class,
                Request.Method.POST,
                json,
                response -> {
                    Api.Key = response.key;
                    Api.Session = response.session;
                    Api.TempPath = response.endpoint.temp;
                    Api.ResourcePath = response.endpoint.resource;
                    DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).putString(DefaultSharedPreferencesUtil.SP_LOGIN_KEY, response.key);
                    DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).putString(DefaultSharedPreferencesUtil.SP_LOGIN_SESSION, response.session);
                    getData();
                },
                error -> {
                    ToastMsg = vHandler.obtainMessage();
                    try {
                        String error_string = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        if (error.networkResponse.statusCode == 426) {
                            String url = new JSONObject(error_string).get("name").toString();
                            Intent intent = new Intent(this, Update.class);
                            intent.putExtra("Url", url);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(this, error_string, Toast.LENGTH_LONG).show();
                        }
                    } catch (UnsupportedEncodingException ex) {
                        ToastMsg.what = TOAST_E_UNKNOWN;
                        vHandler.sendMessage(ToastMsg);
                    }catch (JSONException ex) {
                        ToastMsg.what = TOAST_E_JSON;
                        vHandler.sendMessage(ToastMsg);
                    }catch (RuntimeException ex) {
                        ToastMsg.what = TOAST_E_RUNTIME;
                        vHandler.sendMessage(ToastMsg);
                    }catch (Exception ex) {
                        ErrorMsg = ex.getMessage();
                        ToastMsg.what = TOAST_E;
                        vHandler.sendMessage(ToastMsg);
                    }

                });
        vQueue.add(vRequest);
    }

    /**
     * On success it re-serializes the BoardResponse to JSON and hands it to BoardActivity as the
     * response extra. This activity is not finished, so leaving the board comes back here with
     * UsersMap still filled.
     */
    private void getData() {
        String url = Api.EndPoint + "/kanban/summary";
        RequestQueue vQueue = App.getRequestQueue();
        GsonRequest<BoardResponse> request = new GsonRequest<>(
                url,
                BoardResponse.class,
                Request.Method.GET,
                null,
                response -> {
                    Intent intent = new Intent(this, BoardActivity.class);
                    intent.putExtra("response", new Gson().toJson(response));
                    startActivity(intent);},
                error -> {
                    try {
                        String error_string = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        if (error.networkResponse.statusCode == 426) {
                            JSONObject jsonObject = new JSONObject(error_string);
                            String flag = jsonObject.get("type").toString();
                            // A "soft" update opens Update, any other the base-data update; this
                            // activity stays open.
                            if (flag.equals("soft")) {
                                String url1 = jsonObject.get("name").toString();
                                Intent intent = new Intent(this, Update.class);
                                intent.putExtra("Url", url1);
                                startActivity(intent);
                            } else {
                                // The base-data file URL is the ResourcePath received by Login,
                                // then a slash, then the name field.
                                String url1 = Api.ResourcePath;
                                String filename = jsonObject.get("name").toString();
                                String version = jsonObject.getString("version");
                                Intent intent = new Intent(this, UpgradeBasicData.class);
                                intent.putExtra("Url", url1 + "/" + filename);
                                intent.putExtra("Ver", version);
                                startActivity(intent);
                            }
                        } else if (error.networkResponse.statusCode == 401) {
                            Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), error_string, Toast.LENGTH_LONG).show();
                        }
                    } catch (UnsupportedEncodingException ex) {
                        Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
                    } catch (JSONException ex) {
                        Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
        vQueue.add(request);
    }

    /**
     * Full reset: clears the display, usersHint, count, users and UsersMap, so the next scan is a
     * FIRST_USER and picks a new salt.
     */
    private void logoutRq() {
        user_list.setText(" ");
        Api.UserName = "";
        usersHint="";
        count=0;
        welcomeHint.setText(R.string.hint_first);
        users.clear();
        RFID_data.UsersMap.clear();
    }

    /**
     * Renews the saved key and session with a PUT; if either is missing from preferences, nothing
     * is sent. On success only the views change, through initView.
     */
    private void updateLogin(int func) {
        String key = DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).getString(DefaultSharedPreferencesUtil.SP_LOGIN_KEY, "");
        String session = DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).getString(DefaultSharedPreferencesUtil.SP_LOGIN_SESSION, "");
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(session)) {
            Map<String, Object> map = new HashMap<>();
            map.put("key", key);
            map.put("session", session);
            String json = new Gson().toJson(map);
            RequestQueue vQueue = App.getRequestQueue();
            GsonRequest<LoginResponse> vRequest = new GsonRequest<>(
                    Api.EndPoint + "/login/mes/app",
                    LoginResponse.class,
                    Request.Method.PUT,
                    json,
                    response -> {
                        initView(func);
                    },
                    error -> {
                        ToastMsg = vHandler.obtainMessage();
                        try {
                            String error_string = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                            if (error.networkResponse.statusCode == 426) {
                                String url = new JSONObject(error_string).get("name").toString();
                                Intent intent = new Intent(this, Update.class);
                                intent.putExtra("Url", url);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(this, error_string, Toast.LENGTH_LONG).show();
                            }
                        } catch (UnsupportedEncodingException ex) {
                            ToastMsg.what = TOAST_E_UNKNOWN;
                            vHandler.sendMessage(ToastMsg);
                        }catch (JSONException ex) {
                            ToastMsg.what = TOAST_E_JSON;
                            vHandler.sendMessage(ToastMsg);
                        }catch (RuntimeException ex) {
                            ToastMsg.what = TOAST_E_RUNTIME;
                            vHandler.sendMessage(ToastMsg);
                        }catch (Exception ex) {
                            ErrorMsg = ex.getMessage();
                            ToastMsg.what = TOAST_E;
                            vHandler.sendMessage(ToastMsg);
                        }

                    });
            vQueue.add(vRequest);
        }
    }

    /**
     * Updates the views for func. FIRST_USER starts the name list and ADD_USER appends a comma and
     * the name, so users A then B show A,B; both increment count. The LOGOUT case clears UsersMap
     * and count but not users or usersHint.
     */
    private void initView(int func){
        switch (func){
            case FIRST_USER:
                logout.setVisibility(View.VISIBLE);
                user_list.setVisibility(View.VISIBLE);
                welcomeHint.setText("当前登录：");
                user_list.setText(Api.UserName);
                usersHint=Api.UserName;
                count++;
                break;
            case ADD_USER:
                usersHint=usersHint+","+Api.UserName;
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
     * Hides the keyboard and puts focus back on the field so the next scan goes there.
     */
    private void HideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager!=null) {
            inputMethodManager.hideSoftInputFromWindow(username.getWindowToken(), 0);
        }
        username.setFocusable(true);
        username.setFocusableInTouchMode(true);
        username.requestFocus();
    }

    /**
     * Fires on DONE, SEND or an Enter key-down. The text is trimmed and lowercased, so tags that
     * differ only in case or surrounding spaces count as one.
     */
    private class barCodeEditor implements TextView.OnEditorActionListener{
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if(actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (null != keyEvent && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                final String tag = username.getText().toString().trim().toLowerCase();
                RFID_data.tag = tag;
                // A tag already present, whether accepted or still pending, is ignored, but the
                // field is still cleared below.
                if (!RFID_data.UsersMap.containsKey(tag)){
                    RFID_data.UsersMap.put(RFID_data.tag,null);
                    if (count==0) {
                        handled_data(tag,FIRST_USER);
                    } else {
                        handled_data(tag,ADD_USER);
                    }
                }
                ToastMsg = vHandler.obtainMessage();
                ToastMsg.what = TOAST_REMOVE_BARCODE;
                vHandler.sendMessageDelayed(ToastMsg, 100);
            }
            // Returning false leaves the event unconsumed.
            return false;
        }
    }

    /**
     * Same flow as barCodeEditor, started from the add-user button with the text already in the
     * field.
     */
    private class addUser implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Uses the same trimming, lowercasing and duplicate check as barCodeEditor, so a tag
            // typed here and then scanned is handled only once.
            final String tag = username.getText().toString().trim().toLowerCase();
            RFID_data.tag = tag;
            if (!RFID_data.UsersMap.containsKey(tag)){
                RFID_data.UsersMap.put(RFID_data.tag,null);
                if (count==0) {
                    handled_data(tag,FIRST_USER);
                } else {
                    handled_data(tag,ADD_USER);
                }
            }
            ToastMsg = vHandler.obtainMessage();
            ToastMsg.what = TOAST_REMOVE_BARCODE;
            vHandler.sendMessageDelayed(ToastMsg, 100);
        }
    }
}
