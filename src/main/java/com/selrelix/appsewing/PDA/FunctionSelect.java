/*
 * Serves as the PDA home menu. On creation it joins the operator names in RFID_data.UsersMap into
 * Api.UserName, which the shelf screens display, and hides each function button whose role number
 * is not in Api.roles. The process button fetches the worker's processes from the server, loads
 * the supplier from the local Supplier.json and stores both in static Api fields. It then opens a
 * multi-choice dialog whose chosen processes, together with the raw supplier JSON, are passed to
 * ChooseM. A 426 error reply starts an upgrade screen, and a 401 returns to login with the task
 * cleared.
 */
package com.selrelix.appsewing.PDA;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.ProcessUserRate;
import com.selrelix.appsewing.Entity.StepsResponse;
import com.selrelix.appsewing.Entity.Supplier;
import com.selrelix.appsewing.Entity.UserResponse;
import com.selrelix.appsewing.IPC.Login_tablet;
import com.selrelix.appsewing.IPC.UpgradeBasicData;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.RFID_data;
import com.selrelix.appsewing.Uitilitys.pda.CacheActivity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionSelect extends AppCompatActivity {
    private long exitTime;
    Button logout;
    Button btnDashM;
    private AlertDialog alertDialog;
    private String basicdata;
    private final String fileName0 = "Supplier.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering with CacheActivity lets the double back press in onBackPressed close this
        // screen along with the other registered ones.
        CacheActivity.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_select);
        // requireNonNull makes a theme with no action bar fail here at once, not at a later call.
        Objects.requireNonNull(getSupportActionBar()).hide();
        logout = findViewById(R.id.logout);
        btnDashM = findViewById(R.id.btnDashM);

        // Logout empties the three shared RFID_data collections and closes only this screen, so
        // the screen that started it comes back.
        logout.setOnClickListener(v -> {
            RFID_data.checkList.clear();
            RFID_data.idList.clear();
            RFID_data.UsersMap.clear();
            finish();
        });
        // Each name gets a trailing space, so users A and B give "A B ".
        StringBuilder UserName = new StringBuilder();
        for (UserResponse user : RFID_data.UsersMap.values()) {
            UserName.append(user.getName()).append(" ");
        }
        Api.UserName = UserName.toString();
        final Button blanking = findViewById(R.id.blanking);
        // With roles {1, 4}, blanking and binding stay visible, while both role-2 shelf buttons
        // and the role-5 button are hidden.
        if (!ContainInt(Api.roles, 1)) {
            blanking.setVisibility(View.GONE);
        }
        blanking.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FunctionSelect.this, MaterialManage.class);
                startActivity(intent);
            }
        });
        final Button on_shelf = findViewById(R.id.on_shelf);
        if (!ContainInt(Api.roles, 2)) {
            on_shelf.setVisibility(View.GONE);
        }
        on_shelf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FunctionSelect.this, Grounding.class);
                startActivity(intent);
            }
        });
        final Button off_shelf = findViewById(R.id.off_shelf);
        if (!ContainInt(Api.roles, 2)) {
            off_shelf.setVisibility(View.GONE);
        }
        off_shelf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FunctionSelect.this, GroundOff.class);
                startActivity(intent);
            }
        });
        final Button binding = findViewById(R.id.bind_shelf);
        if (!ContainInt(Api.roles, 4)) {
            binding.setVisibility(View.GONE);
        }
        binding.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(FunctionSelect.this, Scan.class);
                startActivity(intent);
            }
        });
        final Button bind_cargo = findViewById(R.id.bind_cargo);
        if (!ContainInt(Api.roles, 5)) {
            bind_cargo.setVisibility(View.GONE);
        }
        bind_cargo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(FunctionSelect.this, DistributionBind.class);
                startActivity(intent);
            }
        });
        final Button shape_confirm = findViewById(R.id.shape_confirm);
        shape_confirm.setVisibility(View.GONE);
        if(!ContainInt(Api.roles,7)) {
            shape_confirm.setVisibility(View.GONE);
        }
        // This depends on what Api.userProcess already holds when the screen is created; an empty
        // list hides the process button.
        if (Api.userProcess.size() == 0)
            btnDashM.setVisibility(View.GONE);
        btnDashM.setOnClickListener(v -> product_steps_getter());

        Button independent = findViewById(R.id.independent);
        independent.setVisibility(View.GONE);
    }

    //判断数组中是否存在该int值
    public static boolean ContainInt(int[] arr, int targetValue) {
        // The scan returns true on the first match, so duplicates make no difference and an empty
        // array gives false; a null array throws from the for-each.
        for (int s : arr) {
            {
                if (s == targetValue)
                    return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // exitTime starts at 0, so the first press always shows the toast. A second press 1500 ms
        // later finishes the cached screens and ends the process. One 2500 ms later only shows the
        // toast again and restarts the window.
        long currentTimeMillis = System.currentTimeMillis();
        try {
            if (currentTimeMillis - exitTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = currentTimeMillis;
            } else {
                //退出并结束整个app
                CacheActivity.finishActivity();
                System.exit(0);
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Error:L-144", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * Fetches with a GET. On success the reply replaces Api.userProcess before the dialog opens,
     * so "select all" offers exactly the list the server just sent.
     */
    private void product_steps_getter() {
        String url = Api.EndPoint + "/worker/ipc/processes";
        final RequestQueue queue = App.getRequestQueue();
        GsonRequest<StepsResponse> myReq = new GsonRequest<>(url, StepsResponse.class, Request.Method.GET, null, processRequest -> {
            // The file comes from basicData under the app's external files directory. basicdata
            // keeps the raw text for ChooseM, and only the parsed name goes to Api.supplierName.
            basicdata = Api.readLocalJson(this, getExternalFilesDir(null).getPath() + "/basicData/Supplier.json");
            Supplier supplier = new Gson().fromJson(basicdata, Supplier.class);
            Api.supplierName = supplier.getName();
            Api.userProcess = Arrays.asList(processRequest.getProcessUserRate());
            Api.getBaseData(getApplicationContext());
            showMultiAlertDialog();
        }, error -> {
            String responseBody;
            try {
                // If the error has no network response, this access throws and the last catch
                // toasts the exception's message instead.
                responseBody = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                if (error.networkResponse.statusCode == 426) {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // A "soft" upgrade passes the name unchanged to Update. Any other type puts
                    // the name under Api.ResourcePath and sends it with its version to showDialog.
                    if (jsonObject.get("type").toString().equals("soft")) {
                        String urlName = jsonObject.get("name").toString();
                        Intent intent = new Intent(FunctionSelect.this, Update.class);
                        intent.putExtra("Url", urlName);
                        startActivity(intent);
                    } else {
                        showDialog(Api.ResourcePath + "/" + jsonObject.get("name").toString(), jsonObject.getString("version"));
                    }
                } else if (error.networkResponse.statusCode == 401) {
                    // Clearing the task drops every screen on the back stack, so after logging in
                    // again the user can't return to this menu.
                    startActivity(new Intent(FunctionSelect.this, loginPDA.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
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
        queue.add(myReq);
    }

    public void showMultiAlertDialog() {
        // The same list instance goes to the adapter and to all three buttons, so whatever the
        // adapter puts into it is what confirm sends.
        final List<ProcessUserRate> selected = new ArrayList<>();
        View v = getLayoutInflater().inflate(R.layout.dialog_select_process, null);
        alertDialog = new AlertDialog.Builder(this)
                .setTitle("选择工序(多选)").setView(v).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        // The dialog is already dismissed at this point, so an empty choice leaves
                        // only the toast, and the user must press the process button again.
                        if (selected.size() != 0) {
                            // This overwrites the shared list with the choice; the next fetch
                            // replaces it again before any later dialog opens.
                            Api.userProcess = selected;
                            IntentChooseActivity(selected);
                            alertDialog.dismiss();
                        } else {
                            Toast.makeText(FunctionSelect.this, "工序不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    alertDialog.dismiss();
                })
                .setNeutralButton("全选", (dialog, which) -> {
                    // Select all discards any partial choice and copies the whole list fetched
                    // just before the dialog opened.
                    selected.clear();
                    selected.addAll(Api.userProcess);
                    alertDialog.dismiss();
                    IntentChooseActivity(selected);
                }).create();
        ListView listView = v.findViewById(R.id.process_listView);
        listView.setAdapter(new SelectProcessAdapter(FunctionSelect.this,
                R.layout.process_list_item_m, selected));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        alertDialog.show();
    }

    /**
     * In this class it is reached only after the fetch callback has set basicdata. Both callers
     * pass the ArrayList built in showMultiAlertDialog, which is Serializable, so the cast holds.
     */
    private void IntentChooseActivity(List<ProcessUserRate> userSteps) {
        Intent intent = new Intent(FunctionSelect.this, ChooseM.class);
        intent.putExtra("basicdata", basicdata);
        intent.putExtra("userSteps", (Serializable) userSteps);
        startActivity(intent);
    }

    /**
     * Used for 426 replies whose type is not "soft". It opens UpgradeBasicData with the file
     * location under Url and the version under Ver.
     */
    public void showDialog(String url, String version) {
        Intent intent = new Intent(FunctionSelect.this, UpgradeBasicData.class);
        intent.putExtra("Url", url);
        intent.putExtra("Ver", version);
        startActivity(intent);
    }
}
