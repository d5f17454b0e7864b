/*
 * Lets the user pick which processes of a work order to redo and sends them to the server.
 * onCreate copies the process and id of each entry in Api.apiWorkRedo's processes into the static
 * units list, which RedoProcessAdapter shows. Confirm sends only the units whose isSelected is
 * true, wrapped in an ApiWorkRedo, serialized with Gson and PUT by PutWork. Unlike the material
 * screen, this one stays open after sending, and onDestroy empties units.
 */
package com.selrelix.appsewing.IPC;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.ApiWorkRedo;
import com.selrelix.appsewing.Entity.RedoApi;
import com.selrelix.appsewing.Entity.RedoProcess;
import com.selrelix.appsewing.PDA.Update;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class RedoProcessActivity extends AppCompatActivity {
    ListView listView;
    Button confirm;
    TextView back;

    /**
     * Static and handed to the adapter. onCreate appends and onDestroy clears, so each opening
     * holds one copy of each process.
     */
    public static List<RedoProcess> units = new ArrayList<RedoProcess>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Comes before super.onCreate because requestWindowFeature throws once content has been
        // added.
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redo);
        Objects.requireNonNull(getSupportActionBar()).hide();


        // Builds new RedoProcess objects with only process and id copied. It reads
        // Api.apiWorkRedo, which must not be null here.
        for (int i = 0; i < Api.apiWorkRedo.getProcesses().size(); i++) {
            RedoProcess re = new RedoProcess();
            re.setProcess(Api.apiWorkRedo.getProcesses().get(i).getProcess());
            re.setId(Api.apiWorkRedo.getProcesses().get(i).getId());
            units.add(re);
        }
        back = findViewById(R.id.redoProcessBack);
        listView=findViewById(R.id.redoProcessList);
        confirm=findViewById(R.id.redoProcessConfirm);

        confirm.setOnClickListener(view -> {
            Gson gson=new Gson();
            ApiWorkRedo a =new ApiWorkRedo();

            List<RedoProcess> list =units.stream().filter(RedoProcess::isSelected).collect(Collectors.toList());
            // With nothing selected, a tip is shown and no request is sent.
            if(list.size()==0)
            {
                Utils.showTip(getApplicationContext(),"未选中任何工序！");
                return;
            }
            a.setProcesses(list);
            // There is no finish here, so the screen stays open and another press sends the same
            // selection again.
            PutWork(gson.toJson(a));
        });

        back.setOnClickListener(new backOnClick());

        fillData();
        secondHide();
    }
    /**
     * Back button: closes the screen without sending anything.
     */
    private class backOnClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }
    public void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void secondHide() {
        View decorView = getWindow().getDecorView();
        // Adds the immersive flags to the flags the decor view already has.
        int option = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;

        decorView.setSystemUiVisibility(option);
        Utils.collapse(this, true);
    }
    public void fillData() {
        RedoProcessAdapter adapter = new RedoProcessAdapter(RedoProcessActivity.this, R.layout.redo_process_layout, units);
        listView.setAdapter(adapter);
    }

    private void PutWork(String js) { //提交返工工序
        // Same endpoint as the material screen; that screen fills materials in the ApiWorkRedo
        // body, this one processes.
        String url = Api.EndPoint + "/work" + "/" + Api.workResponse.getOrder().getId() + "/" + "redo"; //生成服务器URL
        RequestQueue requestQueue = App.getRequestQueue();
        GsonRequest<RedoApi> gsonRequest = new GsonRequest<RedoApi>(url, RedoApi.class,
                                                                Request.Method.PUT, js, response -> {
            Utils.showTip(getApplicationContext(), "操作成功！");
        }, error -> {
            try {
                String jsonString =
                        new String(
                                error.networkResponse.data,
                                HttpHeaderParser.parseCharset(error.networkResponse.headers));
                // Same handling as the material screen: 426 leads to an update screen picked by
                // type, 401 goes to login, and any other status shows the raw body.
                if (error.networkResponse.statusCode == 426) {

                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (jsonObject.get("type").toString().equals("soft")) {
                        String url1 = jsonObject.get("name").toString();
                        Intent mainIntent = new Intent(this, Update.class);
                        mainIntent.putExtra("Url", url1);
                        this.startActivity(mainIntent);
                    } else
                        showDialog(
                                Api.ResourcePath + "/" + jsonObject.get("name").toString(),
                                jsonObject.getString("version"));
                } else if (error.networkResponse.statusCode == 401) {
                    // NEW_TASK with CLEAR_TASK removes the task's existing activities before login
                    // opens.
                    this.startActivity(
                            new Intent(this, Login_tablet.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    Toast.makeText(
                            this.getApplicationContext(),
                            "获取信息失败！请重新登录",
                            Toast.LENGTH_LONG)
                            .show();
                } else Utils.showTip(getApplicationContext(), jsonString);
            } catch (final UnsupportedEncodingException e) {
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
     * Passes the file path and version to UpgradeBasicData as the Url and Ver extras.
     */
    public void showDialog(String url, String ver) {
        Intent intent = new Intent(this, UpgradeBasicData.class);
        intent.putExtra("Url", url);
        intent.putExtra("Ver", ver);
        startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shared with the material screen, so it must be set again before either one is opened. A
        // screen made again, as on a rotation, keeps it.
        if (isFinishing()) Api.apiWorkRedo=null;
        // Clears even when the screen is only being re-created, so onCreate refills it without
        // duplicates.
        units.clear();
    }
}
