/*
 * Shows one sewing work order taken from the shared Api.workResponse and lets the operator finish,
 * adjust, redo or label it. onCreate hides the system bars, binds views and fills the header,
 * size, remark and picture views from the order plus Api's lookup lists; onStart then renders the
 * pictures that setBasicInfo collected. Completing an order picks the pending processes that have
 * workers in Api.userProcess, lets the user choose among them when there are several, and prices
 * each worker's share. It PUTs that to /work/{id}, queues a label print and finishes. The
 * isClickCompleted flag blocks repeat submissions, and the adjust, refresh, redo and complete
 * requests share one handling for 426, 401 and other errors.
 */
package com.selrelix.appsewing.IPC;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.velnozo.multi_picture.MultiPictureView;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.AdjustProcessesClass;
import com.selrelix.appsewing.Entity.ApiWorkRedo;
import com.selrelix.appsewing.Entity.BaseComplex;
import com.selrelix.appsewing.Entity.BaseDiy;
import com.selrelix.appsewing.Entity.BaseFabric;
import com.selrelix.appsewing.Entity.BaseWork;
import com.selrelix.appsewing.Entity.BasicCurtain;
import com.selrelix.appsewing.Entity.CompleteRequest;
import com.selrelix.appsewing.Entity.DiyMaterial;
import com.selrelix.appsewing.Entity.Materials;
import com.selrelix.appsewing.Entity.MesOrderCurtain;
import com.selrelix.appsewing.Entity.Order;
import com.selrelix.appsewing.Entity.ProcessUserRate;
import com.selrelix.appsewing.Entity.Processes;
import com.selrelix.appsewing.Entity.RedoApi;
import com.selrelix.appsewing.Entity.StepWork;
import com.selrelix.appsewing.Entity.TitleValue;
import com.selrelix.appsewing.Entity.workResponse;
import com.selrelix.appsewing.ICodeSplit.NumberFormatter;
import com.selrelix.appsewing.ICodeSplit.StaticClassHelper;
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

/**
 * Assumes Api.workResponse and the Api lookup lists are already filled when started, since
 * onCreate reads them straight away with no null checks.
 */
public class Dashboard extends AppCompatActivity {

    /**
     * Delay in milliseconds between status-bar collapses; the handler re-posts COLLAPSE_STATUS_BAR
     * with this delay each time it runs.
     */
    private final long COLLAPSE_SB_PERIOD = 100;
    private final int COLLAPSE_STATUS_BAR = 1000;
    /**
     * Message codes for vHandler; each TOAST_ code maps to one fixed toast text in handleMessage.
     */
    private final int TOAST_E_401 = 401;
    private final int TOAST_E_JSON = 4002;
    private final int TOAST_E_UNKNOWN = 4001;
    private final int TOAST_E_RUNTIME = 4003;
    private final int TOAST_WRONG_BARCODE = 6001;
    private final int INITIALIZE = 10086;
    /**
     * Set by setBasicInfo and read later: PrintName and BaseWorkName by the print tasks,
     * SurplusText by LabelPrint and printSurplus, Direction and CurtainType by the adjust-process
     * lookup.
     */
    private String PrintName, BaseWorkName,Direction,CurtainType,SurplusText;
    /**
     * Kept in a field so the dialog's own button lambdas can dismiss it.
     */
    private AlertDialog alertDialog;
    /**
     * Shown when message 15 reaches vHandler.
     */
    private AlertDialog alertDialog1;
    /**
     * Single-choice dialog of the adjust-process flow, kept so its buttons can dismiss it.
     */
    private AlertDialog alertDialogRadio;

    PrinterManager printerManager;
    TextView department, customer, deadLine, pNameTxt, widthTxt, pieceTxt, heightTxt, sizeTxt, complexTxt, workTxt, finishWidthTxt, psTxt, finishWidthTitle, dingKuan, buDuiHua, wuYuLiao, chaKanYongLiao, btnAdjustProcess;
    Button back, complete, btn_remakeProcess, btn_remakeMaterial, bt_printer;
    DisplayProcesses grdProcess;
    MultiPictureView gridPictures;
    /**
     * Title and URL pairs in display order: product picture, then complex-item pictures, then
     * customer pictures; the popup page gets the click position as an index into this order.
     */
    List<TitleValue> Pictures = new ArrayList<>();
    PrinterBroadcastReceiver mBroadcastReceiver;
    /**
     * Becomes true after a successful add_process PUT and is never reset, so each Dashboard
     * instance accepts only one adjustment.
     */
    private boolean addWorkProcess = false;
    /**
     * Name picked in the adjust dialog; empty means the user has not tapped an item yet, which the
     * OK button treats as the first item.
     */
    String item_process = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView because requestWindowFeature must be
        // called before any content is added.
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Objects.requireNonNull(getSupportActionBar()).hide();
        // Also starts the repeating status-bar collapse, which runs until onDestroy removes it.
        secondHide();
        initialize();
        // Fills Pictures only; the grid shows them later in onStart, which runs after onCreate.
        setBasicInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetched again on every start so the print tasks always use the current shared printer
        // manager.
        printerManager = PrinterManager.getPrinterManager();
        rendererPictures();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in initBroadcast; the receiver is registered once
        // per onCreate.
        unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;
        // Without this the COLLAPSE_STATUS_BAR loop would keep re-posting itself after the
        // activity is gone.
        vHandler.removeMessages(COLLAPSE_STATUS_BAR);
        // Cancels pending Picasso loads started by the image loader, which tags every request
        // "PhotoTag".
        Picasso.with(this).cancelTag("PhotoTag");
        department = null;
        super.onDestroy();
    }

    /**
     * Clears the shared Api state and drops the picture and process views; after this Pictures and
     * gridPictures are null, so nothing that reads them may run again on this instance.
     */
    private void clearAttr() {
        Api.ClearStaticAttr();
        gridPictures.clearItem();
        gridPictures = null;
        grdProcess = null;
        Pictures.clear();
        Pictures = null;
    }

    /**
     * Converts each picture's Value string to a Uri for the grid; tapping an item passes the whole
     * Pictures list as JSON plus the tapped index, so the popup page can show every picture
     * starting at that one.
     */
    private void rendererPictures() {
        List<Uri> picsList = new ArrayList<>();
        for (TitleValue picture : Pictures) {
            picsList.add(Uri.parse(picture.Value));
        }
        gridPictures.setList(picsList);
        gridPictures.setItemClickCallback((view, position, items) ->
        {
            String pics = new Gson().toJson(this.Pictures);
            Intent intent = new Intent(Dashboard.this, PicturePopPage.class);
            intent.putExtra("picPosition", position);
            intent.putExtra("pics", pics);
            startActivity(intent);
        });
    }

    private void initialize() {
        // Must come first: every listener below and every later call uses the views that bind
        // assigns.
        bind();
        back.setOnClickListener((view ->
        {
            finish();
            // finish only schedules the close, so clearAttr still runs while the activity is on
            // screen.
            clearAttr();
        }));

        //Set picture loader
        try {
            // The loader is set statically on MultiPictureView, so it applies to every picture
            // grid; a failure here is shown as a toast and the rest of initialize still runs.
            MultiPictureView.setImageLoader((ImageView imageView, Uri uri) ->
                    Picasso.with(Dashboard.this)
                            .load(uri)
                            .placeholder(R.drawable.loading)
                            .error(R.drawable.no_image)
                            .tag("PhotoTag")
                            .fit().centerCrop()
                            .into(imageView));
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(),ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
        gridPictures = findViewById(R.id.grid);
        initBroadcast();
        // Enables or disables the redo buttons before their click listeners are attached below.
        remake_ctrl();
        sendMsg(INITIALIZE);

        chaKanYongLiao.setOnClickListener(v ->
                startActivity(new Intent(Dashboard.this, ProcessesShow.class)));
        btnAdjustProcess.setOnClickListener(v -> {
            if (addWorkProcess) {
                Toast.makeText(getApplicationContext(), "已经提交过调整！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Ids of the order's processes that have a non-empty name, unboxed to int[] for the
            // helper, which returns the adjustments allowed for this direction and curtain type.
            Integer[] currentProcesses = Api.workResponse.processes.stream()
                    .filter(p -> !TextUtils.isEmpty(p.getName()))
                    .map(Processes::getProcess)
                    .toArray(Integer[]::new);
            List<AdjustProcessesClass> processList = Api.CodeSplitHelper.GetCurrentAdjustableProcesses(Direction, CurtainType,
                    Arrays.stream(currentProcesses).mapToInt(Integer::intValue).toArray());
            // An empty result shows a toast and opens no dialog.
            if (processList.size() == 0) {
                Toast.makeText(getApplicationContext(), "该配置下无拼接类型！", Toast.LENGTH_SHORT).show();
                return;
            }
            final String[] items = processList.stream().map(AdjustProcessesClass::getName).toArray(String[]::new);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请选择类型");
            builder.setCancelable(false);
            // Item 0 starts out checked but item_process stays empty until a tap, which is why the
            // OK button falls back to items[0].
            builder.setSingleChoiceItems(items, 0, (dialogInterface, i) -> item_process = items[i]);
            builder.setPositiveButton("确定", (dialogInterface, i) -> {
                if (item_process.equals("")) {
                    item_process = items[0];
                }
                // Looks up the entry by its display name; if two entries share a name, the first
                // one wins.
                AdjustProcessesClass adjustEntity = processList.stream()
                        .filter(p -> p.getName().equals(item_process))
                        .findFirst().orElse(null);
                if (adjustEntity != null) {
                    PutAddWorkProcess(adjustEntity);
                } else {
                    Toast.makeText(getApplicationContext(), "找不到该配置下拼接类型的工序", Toast.LENGTH_SHORT).show();
                }
                alertDialogRadio.dismiss();
            });
            builder.setNegativeButton("取消", (dialogInterface, i) -> {
                // Resetting here stops a choice from a cancelled dialog from carrying over to the
                // next time the dialog opens.
                item_process = "";
                alertDialogRadio.dismiss();
            });
            alertDialogRadio = builder.create();
            alertDialogRadio.show();
        });
        bt_printer.setOnClickListener(v -> LabelPrint());
        complete.setOnClickListener((view ->
        {
            // Set before any work and cleared only on paths that leave the activity open (no
            // processes, dialog cancel, empty selection, PUT error); on success the activity
            // finishes with it still set.
            if (isClickCompleted) return;
            isClickCompleted = true;
            // Pending processes are those whose time field equals this exact string; any other
            // value counts as already done.
            List<Processes> processes = Api.workResponse.getProcesses().stream()
                    .filter(p -> p.getTime().equals("0001-01-01T00:00:00"))
                    .collect(Collectors.toList());

            final List<ProcessUserRate> localProcess = Api.userProcess;
            // Keeps only processes that have at least one Api.userProcess entry with the same
            // process id. For example, pending ids 1, 2 and 3 with user entries for 1 and 3 leave
            // two, so the multi-select dialog opens.
            List<Processes> completeProcesses = processes.stream()//去除未分配人员的工序
                    .filter(p -> localProcess.stream()
                            .anyMatch(prop -> prop.getProcess() == p.getProcess())).collect(Collectors.toList());
            switch (completeProcesses.size()) {
                case 0:
                    sendMsg(16);//没有可完成的工序！
                    break;
                case 1:
                    // With exactly one candidate there is no dialog; the wages are calculated and
                    // the PUT is sent at once.
                    CalculateWages(completeProcesses);
                    break;
                default:
                    showMultiAlertDialog(completeProcesses);
                    break;
            }

        }));
        // 1 opens the redo-process page; GetRedo sends any other value to the redo-material page.
        btn_remakeProcess.setOnClickListener(v -> GetRedo(1));
        btn_remakeMaterial.setOnClickListener(v -> GetRedo(2));
    }

    /**
     * PUTs the chosen adjustment as JSON to /work/{orderId}/add_process; on success it locks
     * further adjustments, clears the choice and reloads the order so the process grid shows the
     * added process.
     */
    private void PutAddWorkProcess(AdjustProcessesClass entity) {
        String json = new Gson().toJson(entity);
        App.getRequestQueue().add(
            new GsonRequest<String>(Api.EndPoint + "/work/" + Api.workResponse.getOrder().getId() + "/add_process", String.class, Request.Method.PUT, json,
                    response -> {
                        addWorkProcess = true;
                        item_process = "";
                        order_getter();
                        Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_LONG).show();
                    }, error -> {
            try {
                // The error body is decoded with the charset from the response headers; a missing
                // networkResponse throws here and ends in the final catch.
                String str = new String(error.networkResponse.data,
                        HttpHeaderParser.parseCharset(error.networkResponse.headers));
                // HTTP 426 carries a JSON body: type "soft" opens the Update page with "name" as
                // the URL, while any other type opens the basic-data upgrade page with
                // ResourcePath/name and "version".
                if (error.networkResponse.statusCode == 426) {
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.get("type").toString().equals("soft")) {
                        String url = jsonObject.get("name").toString();
                        Intent intent = new Intent(Dashboard.this, Update.class);
                        intent.putExtra("Url", url);
                        startActivity(intent);
                    } else {
                        showDialog(Api.ResourcePath + "/" + jsonObject.get("name").toString(), jsonObject.getString("version"));
                    }
                } else if (error.networkResponse.statusCode == 401)//401 未认证！
                {
                    // On 401 the login page starts with NEW_TASK and CLEAR_TASK, which removes
                    // this activity and the rest of the task.
                    Intent intent = new Intent(Dashboard.this, Login_tablet.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                    Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                } else {
                    // Any other status shows the raw response body as the message.
                    Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
                }
            } catch (UnsupportedEncodingException e1) {
                Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
            } catch (JSONException e2) {
                Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }));
    }

    /**
     * GETs /work/{orderId} and replaces Api.workResponse with the result, but re-renders only the
     * process grid; the header and text views set by setBasicInfo keep their old values.
     */
    private void order_getter() {
        App.getRequestQueue().add(
                new GsonRequest<workResponse>
                        (Api.EndPoint + "/work/" + Api.workResponse.getOrder().getId(), workResponse.class, Request.Method.GET, null
                                , response -> {
                    Api.workResponse = response;
                    grdProcess.RendererView(Dashboard.this, response.processes);
                }, error -> {
                    try {
                        String str = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        if (error.networkResponse.statusCode == 426) {
                            JSONObject jsonObject = new JSONObject(str);
                            if (jsonObject.get("type").toString().equals("soft")) {
                                String url = jsonObject.get("name").toString();
                                Intent intent = new Intent(Dashboard.this, Update.class);
                                intent.putExtra("Url", url);
                                startActivity(intent);
                            } else {
                                showDialog(Api.ResourcePath + "/" + jsonObject.get("name").toString(), jsonObject.getString("version"));
                                // Pauses 1.5 s after opening the upgrade page; an interruption
                                // goes to the generic catch below.
                                Thread.sleep(1500L);
                            }
                        } else if (error.networkResponse.statusCode == 401)//401 未认证！
                        {
                            Intent intent = new Intent(Dashboard.this, Login_tablet.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
                            Thread.sleep(1500L);
                        }
                    } catch (UnsupportedEncodingException e1) {
                            Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
                    } catch (JSONException e2) {
                            Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }));
    }

    //绑定控件
    private void bind() {
        back = findViewById(R.id.back);
        btn_remakeProcess = findViewById(R.id.remakeProcess);
        complete = findViewById(R.id.complete);
        department = findViewById(R.id.DashDepartment);
        customer = findViewById(R.id.DashCostumer);
        deadLine = findViewById(R.id.DashDeadLine);
        pNameTxt = findViewById(R.id.pNameTxt);
        widthTxt = findViewById(R.id.widthTxt);
        heightTxt = findViewById(R.id.heightTxt);
        pieceTxt = findViewById(R.id.pieceTxt);
        workTxt = findViewById(R.id.workTxt);
        finishWidthTxt = findViewById(R.id.finishwidthTxt);
        // Long values in these fields scroll inside their fixed-size views instead of being cut
        // off.
        finishWidthTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
        finishWidthTitle = findViewById(R.id.finishWidthTitle);
        sizeTxt = findViewById(R.id.sizeTxt);
        sizeTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
        complexTxt = findViewById(R.id.complexTxt);
        complexTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
        psTxt = findViewById(R.id.psTxt);
        psTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
        dingKuan = findViewById(R.id.dingKuan);
        buDuiHua = findViewById(R.id.buDuiHua);
        wuYuLiao = findViewById(R.id.wuYuLiao);
        chaKanYongLiao = findViewById(R.id.chaKanYongLiao);
        btnAdjustProcess = findViewById(R.id.btnAdjustProcess);
        // The helper decides whether adjusting applies at all; when it doesn't, the button is
        // removed from the layout.
        if (!Api.CodeSplitHelper.isShowBtnAdjustProcess()) {
            btnAdjustProcess.setVisibility(View.GONE);
        }

        ConstraintLayout processesContainer = findViewById(R.id.processesContainer);
        // A separate DisplayProcesses is added to the container; the grid that order_getter
        // refreshes is grdProcess, found below.
        processesContainer.addView(new DisplayProcesses(this));
        // Opens the process trace page only when the order has at least one process.
        processesContainer.setOnClickListener(v -> {
            if (Api.workResponse.getProcesses().size() == 0) {
                return;
            }
            startActivity(new Intent(this, ProcessTraceShow.class));
        });//绑定工序查看

        grdProcess = findViewById(R.id.grdProcess);
        grdProcess.RendererView(this, Api.workResponse.processes);     //Renderer Processes Items

        btn_remakeMaterial = findViewById(R.id.remakeMeterial);
        // Both print settings default to false; the button is hidden only when both are off, and
        // LabelPrint reads them again at click time.
        boolean isLabelPrint = DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).getBoolean(DefaultSharedPreferencesUtil.SP_IS_LABEL_PRINT, false);
        boolean isSurplusPrint = DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).getBoolean(DefaultSharedPreferencesUtil.SP_IS_SURPLUS_PRINT, false);
        bt_printer = findViewById(R.id.bt_printer);
        if (!isLabelPrint && !isSurplusPrint) {
            bt_printer.setVisibility(View.GONE);
        }
    }

    private void setBasicInfo() {
        // Every field read here comes from Api.workResponse, so it must hold a loaded order before
        // onCreate runs.
        Order order = Api.workResponse.getOrder();
        MesOrderCurtain curtain = Api.workResponse.getCurtain();
        Materials[] diyMaterials = Api.workResponse.getMaterials();
        Pictures.clear();
        StringBuilder complexStr = new StringBuilder();

        // Header text combines supplier name, order sort, checker and order id.
        department.setText(Api.supplierName + ":(帘" + order.getSort() + ")(" + order.getChecker() + ")(" + order.getId() + ")");
        customer.setText("客户:" + order.getCustomer());
        try {
            deadLine.setText("交单:" + Utils.dealDateFormatYMD(order.getSendDate()));
            // Turns the deadline red when getDayString returns less than 2; a date that fails to
            // parse is only logged, leaving the default text and colour.
            if (Utils.getDayString(order.getSendDate()) < 2) {
                deadLine.setTextColor(Color.RED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        heightTxt.setText(String.valueOf(curtain.getHeight()));
        double WorkWidth = Api.CodeSplitHelper.ShowCurtainWidth(curtain.getWidth(), curtain.getPiece(), curtain.getFinish());
        widthTxt.setText(String.valueOf(WorkWidth));

        // A piece value with "+" shows its number of parts, so "1+1" splits into two parts and
        // displays "2片".
        if (curtain.getPiece().contains("+")) {
            String[] p = curtain.getPiece().split("\\+");
            pieceTxt.setText(p.length + "片");
        } else {
            pieceTxt.setText(curtain.getPiece());
        }
        String pieceSize;
        if (curtain.getPiece().contains("+")) {
            pieceSize = curtain.getPiece();
        } else {
            // Without "+", the size is count*width per piece rounded to two places; if WorkWidth
            // is 300 and GetPieces gives 2, the text is "2*150".
            int pieceCount = StaticClassHelper.GetPieces(curtain.getPiece());
            pieceSize = pieceCount + "*" + NumberFormatter.ChineseRound(WorkWidth / StaticClassHelper.GetPieces(curtain.getPiece()), 2);
        }
        sizeTxt.setText(pieceSize);

        String processesRemarks = "";//工序备注
        String rope = "";//绑带名称
        String ring = "";
        String productName;
        String productPic;
        BaseFabric baseFabric = null;
        // The rope name goes into the remarks only when a rope is set and the supplier is not 1.
        if (curtain.getRope() != null && Api.supplier != 1) {
            rope = "绑带: " + curtain.getRope().getName() + "; ";
        }
        processesRemarks += rope + (TextUtils.isEmpty(curtain.getRemark()) ? "" : curtain.getRemark() + "; ");

        // Null materials means a catalogue product: name, picture, ring and fabric come from
        // Api.CurtainList and Api.FabricList, and any missing entry falls back to a new empty
        // object.
        if (curtain.getMaterials() == null)//Basic material.
        {
            BasicCurtain basicCurtain = Api.CurtainList.stream().filter(p -> p.getId() == curtain.getProduct()).findFirst().orElse(new BasicCurtain());
            productName = basicCurtain.getName();
            PrintName = productName;
            productPic = basicCurtain.getPic();
            ring = basicCurtain.getProp().getRing();
            int finalBasicCurtainFabric = basicCurtain.getFabric();
            baseFabric = Api.FabricList.stream().filter(p -> p.getId() == finalBasicCurtainFabric).findFirst().orElse(new BaseFabric());
            CurtainType = baseFabric.getType();
        } else {
            // Otherwise the material with sort 0 is the head material; its direction overwrites
            // the curtain's, so Direction below reflects the material.
            DiyMaterial hm = Arrays.stream(curtain.getMaterials()).filter(m -> m.getSort() == 0).findFirst().orElse(new DiyMaterial());
            curtain.setDirection(hm.getDirection());
            BaseDiy diy = Api.DiyList.stream().filter(p -> p.getId() == curtain.getProduct()).findFirst().orElse(new BaseDiy());
            productName = diy.getName();
            productPic = diy.getPic();
            CurtainType = diy.getType();

            // The fabric and ring are looked up only when the head material's source differs from
            // the 来料 literal, and its SKU must then parse as an int.
            if (!hm.getSource().equals("来料")) {
                baseFabric = Api.FabricList.stream().filter(p -> p.getId() == Integer.parseInt(hm.getSku())).findFirst().orElse(new BaseFabric());
                ring = baseFabric.getProp().getRing();
            }

            // Lists position:name for every material whose process is not 配货, using 其他 when the
            // position is empty, and joins the pairs with a full-width comma.
            String diyPAndQ = Arrays.stream(diyMaterials)
                    .filter(p -> !p.getProcess().equals("配货"))
                    .map(p -> (TextUtils.isEmpty(p.getPosition()) ? "其他" : p.getPosition()) + ":" + p.getName())
                    .collect(Collectors.joining("，"));

            // Joins names of materials that have a real position (non-empty and not 其他) with "+":
            // positions P1 named X and P2 named Y give "X+Y", which then replaces the product name
            // on the printed label.
            String diyMaterialsStr = Arrays.stream(diyMaterials)//获取色位
                    .filter(p -> !p.getProcess().equals("配货"))
                    .filter(p -> !TextUtils.isEmpty(p.getPosition()))
                    .filter(p -> !p.getPosition().equals("其他"))
                    .map(p -> p.getName())
                    .collect(Collectors.joining("+"));
            PrintName = TextUtils.isEmpty(diyMaterialsStr) ? productName : diyMaterialsStr;//打印标签有色位带色位

            processesRemarks += diyPAndQ;
        }
        Direction = curtain.getDirection();
        // A work id with no match gives an empty BaseWork, so the name and type below come from a
        // default object.
        BaseWork baseWork = Api.workList.stream().filter(p -> p.getId() == curtain.getWork()).findFirst().orElse(new BaseWork());

        processesRemarks += "; " + Api.CodeSplitHelper.GetRemark(
                curtain.getWidth(), curtain.getHeight(), curtain.getPiece(), curtain.getFinish(), curtain.getDirection(), true,baseWork,baseFabric);

        pNameTxt.setText(productName);
        workTxt.setText(BaseWorkName = baseWork.getName());
        // Work type 打孔 shows the finish width and adds the ring colour unless the supplier is 105;
        // 打褶 and 酒杯褶 show the fixed width from the helper; other types leave the layout's default
        // title and value.
        switch (baseWork.getType()) {
            case "打孔":
                finishWidthTitle.setText("成品宽");
                finishWidthTxt.setText(String.valueOf(curtain.getFinish()));
                processesRemarks += (Api.supplier == 105 ? "" : "; 圈色：" + ring);
                break;
            case "打褶":
            case "酒杯褶":
                finishWidthTitle.setText("定宽");
                finishWidthTxt.setText(Api.CodeSplitHelper.GetFixWidth(curtain.getWidth(), curtain.getPiece(), curtain.getFinish()));
                break;
        }
        psTxt.setText(processesRemarks);
        dingKuan.setText(curtain.getDirection());
        if (curtain.getSurplus() != null && !curtain.getSurplus().equals("无") && !curtain.getSurplus().equals("否")) {
            wuYuLiao.setText("余料:" + curtain.getSurplus());
        } else {
            wuYuLiao.setText("无余料");
        }
        // Maps the surplus value for printing: null or 否 becomes 无, 是 becomes 寄回, anything else
        // stays as is; 无 is the value that turns surplus printing off.
        SurplusText = curtain.getSurplus() == null || curtain.getSurplus().equals("否") ? "无" : curtain.getSurplus().equals("是") ? "寄回" : curtain.getSurplus();
        if (!SurplusText.equals("无")) {
            wuYuLiao.setBackgroundResource(R.drawable.btn_dash_on_shape);
            wuYuLiao.setTextColor(Color.parseColor("#000000"));
        }

        // Highlights the direction badge only for the 定高 direction.
        if (curtain.getDirection().equals("定高")) {
            dingKuan.setBackgroundResource(R.drawable.btn_dash_on_shape);
            dingKuan.setTextColor(Color.parseColor("#000000"));
        }
        // The product picture is added first so it is index 0 in the popup order whenever it
        // exists.
        if (!TextUtils.isEmpty(productPic)) {
            Pictures.add(new TitleValue(curtain.getName(), Api.ResourcePath + "/resource/" + productPic));
        }
        // Joins complex items as name[:info] separated by " | " with no trailing separator: items
        // A (info "x") and B give "A:x | B". The text is set only when there is at least one item.
        if (curtain.getComplex().length != 0) {
            for (int i = 0; i < curtain.getComplex().length;i++) {
                int finalI = i;
                BaseComplex complex = Api.ComplexList.stream().filter(p -> p.getId() == curtain.getComplex()[finalI].getId()).findFirst().orElse(new BaseComplex());
                if (i + 1 == curtain.getComplex().length) {
                    complexStr.append(complex.getName());
                    if (!TextUtils.isEmpty(complex.getInfo())) {
                        complexStr.append(":").append(complex.getInfo());
                    }
                } else {
                    complexStr.append(complex.getName());
                    if (!TextUtils.isEmpty(complex.getInfo())) {
                        complexStr.append(":").append(complex.getInfo());
                    }
                    complexStr.append(" | ");
                }
                if (!TextUtils.isEmpty(complex.getPic())) {
                    Pictures.add(new TitleValue(complex.getName(), Api.ResourcePath + "/resource/" + complex.getPic()));
                }
            }
            complexTxt.setText(complexStr.toString());


        }
        // The curtain's pic field is a JSON array of file names; each one becomes a customer
        // picture under TempPath/pic/.
        String[] picturesArr = new Gson().fromJson(curtain.getPic(), String[].class);
        List<TitleValue> v = Arrays.stream(picturesArr)
                .map(p -> new TitleValue("客户提供图片", Api.TempPath + "/pic/" + p))
                .collect(Collectors.toList());
        Pictures.addAll(v);
    }

    /**
     * Listens for USB permission, attach and detach broadcasts and for connection-state changes,
     * so the printer state stays current while this page is open.
     */
    private void initBroadcast() {
        mBroadcastReceiver = new PrinterBroadcastReceiver(getApplicationContext(), null);
        //动态注册广播
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.android.example.USB_PERMISSION");
        mFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        mFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mFilter.addAction("action_connect_state");
        registerReceiver(mBroadcastReceiver, mFilter);
    }

    /**
     * Label printing takes precedence: when labels are on and the printer is connected, the
     * surplus label is never printed. Surplus needs the setting on and SurplusText other than 无.
     * Nothing prints while the printer is disconnected.
     */
    private void LabelPrint() {
        boolean isLabelPrint = DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).getBoolean(DefaultSharedPreferencesUtil.SP_IS_LABEL_PRINT, false);
        boolean isSurplusPrint = DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).getBoolean(DefaultSharedPreferencesUtil.SP_IS_SURPLUS_PRINT, false);
        if (isLabelPrint && printerManager.getConnState()) {
            printRoom();
        } else if (isSurplusPrint && !SurplusText.equals("无") && printerManager.getConnState()) {
            printSurplus();
        }
    }

    public void printRoom() {
        // The order is taken now: completing it clears Api.workResponse before the task runs.
        workResponse work = Api.workResponse;
        // Runs on the pool's serial queue, so print jobs go out one at a time in order; the
        // connection is checked again because it may drop before the task runs.
        ThreadPool.getInstantiation().addSerialTask(() -> {
            if (!printerManager.getConnState()) {
                printerManager.sendStateBroadcast(4608);
                return;
            }
            // Only the TSC command set is handled; any other command set only broadcasts a state
            // code.
            if (printerManager.getCurrentPrinterCommand() == PrinterCommand.TSC) {
                MesOrderCurtain curtain = work.getCurtain();
                Order order = work.getOrder();
                String room = curtain.getRoom();
                // Adds a size to the room label only when finish and height are both non-zero:
                // room "R", finish 150 and height 260 give "R(150x260)"; supplier 121 uses the
                // width instead of the finish.
                if (curtain.getFinish() != 0 && curtain.getHeight() != 0) {
                    room = room + "(" + (Api.supplier == 121 ? curtain.getWidth() : curtain.getFinish()) + "x" + curtain.getHeight() + ")";
                }
                MyPrintContent.init(getApplicationContext());
                MyPrintContent.printRoom(order.getCustomer(), room, PrintName, order.getId(), BaseWorkName);
            } else {
                printerManager.sendStateBroadcast(9216);
            }
        });
    }

    private void printSurplus() {
        // Captured before queueing, as in printRoom, so the task does not read the shared order
        // when it runs later.
        Order order = Api.workResponse.getOrder();
        ThreadPool.getInstantiation().addSerialTask(() -> {
            if (!printerManager.getConnState()) {
                printerManager.sendStateBroadcast(4608);
                return;
            }
            if (printerManager.getCurrentPrinterCommand() == PrinterCommand.TSC) {
                try {
                    MyPrintContent.init(getApplicationContext());
                    // A send date that fails to parse is only logged, and no surplus label is
                    // printed.
                    MyPrintContent.printExcessStock(order.getDepartmentName(), order.getCustomer(), PrintName, Utils.dealDateFormatYMD(order.getSendDate()), order.getId(), SurplusText);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                printerManager.sendStateBroadcast(9216);
            }
        });
    }

    /**
     * The three buttons share the complete list; OK submits only the processes whose isSelected
     * flag is set, while the neutral button submits every candidate regardless of selection.
     */
    public void showMultiAlertDialog(List<Processes> completeProcesses) {
        List<Processes> complete = new ArrayList<>();
        View view = getLayoutInflater().inflate(R.layout.dialog_select_process, null);
        alertDialog = new AlertDialog.Builder(this)
                .setTitle("选择工序(多选)")
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    complete.clear();
                    complete.addAll(completeProcesses.stream().filter(Processes::isSelected)
                            .collect(Collectors.toList()));
                    // An empty selection leaves the dialog's result unsent and resets
                    // isClickCompleted so Complete can be tapped again.
                    if (complete.size() != 0) {
                        CalculateWages(complete);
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
                .setNeutralButton("全选", (dialog, which) -> {
                    complete.clear();
                    complete.addAll(completeProcesses);
                    CalculateWages(complete);
                    alertDialog.dismiss();
                }).create();
        ListView listView = view.findViewById(R.id.process_listView);
        listView.setAdapter(new SelectDoneProcessAdapter(this, R.layout.process_list_item, completeProcesses));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        alertDialog.show();

        // Buttons are sized only after show, because AlertDialog creates its buttons when it is
        // shown and getButton returns null before that.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(Utils.pxtosp(getApplicationContext(), 22));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(Utils.pxtosp(getApplicationContext(), 22));
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextSize(Utils.pxtosp(getApplicationContext(), 22));

    }

    /**
     * Guards the Complete button against double submission; see the complete listener for where it
     * is reset.
     */
    private boolean isClickCompleted = false;

    /**
     * Builds the completion request: for each chosen process it looks up the definition in
     * Api.process, adjusts the price against all the order's process ids, multiplies by the count
     * factor and the process rate, and turns the result into a per-process cost.
     */
    private void CalculateWages(List<Processes> complete) {
        List<StepWork> stepWork = new ArrayList<>();
        for (Processes item : complete) {
            com.selrelix.appsewing.Entity.Process processItem = Api.process.stream()
                    .filter(p -> p.getId() == item.getProcess())
                    .findFirst().orElse(new com.selrelix.appsewing.Entity.Process());

            List<Integer> arr = Api.workResponse.getProcesses().stream().map(Processes::getProcess).collect(Collectors.toList());
            double price = Api.CodeSplitHelper.ResetProcessPrice(item.getProcess(), processItem.getPrice(), arr);
            double wages = price * Utils.GetCount(processItem.getCount_type(), "定制窗帘") * item.getRate();
            // Height and wages are both rounded to two places before the helper computes the
            // process cost.
            double CalculatePrice = Api.CodeSplitHelper.CalculateProcessCost(processItem, NumberFormatter.ChineseRound(Api.workResponse.getCurtain().getHeight(), 2), NumberFormatter.ChineseRound(wages, 2));

            // Each worker of each matching user entry gets one StepWork priced at worker rate
            // times the process cost, rounded to two places: a cost of 10 split 0.6/0.4 gives 6.00
            // and 4.00.
            Api.userProcess.stream().filter(p -> p.getProcess() == item.getProcess()).forEach(p -> {
                stepWork.addAll(Arrays.stream(p.getWorkers())
                        .map(m -> {
                            StepWork work = new StepWork();
                            work.setStepProcessId(item.getId());
                            work.setOperator(m.getId());
                            work.setPrice(NumberFormatter.ChineseRound(m.rate * CalculatePrice, 2).doubleValue());
                            return work;
                        }).collect(Collectors.toList()));
            });
        }
        CompleteRequest request = new CompleteRequest();
        // Sends the process ids of the chosen processes, not the Processes ids stored in each
        // StepWork.
        request.setProcesses(complete.stream().map(Processes::getProcess).collect(Collectors.toList()));
        request.setOperators(stepWork);
        PutWork(new Gson().toJson(request));
    }

    //Handles UI messages, including the repeating status bar collapse
    private final Handler vHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COLLAPSE_STATUS_BAR:
                    Utils.collapse(Dashboard.this, true);
                    // Re-posts itself, so the collapse repeats every COLLAPSE_SB_PERIOD until
                    // onDestroy removes the message.
                    sendEmptyMessageDelayed(COLLAPSE_STATUS_BAR, COLLAPSE_SB_PERIOD);
                    break;
                case TOAST_WRONG_BARCODE:
                    Toast.makeText(getApplicationContext(), "无效条码！", Toast.LENGTH_LONG).show();
                    break;
                case TOAST_E_401:
                    Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                    break;
                case TOAST_E_JSON:
                    Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
                    break;
                case TOAST_E_UNKNOWN:
                    Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
                    break;
                case TOAST_E_RUNTIME:
                    Toast.makeText(getApplicationContext(), "网络请求超时", Toast.LENGTH_LONG).show();
                    break;
                case 15:
                    alertDialog1.show();
                    break;
                case 16:
                    Toast.makeText(getApplicationContext(), "没有可完成的工序!", Toast.LENGTH_SHORT).show();
                    // Reached when no pending process has assigned workers; clearing the flag lets
                    // Complete be tapped again.
                    isClickCompleted = false;
                    break;
            }
        }
    };

    /**
     * Sends a message with only what set, queued at once on the main thread.
     */
    private void sendMsg(int position) {
        Message msg = new Message();
        msg.what = position;
        vHandler.sendMessage(msg);
    }

    //Just hide window panel.(Not status bar collapse)
    public void setFullScreen() {
        // Must run before setContentView, which is why onCreate calls this before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    //Hide navigation and status bars.
    public void secondHide() {
        // ORs in the new flags so any flags already set stay in place.
        int flag = getWindow().getDecorView().getSystemUiVisibility();
        flag = flag | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // With IMMERSIVE the bars stay hidden until the user swipes from a screen edge.
        getWindow().getDecorView().setSystemUiVisibility(flag
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
        //Send collapse message to handler.
        vHandler.sendEmptyMessageDelayed(COLLAPSE_STATUS_BAR, COLLAPSE_SB_PERIOD);
    }

    private void remake_ctrl() {
        // Both redo buttons are enabled only when the redo setting is on; it defaults to false.
        boolean isRemake = DefaultSharedPreferencesUtil.getInstantiation(getApplicationContext()).getBoolean(DefaultSharedPreferencesUtil.SP_IS_REDO, false);
        btn_remakeProcess.setEnabled(isRemake);
        btn_remakeMaterial.setEnabled(isRemake);
    }

    /**
     * GETs /work/{orderId}/redo and stores the result in Api.apiWorkRedo before opening a page;
     * the redo pages started here are expected to read it from there.
     */
    private void GetRedo(int i) {
        App.getRequestQueue().add(new GsonRequest<ApiWorkRedo>(Api.EndPoint + "/work/" + Api.workResponse.getOrder().getId() + "/redo", ApiWorkRedo.class, Request.Method.GET, null, response -> {
            Api.apiWorkRedo = response;
            switch (i) {
                case 1:
                    startActivity(new Intent(Dashboard.this, RedoProcessActivity.class));
                    break;
                default:
                    startActivity(new Intent(Dashboard.this, RedoMaterialActivity.class));
                    break;
            }
        }, error -> {
            try {
                String str = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                if (error.networkResponse.statusCode == 426) {
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.get("type").toString().equals("soft")) {
                        String url = jsonObject.get("name").toString();
                        Intent intent = new Intent(Dashboard.this, Update.class);
                        intent.putExtra("Url", url);
                        startActivity(intent);
                    } else {
                        showDialog(Api.ResourcePath + "/" + jsonObject.get("name").toString(), jsonObject.getString("version"));
                    }
                } else if (error.networkResponse.statusCode == 401)//401 未认证！
                {
                    Intent intent = new Intent(Dashboard.this, Login_tablet.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                    Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
                }

            } catch (UnsupportedEncodingException e1) {
                Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
            } catch (JSONException e2) {
                Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }));
    }

    /**
     * PUTs the completion JSON to /work/{orderId}; on success it shows a toast, queues printing,
     * closes the page and clears the shared state.
     */
    private void PutWork(String toJson) {
        App.getRequestQueue().add(new GsonRequest<RedoApi>(Api.EndPoint + "/work/" + Api.workResponse.getOrder().getId(), RedoApi.class, Request.Method.PUT, toJson, response -> {
            Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_LONG).show();
            // Printing is queued with the order before the activity finishes and clearAttr runs.
            LabelPrint();
            finish();
            clearAttr();
        }, error -> {
            try {
                // Reset first so the user can submit again after any kind of failure.
                isClickCompleted = false;
                // Connection and timeout errors are checked before networkResponse is read, since
                // those errors arrive without a server response.
                if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "无网络连接，请检查网络!", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "连接超时，请检查网络！", Toast.LENGTH_LONG).show();
                } else {
                    String str = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                    if (error.networkResponse.statusCode == 426) {
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.get("type").toString().equals("soft")) {
                            String url = jsonObject.get("name").toString();
                            Intent intent = new Intent(Dashboard.this, Update.class);
                            intent.putExtra("Url", url);
                            startActivity(intent);
                        } else {
                            showDialog(Api.ResourcePath + "/" + jsonObject.get("name").toString(), jsonObject.getString("version"));
                        }
                    } else if (error.networkResponse.statusCode == 401)//401 未认证！
                    {
                        Intent intent = new Intent(Dashboard.this, Login_tablet.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                    } else {
                        // Other server errors show the body through Utils.showTip instead of a
                        // plain toast.
                        Utils.showTip(getApplicationContext(), str);
                    }
                }
            } catch (UnsupportedEncodingException e1) {
                Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
                isClickCompleted = false;
            } catch (JSONException e2) {
                Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
                isClickCompleted = false;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                isClickCompleted = false;
            }
        }));
    }

    //Open the basic data upgrade page
    public void showDialog(String url, String ver) {
        // Starts UpgradeBasicData as an activity, not a dialog; callers pass ResourcePath plus the
        // name and version from a 426 response body.
        Intent intent = new Intent(Dashboard.this, UpgradeBasicData.class);
        intent.putExtra("Url", url);
        intent.putExtra("Ver", ver);
        startActivity(intent);
    }
}
