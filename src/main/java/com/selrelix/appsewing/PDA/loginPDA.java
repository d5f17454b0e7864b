/*
 * Badge-scan login screen where one or more workers sign in together as a group. Each scanned
 * barcode is checked, split into a user id and a code, and sent in a per-user GET that returns a
 * token. The tokens collect in users, and the on-screen name list grows with each one. The confirm
 * button posts the supplier, the salt and all tokens in one request, and the key and session it
 * returns feed a process fetch; when that succeeds, it opens the function screen and resets the
 * group. State is shared through static fields of Api and RFID_data and through flag, which picks
 * first-user or added-user handling for the next scan.
 */
package com.selrelix.appsewing.PDA;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.LoginResponse;
import com.selrelix.appsewing.Entity.StepsResponse;
import com.selrelix.appsewing.Entity.UserResponse;
import com.selrelix.appsewing.IPC.UpgradeBasicData;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.DefaultSharedPreferencesUtil;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.RFID_data;
import com.selrelix.appsewing.Uitilitys.SoundPlayUtils;
import com.selrelix.appsewing.Uitilitys.pda.CacheActivity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class loginPDA extends AppCompatActivity {

    /**
     * Holds the URL-encoded salt, not an address; it is static and is rewritten only when a
     * first-user scan makes a new salt.
     */
    private static String URL;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows the hint.
     */
    private long exitTime;
    private AlertDialog alertDialog1;

    /**
     * Trimmed text of the last scanned barcode, written by both the scan listener and the login
     * button.
     */
    public static String  OrderCode;
    /**
     * Space-separated names of the users logged in so far, shown in user_list; static, so it
     * outlives this activity instance.
     */
    private static String usersHint = "";

    /**
     * handled_data sets code and id from the current badge, and login(int,String) reads them when
     * it builds its URL; the next scan overwrites them.
     */
    private String code;
    private int id;
    public Button loginButton;
    public Button logout;
    public Button pdaConfirm;
    EditText singleBarcode;
    EditText usernameEditText;
    TextView ver_mark;
    TextView user_list;

    /**
     * Label of the login button at its last click, which picks add mode or scan mode.
     */
    public static String logWay;
    //用户1 or 用户2 or 开始登录用户1 or 开始登录用户2
    private static final int FIRST_USER = 11;
    /**
     * These three values serve as flag values, as initView cases and as handler message codes, so
     * they must stay distinct from the toast codes.
     */
    private static final int ADD_USER = 12;
    private static final int LOGOUT = 13;
    /**
     * FIRST_USER until the first user's login response arrives, then ADD_USER; set back to
     * FIRST_USER on LOGOUT and when the group enters.
     */
    public static int flag;

    /**
     * Maps each user id, as a string, to the token from that user's login; it is sent whole as
     * users in the group POST, and a repeat response for the same id replaces its token.
     */
    Map<String, String> users = new HashMap<>();
    //用来计数登录
    int count = 0;
    /**
     * User id from the latest per-user response, used as the key in users.
     */
    int user_rp;

    public String[] userSteps;

    private static final int LOGGING = 14;
    private static final int SHOW = 15;
    /**
     * Replaced by a fresh vHandler.obtainMessage() before each toast send, so one Message is never
     * queued twice.
     */
    Message ToastMsg = new Message();
    private static final int TOAST_WRONG_BARCODE = 6001;
    private static final int TOAST_E = 4000;
    /**
     * Matches the HTTP status it reports.
     */
    private static final int TOAST_E_401 = 401;
    private static final int TOAST_E_UNKNOWN = 4001;
    private static final int TOAST_E_JSON = 4002;
    private static final int TOAST_E_RUNTIME = 4003;
    /**
     * GMT time string made on a first-user scan; sent raw in the group POST, while URL carries its
     * encoded form in each per-user GET.
     */
    String salt;
    String token;

    String ErrorMsg;
    /**
     * JSON of the last group POST, which logoutRq also sends as the body of its DELETE.
     */
    String body;
    /**
     * Built on the main thread with that thread's looper, so each case may touch views; every
     * toast case clears the barcode field first so the next scan starts empty.
     */
    private final Handler vHandler = new Handler(){

        @Override
        public void handleMessage(@NonNull Message msg) {

            switch (msg.what) {
                // Hides the button before the server logout, so it can't be pressed twice while
                // the DELETE is pending.
                case LOGOUT:
                    logout.setVisibility(View.INVISIBLE);
                    logoutRq();
                    break;
                case SHOW:
                    alertDialog1.show();
                    // falls through to the error toast
                case TOAST_E_401:
                    singleBarcode.setText("");
                    Toast.makeText(loginPDA.this, "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                    break;
                case TOAST_WRONG_BARCODE:
                    singleBarcode.setText("");
                    Toast.makeText(loginPDA.this, "无效条码！", Toast.LENGTH_LONG).show();
                    break;
                case TOAST_E_UNKNOWN:
                    singleBarcode.setText("");
                    Toast.makeText(loginPDA.this, "请不要重复登录", Toast.LENGTH_LONG).show();
                    break;
                case TOAST_E_JSON:
                    singleBarcode.setText("");
                    Toast.makeText(loginPDA.this,"解析失败！",Toast.LENGTH_LONG).show();
                    break;
                case TOAST_E_RUNTIME:
                    singleBarcode.setText("");
                    Toast.makeText(loginPDA.this,"网络请求超时",Toast.LENGTH_LONG).show();
                    break;
                case TOAST_E:
                    singleBarcode.setText("");
                    Toast.makeText(loginPDA.this,ErrorMsg,Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_p_d);
        Objects.requireNonNull(getSupportActionBar()).hide();

        singleBarcode = findViewById(R.id.barcode);

        ver_mark = findViewById(R.id.textView_ver);
        loginButton = findViewById(R.id.login);
        pdaConfirm = findViewById(R.id.pdaConfirm);
        user_list = findViewById(R.id.loggedUser);
        logout = findViewById(R.id.logoutPda);
        // Stays disabled until a first-user scan in handled_data enables it.
        loginButton.setEnabled(false);
        // Each new instance starts a fresh group.
        flag = FIRST_USER;

        ver_mark.setText("版本号："+Api.Version);

        // Yields an empty string when nothing has been stored yet.
        Api.Data = DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).getString(DefaultSharedPreferencesUtil.SP_DATA, "");

        // Scanners that type the badge and then send an IME action or Enter trigger scanListener.
        singleBarcode.setOnEditorActionListener(new scanListener());

        loginButton.setOnClickListener(v -> {

            // The label text must match one of the two strings below exactly, or the click does
            // nothing.
            logWay = loginButton.getText().toString();
            //添加模式
            if (logWay.equals("添加")) {
                String orderCode = usernameEditText.getText().toString();
                try{
                    handled_data(orderCode,flag);
                }catch (RuntimeException e){
                    Toast.makeText(getApplicationContext(),"请检查网络！",Toast.LENGTH_LONG).show();
                }

            } else if (logWay.equals("扫码登录")) {
                try{
                    OrderCode = singleBarcode.getText().toString().trim();
                    handled_data(OrderCode, flag);
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(),"无效条码！", Toast.LENGTH_LONG).show();
                }finally {
                    singleBarcode.setText("");
                }

            }
        });

        pdaConfirm.setOnClickListener(v -> {
            // A supplier of -1 counts as none; the supplier comes only from a first user's
            // response, and at least one token is needed.
            if(Api.supplier == -1 || users.size() == 0){
                Toast.makeText(this,"请先扫码",Toast.LENGTH_SHORT).show();
            }else
                login();
        });

        logout.setOnClickListener(v -> {
            RFID_data.checkList.clear();
            RFID_data.UsersMap.clear();
            count = 0;
            // Resets local state, then sendMsg(LOGOUT) has the LOGOUT handler case end the server
            // session with logoutRq.
            initView(LOGOUT);
            sendMsg(LOGOUT);
        });

        // A new screen forgets badges from earlier sessions, so they can be scanned again.
        RFID_data.checkList.clear();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Roles from an earlier group are dropped each time this screen returns;
        // product_steps_getter fills them again.
        Api.roles = null;
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        try {
            // Example: exitTime 0, press at 10000 ms gives 10000 > 2000, so the hint shows and
            // exitTime becomes 10000; a press at 11500 gives 1500, so the app exits.
            if (((currentTime - exitTime) > 2000)) {
                Toast.makeText(loginPDA.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = currentTime;
            } else {
                // Closes the activities held by CacheActivity, then System.exit(0) ends the
                // process.
                CacheActivity.finishActivity();
                // 杀死app
                System.exit(0);
            }
        }catch (Exception e){
            Toast.makeText(loginPDA.this,"Error:L-144",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * Despite the name, shows no dialog here: it opens UpgradeBasicData with the resource URL and
     * version as the Url and Ver extras.
     */
    public void showDialog(String URL,String Ver){

        Intent intent = new Intent(this, UpgradeBasicData.class);

        intent.putExtra("Url",URL);
        intent.putExtra("Ver",Ver);

        startActivity(intent);
    }



    // Current time as a GMT date string, used as the login salt
    public static String getGMTTime() {

        Calendar calendar = Calendar.getInstance();

        // Locale.US keeps day and month names in English on any device, and the GMT zone makes the
        // text independent of the device's time zone; the pattern gives weekday, day, short month,
        // year, 24-hour time and a literal GMT.
        SimpleDateFormat SDF = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        SDF.setTimeZone(TimeZone.getTimeZone("GMT"));

        return SDF.format(calendar.getTime());
    }

    /**
     * Returns "" for null or empty input, printing it, and also "" if encoding throws.
     */
    public String toURLEncoded(String paramString) {
        if (paramString == null || paramString.equals("")) {
            System.out.println("toURLEncoded error:" + paramString);

            return "";
        }

        try
        {

            // Turns the string into default-charset bytes and decodes them as UTF-8; Android's
            // default charset is UTF-8, so this round trip leaves the text as it was.
            String str = new String(paramString.getBytes(),StandardCharsets.UTF_8);
            // Spaces become + and colons %3A, so a time such as 08:05:09 GMT becomes
            // 08%3A05%3A09+GMT, fit for a query string.
            str = URLEncoder.encode(str, "UTF-8");
            return str;
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }

        return "";
    }

    /**
     * Only SHOW and LOGOUT go to the handler; any other code plays sound 1 and logs in with the
     * badge held in RFID_data.tag, using that code as the user flag.
     */
    private void sendMsg(int i){
        Message msg = new Message();
        msg.what = i;
        if(i != SHOW) {
            if(i != LOGOUT) {
                SoundPlayUtils.play(1);
                handled_data(RFID_data.tag, i);

            }else
                vHandler.sendMessage(msg);
        }else {
            vHandler.sendMessage(msg);
        }
    }

    /**
     * Checks and splits the badge, then starts the per-user login unless the badge is already in
     * checkList; any exception here, such as a non-numeric id, is only printed.
     */
    private void handled_data(String Text, int func){


            try{

                // When Api.isFastClick returns true, the call returns without any toast.
                if (Api.isFastClick()){
                    return;
                }

                // A badge must start with 06 and have at least 11 characters, that is 2 prefix, 1
                // id digit and 8 code characters; the digits between the prefix and the last 8
                // become id, and the last 8 become code, so 0612312345678 gives id 123 and code
                // 12345678.
                if (Text.equals("") || !Text.startsWith("06") || Text.length() < 11) {
                    ToastMsg = vHandler.obtainMessage();
                    ToastMsg.what = TOAST_WRONG_BARCODE;
                    vHandler.sendMessage(ToastMsg);
                    return;
                }



                //用户名
                id = Integer.parseInt(Text.substring(2, Text.length() - 8));

                RFID_data.idList.add(id);
                //校验码
                code = Text.substring(Text.length() - 8);


                // The salt is renewed only for the first user, so every badge in a group shares
                // the salt that the group POST sends.
                if (func == FIRST_USER) {
                    salt = getGMTTime();
                    URL = toURLEncoded(salt);
                    loginButton.setEnabled(true);
                }
                    // checkList is cleared on create and on logout, and a badge leaves it when its
                    // request fails, so the same badge can log in again only after those.
                    if (RFID_data.checkList.contains(Text)){
                        ToastMsg = vHandler.obtainMessage();
                        ToastMsg.what = TOAST_E_UNKNOWN;
                        vHandler.sendMessage(ToastMsg);
                    }else {
                        RFID_data.checkList.add(Text);
                        login(func, Text);
                    }

            }catch (Exception e){
                e.printStackTrace();
            }
    }

    /**
     * Per-user GET that trades id, code and salt for a token. Each response overwrites Api.id and
     * Api.UserName, so they always describe the most recent user. A badge whose request fails can
     * be scanned again.
     */
    private void login(int i, String badge){

        // Reads the id and code fields and the encoded salt at call time, so the URL matches the
        // badge just scanned.
        RequestQueue queue = App.getRequestQueue();
        String url = Api.EndPoint + "/login/mes/app?user="+ id +"&code=" + code + "&salt=" + URL;


        GsonRequest<UserResponse> request = new GsonRequest<>(url, UserResponse.class, Request.Method.GET,null,
                new Response.Listener<UserResponse>() {
                    @Override
                    public void onResponse(UserResponse response) {

                        Api.id = response.user;
                        user_rp = response.user;

                        Api.UserName = response.name;
                        RFID_data.UsersMap.put(code,response);
                        token = response.token;

                        // Only the first user's response sets and stores the supplier and switches
                        // flag, so later scans count as added users.
                        if (i == FIRST_USER) {
                            flag = ADD_USER;
                            Api.supplier = response.supplier;
                            DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).putInt(DefaultSharedPreferencesUtil.SP_SUPPLIER, response.supplier);
                        }

                            // initView gets the flag from scan time, so the first response
                            // replaces the name list and later ones append to it.
                            users.put(String.valueOf(user_rp),token);
                            initView(i);
                    }


                }, error -> {
                    ToastMsg = vHandler.obtainMessage();
                    // The badge leaves checkList before the error is read, so it can be scanned
                    // again.
                    RFID_data.checkList.remove(badge);
                    try{
                        // networkResponse is null when no answer came, so this throws a
                        // NullPointerException that reaches the last catch.
                        String Json = new String(error.networkResponse.data,HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        // On 426, the name field of the body is the update URL; the Update screen
                        // opens and this one closes.
                        if(error.networkResponse.statusCode == 426){
                            JSONObject js = new JSONObject(Json);
                            String u = js.get("name").toString();
                            Intent intent = new Intent(loginPDA.this,Update.class);
                            intent.putExtra("Url",u);
                            startActivity(intent);
                            finish();
                        }else if(error.networkResponse.statusCode == 401){
                            ToastMsg.what = TOAST_E_401;
                            vHandler.sendMessage(ToastMsg);
                        }else {
                            ToastMsg.what = TOAST_E_JSON;
                            vHandler.sendMessage(ToastMsg);
                        }

                    }catch (UnsupportedEncodingException e){
                        //编码异常，未知错误
                        ToastMsg.what = TOAST_E_UNKNOWN;
                        vHandler.sendMessage(ToastMsg);
                    } catch (JSONException f){
                        //json解析异常
                        ToastMsg.what = TOAST_E_JSON;
                        vHandler.sendMessage(ToastMsg);
                    }catch (Exception r){
                        // No answer at all, as on a timeout or with no network.
                        r.printStackTrace();
                        ToastMsg.what = TOAST_E_RUNTIME;
                        vHandler.sendMessage(ToastMsg);
                    }

        });

        // Volley delivers both listeners on the main thread, so they may change views directly.
        queue.add(request);

    }

    /**
     * Group login: posts {supplier, salt, users}, with users mapping each user id to its token.
     */
    private void login(){
        RequestQueue queue = App.getRequestQueue();

        Map<String, Object> m = new HashMap<>();
        m.put("supplier",Api.supplier);
        m.put("salt",salt);
        m.put("users",users);
        Gson gson = new Gson();
        body = gson.toJson(m);

        String url = Api.EndPoint + "/login/mes/app";


        GsonRequest<LoginResponse> request = new GsonRequest<>(url, LoginResponse.class,Request.Method.POST,body,
                response -> {

                    // Stores the key and session for later requests, among them the logout DELETE.
                    Api.Key = response.key;
                    Api.Session = response.session;
                    Api.TempPath = response.endpoint.temp;
                    Api.ResourcePath = response.endpoint.resource;
                    // The process fetch starts only after the key and session are stored.
                    product_steps_getter();

                }, error -> {

                // A null networkResponse throws a NullPointerException, a RuntimeException, so it
                // shows the timeout toast; other statuses show the raw response body.
                ToastMsg = vHandler.obtainMessage();
                try{
                    String Json = new String(error.networkResponse.data,HttpHeaderParser.parseCharset(error.networkResponse.headers));
                    if(error.networkResponse.statusCode == 426){
                        JSONObject js = new JSONObject(Json);
                        String u = js.get("name").toString();
                        Intent intent = new Intent(loginPDA.this,Update.class);
                        intent.putExtra("Url",u);
                        startActivity(intent);
                        finish();
                    }else {
                        Toast.makeText(loginPDA.this,Json,Toast.LENGTH_LONG).show();
                    }

                }catch (UnsupportedEncodingException e){
                    //编码异常，未知错误
                    ToastMsg.what = TOAST_E_UNKNOWN;
                    vHandler.sendMessage(ToastMsg);
                } catch (JSONException f){
                    //json解析异常
                    ToastMsg.what = TOAST_E_JSON;
                    vHandler.sendMessage(ToastMsg);
                } catch (RuntimeException e){
                    //网络异常
                    ToastMsg.what = TOAST_E_RUNTIME;
                    vHandler.sendMessage(ToastMsg);
                } catch (Exception e) {
                    // Reached only by checked exceptions other than the two above, whose message
                    // TOAST_E shows.
                    ErrorMsg = e.getMessage();
                    ToastMsg.what = TOAST_E;
                    vHandler.sendMessage(ToastMsg);

                }

        });
        queue.add(request);
    }




    private class scanListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // Fires on Send, on Done, or on an Enter key-down, so a key-up Enter does not log in a
            // second time.
            if (i == EditorInfo.IME_ACTION_SEND
                    || i == EditorInfo.IME_ACTION_DONE
                    || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && KeyEvent.ACTION_DOWN == keyEvent.getAction())
            ) {
                try {

                    OrderCode = singleBarcode.getText().toString().trim();
                    handled_data(OrderCode, flag);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception f) {
                        f.printStackTrace();
                    }
                }
            }
            // Returning false leaves the editor's own handling of the action in place.
            return false;
        }
    }

    /**
     * Clears the name list, checkList and UsersMap locally before the DELETE is queued, whatever
     * its outcome; only a success clears Key and Session.
     */
    private void logoutRq(){

        RequestQueue queue = App.getRequestQueue();

        // Key and Session go in the query, and the stored body goes with them.
        String url = Api.EndPoint + "/login/mes/app?key=" + Api.Key +"&session="+Api.Session;


        GsonRequest<LoginResponse> request = new GsonRequest<>(url, LoginResponse.class, Request.Method.DELETE, body,
                new Response.Listener<LoginResponse>() {

                    @Override
                    public void onResponse(LoginResponse response) {

                        Api.Key = "";
                        Api.Session = "";

                    }
                }, error -> {
                    error.printStackTrace();

                    Toast.makeText(getApplicationContext(), "网络问题，远程退出失败", Toast.LENGTH_LONG).show();


                });

        user_list.setText(" ");

        RFID_data.checkList.clear();
        RFID_data.UsersMap.clear();

        queue.add(request);

    }

    /**
     * Sends the given body as a PUT to the login endpoint; errors are handled as in the group
     * login, with 426 opening the Update screen.
     */
    private void updateLogin(String body, int where){
        RequestQueue queue = App.getRequestQueue();
        String url = Api.EndPoint + "/login/mes/app";

        // A successful response is ignored.
        GsonRequest<LoginResponse> request = new GsonRequest<>(url, LoginResponse.class, Request.Method.PUT, body,
                response -> {
                }, error -> {
                    ToastMsg = vHandler.obtainMessage();
                    try {
                        String json = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        if (error.networkResponse.statusCode == 426) {

                            JSONObject js = new JSONObject(json);
                            String u = js.get("name").toString();
                            Intent intent = new Intent(loginPDA.this, Update.class);
                            intent.putExtra("Url", u);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(loginPDA.this, json, Toast.LENGTH_LONG).show();
                        }

                    } catch (UnsupportedEncodingException e) {
                        //编码异常
                        ToastMsg.what = TOAST_E_UNKNOWN;
                        vHandler.sendMessage(ToastMsg);
                    } catch (JSONException r) {
                        //json解析异常
                        ToastMsg.what = TOAST_E_JSON;
                        vHandler.sendMessage(ToastMsg);
                    } catch (RuntimeException e) {
                        //RunTime
                        ToastMsg.what = TOAST_E_RUNTIME;
                        vHandler.sendMessage(ToastMsg);
                    } catch (Exception f) {
                        ErrorMsg = f.getMessage();
                        ToastMsg.what = TOAST_E;
                        vHandler.sendMessage(ToastMsg);
                    }
                });

        queue.add(request);

    }


    /**
     * Opens fileName as a filesystem path and decodes the whole file as UTF-8; any failure returns
     * "".
     */
    public static String readLocalJson(Context context, String fileName) {
        String json = "";
        try {

            InputStream is = new FileInputStream(fileName);
            // The buffer is sized by available(), so one read fills it.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Runs after the group login and fetches role and process-rate data with the new session.
     */
    private void product_steps_getter() {
        String url = Api.EndPoint + "/worker/ipc/processes";

        RequestQueue queue = App.getRequestQueue();

        GsonRequest<StepsResponse> request = new GsonRequest<>(url, StepsResponse.class, Request.Method.GET,null,
                response -> {

            // The rates are stored even when the check below fails.
            Api.processUserRates = response.getProcessUserRate();

            // Enters only when at least one role or one rate comes back; otherwise the group stays
            // on screen with a no-permission toast.
            if(response.getRoleUser().length > 0 || response.getProcessUserRate().length > 0) {
                Api.roles = response.getRoleUser();
                Api.userProcess = Arrays.asList(response.getProcessUserRate());
                Api.getBaseData(getApplicationContext());

                Intent intent = new Intent(loginPDA.this,FunctionSelect.class);
                startActivity(intent);

                //Hint
                Api.UserName = "";
                // After the function screen starts, the group resets so a return here starts
                // fresh; checkList is left as it is.
                users.clear();
                flag = FIRST_USER;
                usersHint = "";
                user_list.setText(" ");
            }else{
                Toast.makeText(this,"没有权限",Toast.LENGTH_SHORT).show();
            }

            }, error -> {

                try{
                    String json = new String(error.networkResponse.data,HttpHeaderParser.parseCharset(error.networkResponse.headers));
                    // On 426, type soft opens the app update screen; any other type passes
                    // ResourcePath/name and the version to showDialog.
                    if(error.networkResponse.statusCode == 426){
                        JSONObject js = new JSONObject(json);
                        //  soft -> apk update; otherwise -> resource update
                        if(js.get("type").toString().equals("soft")){
                            String u = js.get("name").toString();
                            Intent intent = new Intent(loginPDA.this,Update.class);
                            intent.putExtra("Url",u);
                            startActivity(intent);
                        }else{
                            showDialog(Api.ResourcePath +"/"+js.get("name").toString(),js.getString("version"));
                        }
                    }else if(error.networkResponse.statusCode == 401){
                        // On 401, this screen restarts in a new task that replaces the current
                        // one.
                        Intent intent = new Intent(loginPDA.this,loginPDA.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        Toast.makeText(getApplicationContext(),"获取信息失败！请重新登录",Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(getApplicationContext(),json,Toast.LENGTH_LONG).show();
                    }

                }catch (UnsupportedEncodingException e){
                    //编码异常，未知错误
                    Toast.makeText(getApplicationContext(),"未知错误！",Toast.LENGTH_LONG).show();
                } catch (JSONException f){
                    //json解析异常
                    Toast.makeText(getApplicationContext(),"解析失败！",Toast.LENGTH_LONG).show();
                }
                catch (Exception g){
                    Toast.makeText(getApplicationContext(),g.getMessage(),Toast.LENGTH_LONG).show();
                }



        });

        queue.add(request);


    }

    /**
     * Updates the name display and counters for FIRST_USER, ADD_USER and LOGOUT; other values do
     * nothing.
     */
    private void initView(int item) {

        switch (item) {
            // Replaces the list with the first name and shows the logout button.
            case FIRST_USER:
                logout.setVisibility(View.VISIBLE);
                user_list.setText(Api.UserName);
                usersHint = Api.UserName;
                count++;
                singleBarcode.setText("");

                break;
            // Appends a name: usersHint "A" and UserName "B" give "A B".
            case ADD_USER:
                usersHint += " " + Api.UserName;
                user_list.setText(usersHint);
                count++;
                singleBarcode.setText("");

                break;
            // Clears every piece of group state and sets flag so the next scan starts a new group.
            case LOGOUT:
                logout.setVisibility(View.INVISIBLE);
                usersHint = "";
                user_list.setText(" ");
                users.clear();
                RFID_data.checkList.clear();
                RFID_data.UsersMap.clear();
                flag = FIRST_USER;
                count = 0;
                break;
        }
    }

}
