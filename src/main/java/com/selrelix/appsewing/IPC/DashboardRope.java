/*
 * Shows one rope order's work card and lets the operator complete processes, request redo data and
 * print labels. All data comes from the static Api fields, mainly Api.workResponse, which must be
 * filled before this activity starts: the header, pictures, process grid and materials list are
 * built from it in onCreate. Completing picks the unfinished processes the user holds rates for,
 * through a multi-select dialog when there are several. It computes each worker's pay, PUTs it to
 * /work/{orderId}, prints a label, then finishes and clears the static state. isClickCompleted
 * blocks repeat submits, and a main-looper handler re-hides the system bars every 100 ms and shows
 * toasts.
 */
package com.selrelix.appsewing.IPC;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.velnozo.multi_picture.MultiPictureView;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.ApiWorkRedo;
import com.selrelix.appsewing.Entity.BaseDiy;
import com.selrelix.appsewing.Entity.CompleteRequest;
import com.selrelix.appsewing.Entity.Materials;
import com.selrelix.appsewing.Entity.MesOrderRope;
import com.selrelix.appsewing.Entity.Order;
import com.selrelix.appsewing.Entity.Process;
import com.selrelix.appsewing.Entity.ProcessUserRate;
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
import com.selrelix.appsewing.Uitilitys.PrinterBroadcastReceiver;
import com.selrelix.appsewing.Uitilitys.ThreadPool;
import com.selrelix.appsewing.Uitilitys.Utils;
import com.selrelix.appsewing.Uitilitys.printer.MyPrintContent;
import com.selrelix.appsewing.Uitilitys.printer.PrinterCommand;
import com.selrelix.appsewing.Uitilitys.printer.PrinterManager;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardRope extends AppCompatActivity {
    /**
     * Delay in milliseconds between runs of the status-bar collapse loop; each run posts the next
     * one, so the loop repeats at this period until onDestroy removes it.
     */
    private final long COLLAPSE_SB_PERIOD=100;
    private final int COLLAPSE_STATUS_BAR=1000;
    /**
     * Message codes dispatched by vHandler; they must stay distinct from each other and from the
     * literal 16 handled there for the empty-completion case.
     */
    private final int TOAST_E_401=401;
    private final int TOAST_E_JSON = 4002; //TOAST 解析失败
    private final int TOAST_E_UNKNOWN = 4001; //TOAST 未知错误
    private final int TOAST_E_RUNTIME=4003;//超时
    private final int TOAST_WRONG_BARCODE=6001;//无效条码

    ListView listView;
    Button back;
    Button complete;
    Button btn_remakeProcess;
    Button btn_remakeMaterial;
    Button bt_printer;
    TextView pNameTxt;
    /**
     * Set by setBasicInfo; the value "无" means no surplus label, and LabelPrint compares against
     * it, so it must be set before the print button can be used.
     */
    private String SurplusText;
    /**
     * Product name printed on both label kinds, copied from the rope's name in setBasicInfo and
     * read later by background print tasks.
     */
    private String PrintName;
    DisplayProcesses grdProcess;
    TextView quantityTxt;
    TextView roomTxt;
    TextView psTxt;
    /**
     * Cached from Api.workResponse in onCreate and used to build every request URL for this
     * screen.
     */
    private int orderId = 0;
    TextView department;
    TextView customer;
    TextView deadLine;
    MultiPictureView gridPictures;
    /**
     * Product picture first (when one exists), then the customer pictures; filled by getBasicData,
     * read by rendererPictures and its click callback, and nulled by closeAttr.
     */
    List<TitleValue> Pictures = new ArrayList<>();
    /**
     * Re-entry guard for the Complete button: set on click and reset to false on each path that
     * leaves the user on this screen, such as nothing to complete, dialog cancel, empty selection
     * and most request failures.
     */
    private boolean isClickCompleted=false;
    /**
     * Kept as a field so the dialog's own button lambdas can dismiss it.
     */
    private AlertDialog alertDialog;

    /**
     * Registered in initBroadcast and unregistered in onDestroy; the two calls must stay paired.
     */
    PrinterBroadcastReceiver mBroadcastReceiver;
    PrinterManager printerManager;
    @SuppressLint("HandlerLeak")
    private final Handler vHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case COLLAPSE_STATUS_BAR:
                    // Re-applies the immersive flags, then posts the next run, which keeps the
                    // loop started in secondHide running until onDestroy removes pending messages.
                    collapse(DashboardRope.this, true);
                    vHandler.sendEmptyMessageDelayed(COLLAPSE_STATUS_BAR, COLLAPSE_SB_PERIOD);
                    break;
                case TOAST_E_401:
                    Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                    break;
                case TOAST_E_UNKNOWN:
                    Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
                    break;
                case TOAST_E_JSON:
                    Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
                    break;
                case TOAST_E_RUNTIME:
                    Toast.makeText(getApplicationContext(), "网络请求超时", Toast.LENGTH_LONG).show();
                    break;
                // Raised when no process can be completed; the click produced no request, so the
                // guard is cleared here to let the user tap again.
                case 16:
                    Toast.makeText(getApplicationContext(), "没有可完成的工序!", Toast.LENGTH_SHORT).show();
                    isClickCompleted = false;
                    break;
                case TOAST_WRONG_BARCODE:
                    Toast.makeText(getApplicationContext(), "无效条码！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置无标题
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_rope);
        Objects.requireNonNull(getSupportActionBar()).hide();
        secondHide();
        orderId = Api.workResponse.getOrder().getId();
        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        printerManager = PrinterManager.getPrinterManager();
        rendererPictures();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;
        vHandler.removeMessages(COLLAPSE_STATUS_BAR);
        Picasso.with(this).cancelTag("PhotoTag");
        department = null;
    }

    /**
     * Called only after finish(): it clears the shared static Api state and nulls gridPictures and
     * Pictures, so a later rendererPictures call would throw NullPointerException.
     */
    private void closeAttr() {
        Api.ClearStaticAttr();
        gridPictures.clearItem();
        gridPictures = null;
        grdProcess = null;
        Pictures.clear();
        Pictures = null;

    }

    /**
     * Each TitleValue.Value becomes one grid Uri in the same order, so the clicked position
     * indexes Pictures directly. The callback passes the whole list as JSON plus that position to
     * PicturePopPage.
     */
    private void rendererPictures() {
        List<Uri> items = new ArrayList<>();
        for (TitleValue item : Pictures)
            items.add(Uri.parse(item.Value));
        gridPictures.setList(items);
        gridPictures.setItemClickCallback((view, position, list) -> {
            String pics = new Gson().toJson(Pictures);
            Intent intent = new Intent(this,PicturePopPage.class);
            intent.putExtra("picPosition",position);
            intent.putExtra("pics",pics);
            startActivity(intent);
        });

    }

    /**
     * The order matters: bind finds the views, getBasicData fills Pictures before onStart renders
     * them, and setBasicInfo both writes the header and attaches the materials list.
     */
    private void initialize() {
        bind();
        getBasicData(Api.workResponse.getRope());

        try {

            // The loader is set statically on MultiPictureView, so it applies to every grid.
            // Images are tagged "PhotoTag" so onDestroy can cancel loads still in flight, and
            // fit().centerCrop() scales each to its cell.
            MultiPictureView.setImageLoader((view, uri) ->
                    Picasso.with(this)
                            .load(uri)
                            .placeholder(R.drawable.loading)
                            .error(R.drawable.no_image)
                            .tag("PhotoTag")
                            .fit().centerCrop()
                            .into(view));
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        gridPictures = findViewById(R.id.grid);

        initBroadcast();
        remake_ctrl();
        setBasicInfo(Api.workResponse.getOrder(), Api.workResponse.getRope());

        // finish() comes first; closeAttr then clears static data the finishing activity no longer
        // needs.
        back.setOnClickListener(v -> {
            finish();
            closeAttr();
        });

        complete.setOnClickListener(new completeOnClick());
        btn_remakeProcess.setOnClickListener(new remakeProcessOnClick());
        btn_remakeMaterial.setOnClickListener(new remakeMaterialOnClick());
        //打印按钮
        bt_printer.setOnClickListener(view -> LabelPrint());
    }

    /**
     * Looks up the views and builds the process display. A DisplayProcesses is added to
     * processesContainer, and tapping the container opens ProcessTraceShow only when the order has
     * processes; grdProcess is also rendered only in that case.
     */
    private void bind() {
        back = findViewById(R.id.backD2);
        btn_remakeProcess = findViewById(R.id.remakeProcessD2);
        btn_remakeMaterial = findViewById(R.id.remakeMeterialD2);
        listView = findViewById(R.id.InfoListDash2);
        complete = findViewById(R.id.completeD2);
        department = findViewById(R.id.DashDepartment);
        customer = findViewById(R.id.DashCostumer);
        deadLine = findViewById(R.id.DashDeadLine);

        pNameTxt = findViewById(R.id.pNameTxtD2);
        quantityTxt = findViewById(R.id.quantityTxtD2);
        roomTxt = findViewById(R.id.RoomTxtD2);
        psTxt = findViewById(R.id.psTxtD2);

        ConstraintLayout container = findViewById(R.id.processesContainer);
        DisplayProcesses dp = new DisplayProcesses(this);
        container.addView(dp);
        container.setOnClickListener(v -> {
            if (Api.workResponse.getProcesses().size() == 0) return;
            Intent intent = new Intent(this, ProcessTraceShow.class);
            startActivity(intent);
        });
        grdProcess = findViewById(R.id.grdProcessD2);
        if (Api.workResponse.getProcesses().size() > 0)
            grdProcess.RendererView(this, Api.workResponse.getProcesses());

        //判断是否开启标签和余量打印,任一开启则显示；都关闭，则隐藏
        boolean isLabelPrint = DefaultSharedPreferencesUtil.getInstantiation(this.getApplicationContext()).getBoolean(DefaultSharedPreferencesUtil.SP_IS_LABEL_PRINT, false);
        boolean isSurplusPrint = DefaultSharedPreferencesUtil.getInstantiation(this.getApplicationContext()).getBoolean(DefaultSharedPreferencesUtil.SP_IS_SURPLUS_PRINT, false);
        bt_printer = findViewById(R.id.bt_printer);
        // The print button stays visible when either label printing or surplus printing is enabled
        // in preferences; both default to off.
        if (!isLabelPrint && !isSurplusPrint) {
            bt_printer.setVisibility(View.GONE);
        }

    }

    /**
     * Finds the product's BaseDiy by id, using a new BaseDiy when none matches, and adds its
     * picture only when its pic is non-empty. rope.getPic() is parsed as a JSON array of file
     * names, each mapped to TempPath + "/pic/" + name; for example ["a.jpg","b.jpg"] adds two
     * entries. Pictures is cleared first so repeated calls do not duplicate entries.
     */
    private void getBasicData(MesOrderRope rope) {
        BaseDiy diy = Api.DiyList.stream().filter(i -> i.getId() == rope.getProduct()).findFirst().orElse(new BaseDiy());
        Pictures.clear();
        if (!TextUtils.isEmpty(diy.getPic())) {
            TitleValue tv = new TitleValue(diy.getName(), Api.ResourcePath + "/resource/" + diy.getPic());
            Pictures.add(tv);
        }

        Gson gson = new Gson();
        String[] tpics = gson.fromJson(rope.getPic(), String[].class);
        List<TitleValue> tvs = Arrays.stream(tpics)
                .map(t -> new TitleValue("客户提供图片", Api.TempPath + "/pic/" + t))
                .collect(Collectors.toList());
        Pictures.addAll(tvs);
    }


    private void setBasicInfo(Order o, MesOrderRope item) {
        // Header format is supplier + ":(帘" + sort + ")(" + checker + ")(" + id + ")"; for example
        // sort 3, checker C and id 120 give "S:(帘3)(C)(120)" when the supplier name is S.
        department.setText(Api.supplierName + ":(帘" + o.getSort() + ")(" + o.getChecker() + ")(" + o.getId() + ")");
        customer.setText("客户:" + o.getCustomer());

        // Date parsing errors are only logged, leaving the deadline text unchanged and uncolored;
        // fewer than 2 days from Utils.getDayString turns it red.
        try {
            deadLine.setText("交单:" + Utils.dealDateFormatYMD(o.getSendDate()));
            //根据时间差判断DeadLine是否为红色
            if (Utils.getDayString(o.getSendDate()) < 2) {
                deadLine.setTextColor(Color.RED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pNameTxt.setText(item.getName());
        roomTxt.setText(item.getRoom());
        quantityTxt.setText(item.getQuantity() + "");

        // null or "否" maps to "无" (no surplus label), "是" maps to "寄回", and any other value is
        // printed as given.
        if (item.getSurplus() == null || item.getSurplus().equals("否")) {
            SurplusText = "无";
        } else if (item.getSurplus().equals("是")) {
            SurplusText = "寄回";
        } else {
            SurplusText = item.getSurplus();
        }

        //标签品名
        PrintName = item.getName();

        String text = item.getRemark();
        if (item.getCurtain() != null) {
            // The curtain remark is joined with "，" only when a remark already exists; a missing
            // remark counts as empty.
            if (!TextUtils.isEmpty(text)) text += "，";
            else text = "";
            text += Api.CodeSplitHelper.GetRopeCurtainRemark(item.getCurtain().getWidth().doubleValue(),item.getCurtain().getPiece(),item.getCurtain().getFinish().doubleValue());
        }
        psTxt.setText(text);
        // Called last because the adapter reads the materials from Api.workResponse when it is
        // constructed.
        fillData();

    }

    /**
     * Both redo buttons are enabled only when the SP_IS_REDO preference is true; it defaults to
     * false.
     */
    private void remake_ctrl() {
        boolean isRemake = DefaultSharedPreferencesUtil.getInstantiation(this.getApplicationContext()).getBoolean(DefaultSharedPreferencesUtil.SP_IS_REDO, false);
        btn_remakeProcess.setEnabled(isRemake);
        btn_remakeMaterial.setEnabled(isRemake);

    }

    /**
     * Listens for the USB permission action, USB attach and detach, and the connection-state
     * action, delivering them to PrinterBroadcastReceiver while this activity lives.
     */
    private void initBroadcast() {
        mBroadcastReceiver = new PrinterBroadcastReceiver(getApplicationContext(), null);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.example.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("action_connect_state");
        registerReceiver(mBroadcastReceiver, filter);

    }

    /**
     * Prints at most one label per call: the room label wins whenever label printing is on and the
     * printer is connected. The surplus label is printed only otherwise, and only when SurplusText
     * is not "无" and the printer is connected.
     */
    private void LabelPrint() {
        boolean isLabelPrint = DefaultSharedPreferencesUtil.getInstantiation(this.getApplicationContext()).getBoolean(DefaultSharedPreferencesUtil.SP_IS_LABEL_PRINT, false);
        boolean isSurplusPrint = DefaultSharedPreferencesUtil.getInstantiation(this.getApplicationContext()).getBoolean(DefaultSharedPreferencesUtil.SP_IS_SURPLUS_PRINT, false);
        if (isLabelPrint && printerManager.getConnState()) {
            printRoom();
        }else if (isSurplusPrint && !SurplusText.equals("无") && printerManager.getConnState()) {
            printSurplus();
        }
    }

    /**
     * Printing runs as a serial ThreadPool task, so labels are printed one at a time off the UI
     * thread. The connection is checked again inside the task because it can change between
     * queuing and running, and only TSC-command printers are handled.
     */
    public void printRoom() {
        // The order is taken now: completing it clears Api.workResponse before the task runs.
        MesOrderRope rope = Api.workResponse.getRope();
        Order order = Api.workResponse.getOrder();
        ThreadPool.getInstantiation().addSerialTask(() -> {
            if (!printerManager.getConnState()) {
                //打印机未连接
                printerManager.sendStateBroadcast(4608);
                return;
            }

            if (printerManager.getCurrentPrinterCommand() == PrinterCommand.TSC) {
                String room = rope.getRoom();
                MyPrintContent.init(getApplicationContext());
                MyPrintContent.printRoom(order.getCustomer(), room, PrintName, order.getId(),"产品名称");
            } else {
                //打印机指令类型不支持
                printerManager.sendStateBroadcast(9216);
            }

        });

    }

    /**
     * Same queued pattern as printRoom. PrintName and SurplusText are fields read when the task
     * runs, and a date ParseException only logs, so no surplus label is printed in that case.
     */
    private void printSurplus() {
        Order order = Api.workResponse.getOrder();
        ThreadPool.getInstantiation().addSerialTask(() -> {
            if (!printerManager.getConnState()) {
                //打印机未连接
                printerManager.sendStateBroadcast(4608);
                return;
            }

            if (printerManager.getCurrentPrinterCommand() == PrinterCommand.TSC) {
                try {
                    MyPrintContent.init(getApplicationContext());
                    MyPrintContent.printExcessStock(order.getDepartmentName(), order.getCustomer(), PrintName, Utils.dealDateFormatYMD(order.getSendDate()), order.getId(), SurplusText);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                //打印机指令类型不支持
                printerManager.sendStateBroadcast(9216);
            }

        });
    }

    /**
     * The dialog cannot be cancelled from outside, so the user must press one of its three
     * buttons. OK submits the entries the adapter marked selected; "全选" submits the whole list
     * without checking selection; Cancel clears the guard so Complete can be tapped again.
     */
    public void showMultiAlertDialog(List<Processes> list) {
        final List<Processes> selected = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_select_process, null);
        alertDialog = new AlertDialog.Builder(this)
                .setTitle("选择工序(多选)")
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    //选择完毕后点击确定按钮
                    selected.clear();
                    selected.addAll(list.stream().filter(Processes::isSelected).collect(Collectors.toList()));

                    if (selected.size() != 0) {
                        CalculateWages(selected);
                        alertDialog.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), "没有选择工序！", Toast.LENGTH_SHORT).show();
                        isClickCompleted = false;
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    isClickCompleted = false;
                    alertDialog.dismiss();
                })
                .setNeutralButton("全选", (dialog, which) -> {// 全选
                    selected.clear();
                    selected.addAll(list);
                    CalculateWages(selected);
                    alertDialog.dismiss();
                }).create();

        ListView listView = view.findViewById(R.id.process_listView);
        SelectDoneProcessAdapter adapter = new SelectDoneProcessAdapter(DashboardRope.this, R.layout.process_list_item, list);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        alertDialog.show();
        // getButton is used only after show(), since the dialog's buttons do not exist before it
        // is shown.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(Utils.pxtosp(this.getApplicationContext(), 22));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(Utils.pxtosp(this.getApplicationContext(), 22));
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextSize(Utils.pxtosp(this.getApplicationContext(), 22));
    }

    /**
     * 工资计算
     *
     * @param list 要提交的工序
     */
    private void CalculateWages(List<Processes> list) {
        //接口字段
        List<StepWork> operators = new ArrayList<>();
        List<Process> processes = Api.process;
        List<ProcessUserRate> userProcess = Api.userProcess;

        //遍历已加载的工序--1数量
        for (Processes item : list) {
            //得到当前工序的计划金额
            Process pro = processes.stream().filter(i -> i.getId() == item.getProcess()).findFirst().orElse(new Process());
            //得到当前工序的所有人员,单位工序的价格
            double sPrice = pro.getPrice() * item.getRate();
            //将得到的工序人员/及费率列表
            userProcess.stream()
                    .filter(u -> u.getProcess() == item.getProcess())
                    .forEach(u -> {
                        List<StepWork> steps = Arrays.stream(u.getWorkers()).map(w -> {
                            StepWork step = new StepWork();
                            // The step is keyed by the item's own id, while matching against
                            // Process and ProcessUserRate uses item.getProcess().
                            step.setStepProcessId(item.getId());
                            step.setOperator(w.getId());
                            //将费率*当前工序的单位价格
                            step.setPrice(NumberFormatter.ChineseRound(w.rate * sPrice, 2).doubleValue());
                            return step;
                        }).collect(Collectors.toList());
                        operators.addAll(steps);
                    });
        }

        CompleteRequest cr = new CompleteRequest();
        cr.setProcesses(list.stream().map(Processes::getProcess).collect(Collectors.toList()));
        cr.setOperators(operators);
        Gson gson = new Gson();
        PutWork(gson.toJson(cr));
    }


    /**
     * PUTs an empty body to /work/{orderId}/redo and ignores a successful reply. Errors follow the
     * shared pattern: 426 with type "soft" opens Update with the returned name, and any other 426
     * opens UpgradeBasicData with the resource path and version. 401 restarts at Login_tablet in a
     * cleared task, and other statuses toast the raw body.
     */
    private void PutRedo() {
        String url = Api.EndPoint + "/work/" + orderId + "/redo";//发送给服务器的地址
        RequestQueue queue = App.getRequestQueue();
        GsonRequest<RedoApi> gsonRequest = new GsonRequest<RedoApi>(url, RedoApi.class, Request.Method.PUT, null,
                new Response.Listener<RedoApi>() {
                    @Override
                    public void onResponse(RedoApi apiRedo) {
                    }
                }, error -> {
            // A missing networkResponse raises a NullPointerException, which the last catch turns
            // into a toast of its message.
            try {
                NetworkResponse networkResponse = error.networkResponse;
                String result = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));

                if (error.networkResponse.statusCode == 426) {
                    JSONObject jsonObject = new JSONObject(result);
                    String type = jsonObject.get("type").toString();
                    if (type.equals("soft")) {
                        String path = jsonObject.get("name").toString();
                        Intent intent = new Intent(this, Update.class);
                        intent.putExtra("Url", path);
                        startActivity(intent);
                    } else {
                        String path = Api.ResourcePath + "/" + jsonObject.get("name").toString();
                        showDialog(path, jsonObject.getString("version"));
                    }
                } else if (error.networkResponse.statusCode == 401) {
                    Intent intent = new Intent(this, Login_tablet.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                }
            } catch (UnsupportedEncodingException u) {
                Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
            } catch (JSONException j) {
                Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

        });//错误监听
        queue.add(gsonRequest);
    }

    /**
     * Submits the completion JSON. On success it toasts, then calls LabelPrint before closeAttr
     * because the print methods read Api.workResponse synchronously when they queue their tasks,
     * then finishes.
     */
    private void PutWork(String json) {
        String url = Api.EndPoint + "/work/" + orderId;//发送给服务器的地址
        RequestQueue queue = App.getRequestQueue();
        GsonRequest<RedoApi> gsonRequest = new GsonRequest<RedoApi>(url, RedoApi.class, Request.Method.PUT, json,
                apiRedo -> {
                    Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_LONG).show();
                    LabelPrint();
                    finish();
                    closeAttr();
                }, error -> {
            try {
                //俩情况
                if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "无网络连接，请检查网络!", Toast.LENGTH_LONG).show();
                    isClickCompleted = false;
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "连接超时，请检查网络！", Toast.LENGTH_LONG).show();
                    isClickCompleted = false;
                } else {

                    NetworkResponse networkResponse = error.networkResponse;
                    String result = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                    if (error.networkResponse.statusCode == 426) {
                        JSONObject jsonObject = new JSONObject(result);
                        String type = jsonObject.get("type").toString();
                        if (type.equals("soft")) {
                            String path = jsonObject.get("name").toString();
                            Intent intent = new Intent(this, Update.class);
                            intent.putExtra("Url", path);
                            startActivity(intent);
                        } else {
                            String path = Api.ResourcePath + "/" + jsonObject.get("name").toString();
                            showDialog(path, jsonObject.getString("version"));
                        }
                    } else if (error.networkResponse.statusCode == 401) {
                        Intent intent = new Intent(this, Login_tablet.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                    } else {
                        // Any other status shows the server's response body as a tip and unlocks
                        // Complete for a retry.
                        Utils.showTip(this.getApplicationContext(), result);
                        isClickCompleted = false;
                    }
                }
            } catch (UnsupportedEncodingException u) {
                Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
                isClickCompleted = false;
            } catch (JSONException j) {
                Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
                isClickCompleted = false;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                isClickCompleted = false;
            }

        });//错误监听
        queue.add(gsonRequest);
    }

    /**
     * Posts through vHandler so the matching toast runs on the main thread whatever thread calls
     * this.
     */
    private void sendMsg(int message) {
        Message msg = new Message();
        msg.what = message;
        vHandler.sendMessage(msg);
    }

    /**
     * Must run before setContentView, since requestWindowFeature fails once content has been set.
     */
    public void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Adds hide-navigation, fullscreen and immersive to the current UI flags without clearing the
     * others, then starts the collapse loop.
     */
    public void secondHide() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        vHandler.sendEmptyMessageDelayed(COLLAPSE_STATUS_BAR, COLLAPSE_SB_PERIOD);

    }

    /**
     * This activity calls it only with true. In that branch FLAG_FULLSCREEN is added to attrs
     * after setAttributes, so it reaches the window on the next loop run, when setAttributes is
     * called again with the same object.
     */
    public void collapse(Activity activity, boolean needCollapse) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        if (needCollapse) {
            window.setAttributes(attrs);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            int uiOptions = window.getDecorView().getSystemUiVisibility();
            int newUiOptions = uiOptions;
            newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            window.getDecorView().setSystemUiVisibility(newUiOptions);
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Starts UpgradeBasicData with the download path and version as extras; no dialog is built
     * here.
     */
    public void showDialog(String path, String version) {
        Intent intent = new Intent(this, UpgradeBasicData.class);
        intent.putExtra("Url", path);
        intent.putExtra("Ver", version);
        startActivity(intent);
    }

    /**
     * Lists the order's materials, taking the array from Api.workResponse once in the constructor,
     * so later changes to the response are not shown until a new adapter is set.
     */
    class InfoAdapter extends BaseAdapter {
        Materials[] materials;
        private Context context;

        public InfoAdapter(Context appContext) {
            context = appContext;
            materials = Api.workResponse.getMaterials();

        }

        @Override
        public int getCount() {
            return materials.length;
        }

        @Override
        public Object getItem(int i) {
            return materials[i];
        }

        @Override
        public long getItemId(int i) {
            return Arrays.hashCode(materials);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vHolder;
            if (view == null) {
                view = View.inflate(context, R.layout.info_layout, null);
                vHolder = new ViewHolder();
                vHolder.type = view.findViewById(R.id.typeInfo);
                vHolder.material = view.findViewById(R.id.materialInfo);
                vHolder.direction = view.findViewById(R.id.directionInfo);
                view.setTag(vHolder);

            } else {
                vHolder = (ViewHolder) view.getTag();

            }
            // Type and direction are passed through String.valueOf because setText with a bare int
            // would be taken as a resource id.
            vHolder.type.setText(String.valueOf(materials[i].getType()));
            vHolder.direction.setText(String.valueOf(materials[i].getDirection()));
            vHolder.material.setText(materials[i].getName());
            return view;
        }
    }

    /**
     * Row cache for InfoAdapter, stored as the row view's tag.
     */
    private class ViewHolder {
        public TextView type;
        public TextView material;
        public TextView direction;
    }

    /**
     * Fetches the redo data for this order and stores it in Api.apiWorkRedo before opening a
     * screen: pos 1 opens RedoProcessActivity and any other value opens RedoMaterialActivity.
     * Errors are handled the same way as in PutRedo.
     */
    private void GetRedo(int pos) {
        String url = Api.EndPoint + "/work/" + orderId + "/redo";//发送给服务器的地址
        RequestQueue queue = App.getRequestQueue();
        GsonRequest<ApiWorkRedo> gsonRequest = new GsonRequest<ApiWorkRedo>(url, ApiWorkRedo.class, Request.Method.GET, null,
                apiWorkRedo -> {

                    Api.apiWorkRedo = apiWorkRedo;
                    if (pos == 1) {
                        Intent intent = new Intent(DashboardRope.this, RedoProcessActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(DashboardRope.this, RedoMaterialActivity.class);
                        startActivity(intent);
                    }

                }, error -> {
            try {
                NetworkResponse networkResponse = error.networkResponse;
                String result = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));

                if (error.networkResponse.statusCode == 426) {
                    JSONObject jsonObject = new JSONObject(result);
                    String type = jsonObject.get("type").toString();
                    if (type.equals("soft")) {
                        String path = jsonObject.get("name").toString();
                        Intent intent = new Intent(this, Update.class);
                        intent.putExtra("Url", path);
                        startActivity(intent);
                    } else {
                        String path = Api.ResourcePath + "/" + jsonObject.get("name").toString();
                        showDialog(path, jsonObject.getString("version"));
                    }
                } else if (error.networkResponse.statusCode == 401) {
                    Intent intent = new Intent(this, Login_tablet.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                }
            } catch (UnsupportedEncodingException u) {
                Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
            } catch (JSONException j) {
                Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

        });//错误监听
        queue.add(gsonRequest);
    }

    private void fillData() {
        InfoAdapter adapter = new InfoAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Finds the processes still to do and routes them by count. A process counts as unfinished
     * only when its time is exactly "0001-01-01T00:00:00", and it is kept only if Api.userProcess
     * holds a rate for it. No such process sends message 16, one is submitted directly, and more
     * open the selection dialog.
     */
    private class completeOnClick implements View.OnClickListener {
        public void onClick(View view) {
            if (isClickCompleted) return;
            isClickCompleted = true;
            List<Processes> processes = Api.workResponse.getProcesses();
            List<Processes> execute = processes.stream().filter(i -> i.getTime().equals("0001-01-01T00:00:00")).collect(Collectors.toList());
            List<ProcessUserRate> rates = Api.userProcess;
            List<Processes> items = execute.stream().filter(e -> rates.stream().anyMatch(a -> a.getProcess() == e.getProcess())).collect(Collectors.toList());

            switch (items.size()) {
                case 0:
                    sendMsg(16);
                    break;
                case 1:
                    CalculateWages(items);
                    break;
                default:
                    showMultiAlertDialog(items);
                    break;
            }

        }
    }

    /**
     * Loads redo data and opens the process redo screen.
     */
    private class remakeProcessOnClick implements View.OnClickListener {
        public void onClick(View view) {
            GetRedo(1);
        }
    }

    /**
     * Loads redo data and opens the material redo screen.
     */
    private class remakeMaterialOnClick implements View.OnClickListener {
        public void onClick(View view) {
            GetRedo(2);
        }
    }

}
