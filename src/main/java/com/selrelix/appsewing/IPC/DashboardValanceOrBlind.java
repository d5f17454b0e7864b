/*
 * Shows a blind or valance order taken from Api.workResponse and lets the logged-in workers mark
 * their open processes as done. onCreate picks the valance or blind product by the order's part,
 * fills the order card, material list, process grid and picture grid, and wires the buttons.
 * complete keeps the processes that are still open and held by a logged-in worker, and
 * calculateWages sends them with each worker's wages in one PUT. On success, close finishes the
 * screen and clears Api's static order data. The isClickCompleted flag blocks a second submission
 * until a request fails or the choice is cancelled, and every request failure goes through
 * onError.
 */
package com.selrelix.appsewing.IPC;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.ApiWorkRedo;
import com.selrelix.appsewing.Entity.CompleteRequest;
import com.selrelix.appsewing.Entity.Materials;
import com.selrelix.appsewing.Entity.MesOrderValance;
import com.selrelix.appsewing.Entity.Order;
import com.selrelix.appsewing.Entity.Process;
import com.selrelix.appsewing.Entity.Processes;
import com.selrelix.appsewing.Entity.RedoApi;
import com.selrelix.appsewing.Entity.StepWork;
import com.selrelix.appsewing.Entity.TitleValue;
import com.selrelix.appsewing.ICodeSplit.NumberFormatter;
import com.selrelix.appsewing.IPC.controls.DisplayProcesses;
import com.selrelix.appsewing.PDA.Update;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.DefaultSharedPreferencesUtil;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.Utils;
import com.squareup.picasso.Picasso;
import com.velnozo.multi_picture.MultiPictureView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A 罗马帘, 功能帘 (blind) or 定制窗幔 (valance) order, opened by Choose: the order card, its
 * materials, pictures and processes. Completing processes pays each worker his share of the
 * process price times the count of the product (Utils.GetCount for the order's part) times the
 * process rate.
 */
public class DashboardValanceOrBlind extends AppCompatActivity {
    /**
     * Time value of a process not yet completed; complete compares each process time to it by
     * exact string equality, so any other text counts as done.
     */
    private static final String OPEN = "0001-01-01T00:00:00";
    private Order order;
    /**
     * The order's part; it chooses valance or blind in onCreate and is passed to Utils.GetCount
     * when wages are computed.
     */
    private String part;
    /**
     * Pictures in grid order: PicturePopPage receives them as JSON with the tapped position, so
     * grid index i matches index i here.
     */
    private final List<TitleValue> pictures = new ArrayList<>();
    /**
     * Set on the first tap of Complete; cleared only on an empty selection, cancel or a failed
     * request, and it stays set after success because the screen closes.
     */
    private boolean isClickCompleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_rope);
        Objects.requireNonNull(getSupportActionBar()).hide();
        // Api.workResponse must be filled before this screen starts; nothing here loads it.
        order = Api.workResponse.getOrder();
        part = order.getPart();
        // Any part other than the custom valance reads the blind product.
        MesOrderValance product = Utils.CUSTOM_VALANCE.equals(part) ? Api.workResponse.getValance() : Api.workResponse.getBlind();
        showOrder(product);
        showProcesses();
        showPictures(product);
        // Both redo buttons stay disabled unless the SP_IS_REDO preference is true; it defaults to
        // false.
        boolean isRemake = DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).getBoolean(DefaultSharedPreferencesUtil.SP_IS_REDO, false);
        Button remakeProcess = findViewById(R.id.remakeProcessD2);
        Button remakeMaterial = findViewById(R.id.remakeMeterialD2);
        remakeProcess.setEnabled(isRemake);
        remakeMaterial.setEnabled(isRemake);
        remakeProcess.setOnClickListener(v -> getRedo(RedoProcessActivity.class));
        remakeMaterial.setOnClickListener(v -> getRedo(RedoMaterialActivity.class));
        findViewById(R.id.bt_printer).setVisibility(View.GONE);
        findViewById(R.id.backD2).setOnClickListener(v -> close());
        findViewById(R.id.completeD2).setOnClickListener(v -> complete());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending picture loads, since showPictures tags every request with PhotoTag.
        Picasso.with(this).cancelTag("PhotoTag");
    }

    private void close() {
        finish();
        // Clears the order data shared through Api after finishing, so the next order opened
        // starts without this one's state.
        Api.ClearStaticAttr();
    }

    private void showOrder(MesOrderValance product) {
        ((TextView) findViewById(R.id.DashDepartment)).setText(Api.supplierName + ":(帘" + order.getSort() + ")(" + order.getChecker() + ")(" + order.getId() + ")");
        ((TextView) findViewById(R.id.DashCostumer)).setText("客户:" + order.getCustomer());
        TextView deadLine = findViewById(R.id.DashDeadLine);
        // A send date Utils cannot parse leaves the deadline line unset and only prints the stack
        // trace; the rest of the card still fills.
        try {
            deadLine.setText("交单:" + Utils.dealDateFormatYMD(order.getSendDate()));
            // Fewer than 2 days, as Utils.getDayString counts them, turns the deadline red; for
            // example, 1 gives red, while 2 keeps the default color.
            if (Utils.getDayString(order.getSendDate()) < 2) {
                deadLine.setTextColor(Color.RED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.pNameTxtD2)).setText(part + " " + product.getName());
        ((TextView) findViewById(R.id.quantityTxtD2)).setText("宽" + product.getWidth() + "米 * 高" + product.getHeight() + "米");
        ((TextView) findViewById(R.id.RoomTxtD2)).setText(product.getRoom());
        ((TextView) findViewById(R.id.psTxtD2)).setText(product.getRemark());
        List<Map<String, String>> rows = new ArrayList<>();
        Materials[] materials = Api.workResponse.getMaterials();
        // A null material array shows an empty list instead of failing.
        for (Materials material : materials == null ? new Materials[0] : materials) {
            Map<String, String> row = new HashMap<>();
            // String.valueOf turns a null type or direction into the text "null" in the row, while
            // name is put as it is.
            row.put("type", String.valueOf(material.getType()));
            row.put("direction", String.valueOf(material.getDirection()));
            row.put("name", material.getName());
            rows.add(row);
        }
        ((ListView) findViewById(R.id.InfoListDash2)).setAdapter(new SimpleAdapter(this, rows, R.layout.info_layout,
                new String[]{"type", "direction", "name"}, new int[]{R.id.typeInfo, R.id.directionInfo, R.id.materialInfo}));
    }

    private void showProcesses() {
        DisplayProcesses grdProcess = findViewById(R.id.grdProcessD2);
        grdProcess.RendererView(this, Api.workResponse.getProcesses());
        findViewById(R.id.processesContainer).setOnClickListener(v -> {
            // The trace screen opens only when the order has at least one process.
            if (Api.workResponse.getProcesses().size() > 0) {
                startActivity(new Intent(this, ProcessTraceShow.class));
            }
        });
    }

    private void showPictures(MesOrderValance product) {
        // pic holds a JSON array of file names, each shown from Api.TempPath under /pic; for
        // example, ["a.jpg"] gives TempPath + "/pic/a.jpg".
        if (!TextUtils.isEmpty(product.getPic())) {
            for (String pic : new Gson().fromJson(product.getPic(), String[].class)) {
                pictures.add(new TitleValue("客户提供图片", Api.TempPath + "/pic/" + pic));
            }
        }
        // Set through a static call, so this loader, which refers to this screen, serves every
        // MultiPictureView until it is replaced; each load carries PhotoTag for onDestroy.
        MultiPictureView.setImageLoader((view, uri) -> Picasso.with(this).load(uri)
                .placeholder(R.drawable.loading).error(R.drawable.no_image).tag("PhotoTag")
                .fit().centerCrop().into(view));
        MultiPictureView grid = findViewById(R.id.grid);
        // Grid items come from the same list, in the same order, as pictures, which keeps click
        // positions aligned.
        grid.setList(pictures.stream().map(p -> Uri.parse(p.Value)).collect(Collectors.toList()));
        grid.setItemClickCallback((view, position, items) -> startActivity(new Intent(this, PicturePopPage.class)
                .putExtra("picPosition", position).putExtra("pics", new Gson().toJson(pictures))));
    }

    /**
     * The open processes that a logged-in worker may do: one is sent at once, several are chosen
     * in a dialog.
     */
    private void complete() {
        // Ignores repeated taps while a submission or the dialog is in progress.
        if (isClickCompleted) return;
        isClickCompleted = true;
        // A process qualifies when its time is still OPEN and some Api.userProcess entry has the
        // same process id; for example, with process 5 open, process 7 done, and userProcess
        // holding 5 and 7, only 5 remains.
        List<Processes> items = Api.workResponse.getProcesses().stream()
                .filter(p -> p.getTime().equals(OPEN))
                .filter(p -> Api.userProcess.stream().anyMatch(u -> u.getProcess() == p.getProcess()))
                .collect(Collectors.toList());
        if (items.isEmpty()) {
            Toast.makeText(getApplicationContext(), "没有可完成的工序!", Toast.LENGTH_SHORT).show();
            isClickCompleted = false;
        } else if (items.size() == 1) {
            // A single qualifying process is submitted without a dialog.
            calculateWages(items);
        } else {
            View view = getLayoutInflater().inflate(R.layout.dialog_select_process, null);
            ListView listView = view.findViewById(R.id.process_listView);
            listView.setAdapter(new SelectDoneProcessAdapter(this, R.layout.process_list_item, items));
            // The dialog cannot be dismissed by tapping outside, so every exit goes through a
            // button, and each button either submits or clears the guard.
            new AlertDialog.Builder(this).setTitle("选择工序(多选)").setView(view).setCancelable(false)
                    .setPositiveButton("确定", (dialog, which) -> {
                        // Reads each item's selected flag as it stands when OK is pressed.
                        List<Processes> selected = items.stream().filter(Processes::isSelected).collect(Collectors.toList());
                        if (selected.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "没有选择工序！", Toast.LENGTH_SHORT).show();
                            isClickCompleted = false;
                        } else {
                            calculateWages(selected);
                        }
                    })
                    .setNegativeButton("取消", (dialog, which) -> isClickCompleted = false)
                    .setNeutralButton("全选", (dialog, which) -> calculateWages(items))
                    .show();
        }
    }

    private void calculateWages(List<Processes> list) {
        List<StepWork> operators = new ArrayList<>();
        for (Processes item : list) {
            // Looks up the process catalogue entry by id for its price and count type; the first
            // match is used.
            Process process = Api.process.stream().filter(p -> p.getId() == item.getProcess()).findFirst().orElse(new Process());
            // For example, a price of 2.5, a GetCount result of 3 and a rate of 1.0 give wages of
            // 7.5 for this process before it is split among workers.
            double wages = process.getPrice() * Utils.GetCount(process.getCount_type(), part) * item.getRate();
            // Each worker of each matching Api.userProcess entry gets its own StepWork tied to
            // this order process's id.
            Api.userProcess.stream().filter(u -> u.getProcess() == item.getProcess())
                    .forEach(u -> Arrays.stream(u.getWorkers()).forEach(w -> {
                        StepWork step = new StepWork();
                        step.setStepProcessId(item.getId());
                        step.setOperator(w.getId());
                        // A worker's share is rate times wages rounded to 2 places; for example,
                        // rate 0.5 of 7.5 gives 3.75.
                        step.setPrice(NumberFormatter.ChineseRound(w.rate * wages, 2).doubleValue());
                        operators.add(step);
                    }));
        }
        CompleteRequest request = new CompleteRequest();
        // The body lists catalogue process ids from getProcess, while each StepWork points at the
        // order process through getId.
        request.setProcesses(list.stream().map(Processes::getProcess).collect(Collectors.toList()));
        request.setOperators(operators);
        // The reply is parsed as RedoApi, but only its arrival is used: a toast, then close.
        App.getRequestQueue().add(new GsonRequest<>(Api.EndPoint + "/work/" + order.getId(), RedoApi.class,
                Request.Method.PUT, new Gson().toJson(request), response -> {
            Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_LONG).show();
            close();
        }, error -> {
            // Clearing the guard lets the worker try again after a failure.
            isClickCompleted = false;
            onError(error);
        }));
    }

    private void getRedo(Class<?> screen) {
        // Stores the order's redo data in Api.apiWorkRedo before the redo process or redo material
        // screen passed in opens and reads it.
        App.getRequestQueue().add(new GsonRequest<>(Api.EndPoint + "/work/" + order.getId() + "/redo",
                ApiWorkRedo.class, Request.Method.GET, null, apiWorkRedo -> {
            Api.apiWorkRedo = apiWorkRedo;
            startActivity(new Intent(this, screen));
        }, this::onError));
    }

    /**
     * 426: the app (type "soft") or the base data is updated; 401: back to the login; else the
     * server's text.
     */
    private void onError(VolleyError error) {
        // Network and timeout errors are handled before networkResponse is read.
        if (error instanceof NetworkError) {
            Toast.makeText(getApplicationContext(), "无网络连接，请检查网络!", Toast.LENGTH_LONG).show();
        } else if (error instanceof TimeoutError) {
            Toast.makeText(getApplicationContext(), "连接超时，请检查网络！", Toast.LENGTH_LONG).show();
        } else {
            try {
                // Any other error is read through its response; a missing response or a body that
                // is not the expected JSON ends in the 解析失败 toast through the catch.
                NetworkResponse response = error.networkResponse;
                String result = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                if (response.statusCode == 426) {
                    JSONObject json = new JSONObject(result);
                    // Type "soft" passes name to Update as the Url; any other type opens the
                    // base-data upgrade with ResourcePath + "/" + name and the given version.
                    if ("soft".equals(json.getString("type"))) {
                        startActivity(new Intent(this, Update.class).putExtra("Url", json.getString("name")));
                    } else {
                        startActivity(new Intent(this, UpgradeBasicData.class)
                                .putExtra("Url", Api.ResourcePath + "/" + json.getString("name"))
                                .putExtra("Ver", json.getString("version")));
                    }
                } else if (response.statusCode == 401) {
                    // The new-task and clear-task flags remove every screen of this task, so Back
                    // cannot return to the order.
                    startActivity(new Intent(this, Login_tablet.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                } else {
                    // Any other status shows the server's body text as the tip.
                    Utils.showTip(getApplicationContext(), result);
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
            }
        }
    }
}
