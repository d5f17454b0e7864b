/*
 * Shows one curtain work order held in the shared Api.workResponse on a handheld screen and
 * submits completion of its pending processes. onCreate binds the views, fills them from the
 * order, curtain and materials, and wires the back and complete buttons. Pressing complete keeps
 * the order's processes whose time is still 0001-01-01T00:00:00 and that have a matching entry in
 * Api.userProcess. One match is submitted at once; several go through a multi-select dialog.
 * CalculateWages turns the chosen processes into per-operator pay lines, serialises them with
 * Gson, and PutWork sends them as a PUT. Api.workResponse must be set before this activity starts,
 * because onDestroy clears it.
 */
package com.selrelix.appsewing.PDA;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.selrelix.appsewing.App;
import com.selrelix.appsewing.Entity.BaseDiy;
import com.selrelix.appsewing.Entity.BaseFabric;
import com.selrelix.appsewing.Entity.BaseWork;
import com.selrelix.appsewing.Entity.BasicCurtain;
import com.selrelix.appsewing.Entity.CompleteRequest;
import com.selrelix.appsewing.Entity.DiyMaterial;
import com.selrelix.appsewing.Entity.Materials;
import com.selrelix.appsewing.Entity.MesOrderCurtain;
import com.selrelix.appsewing.Entity.Order;
import com.selrelix.appsewing.Entity.Process;
import com.selrelix.appsewing.Entity.ProcessUserRate;
import com.selrelix.appsewing.Entity.Processes;
import com.selrelix.appsewing.Entity.RedoApi;
import com.selrelix.appsewing.Entity.StepWork;
import com.selrelix.appsewing.ICodeSplit.NumberFormatter;
import com.selrelix.appsewing.ICodeSplit.StaticClassHelper;
import com.selrelix.appsewing.IPC.Login_tablet;
import com.selrelix.appsewing.IPC.UpgradeBasicData;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.Api;
import com.selrelix.appsewing.Uitilitys.GsonRequest;
import com.selrelix.appsewing.Uitilitys.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardM extends AppCompatActivity {

    /**
     * Text views that setBasicInfo fills; bind assigns them, so it must run first.
     */
    TextView widthTxt, heightTxt, pieceTxt, workTxt, psTxt, customer, deadLine, pNameTxt;
    Button back, complete;
    /**
     * Kept as a field so the dialog's own button callbacks can dismiss it.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board_m);
        // requireNonNull throws if the theme provides no action bar, so this layout expects one to
        // exist and hides it.
        Objects.requireNonNull(getSupportActionBar()).hide();
        initialize();
    }


    private void initialize() {
        //绑定组件
        bind();
        /*=================初始化Info=================*/
        setBasicInfo();

        /*============按钮点击事件==========*/
        // 返回按钮事件监听
        back.setOnClickListener(v -> finish());
        // 完成按钮点击事件
        complete.setOnClickListener(new completeOnClick());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes; repeat events from a held key (count above zero)
        // fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clearing the shared response means any later screen that reads it needs a fresh load,
        // since setBasicInfo would throw on null.
        super.onDestroy();
        //清空workResponse
        Api.workResponse = null;
    }

    private void bind() {
        customer = findViewById(R.id.supplierTxtM);
        deadLine = findViewById(R.id.deadlineTxtM);
        pNameTxt = findViewById(R.id.productTxtM);
        widthTxt = findViewById(R.id.widthTxtM);
        heightTxt = findViewById(R.id.heightTxtM);
        pieceTxt = findViewById(R.id.pieceTxtM);
        workTxt = findViewById(R.id.complexTxtM);
        psTxt = findViewById(R.id.psTxtM);

        back = findViewById(R.id.btnBackM);
        complete = findViewById(R.id.btnCompleteM);
    }

    /**
     * Reads everything from Api.workResponse, so it throws a NullPointerException if the response
     * was cleared or never loaded.
     */
    private void setBasicInfo() {
        final Order order = Api.workResponse.getOrder();
        final MesOrderCurtain curtain = Api.workResponse.getCurtain();
        final Materials[] materials = Api.workResponse.getMaterials();
        String pName = "";
        String workName = "";
        StringBuilder ps = new StringBuilder();
        customer.setText(Api.workResponse.getOrder().getCustomer());
        //交货日期
        try {
            // A date that fails to format is only logged, and the deadline view keeps its layout
            // text.
            deadLine.setText(Utils.dealDateFormatYMD(order.getSendDate()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //高度（最终）
        heightTxt.setText(String.valueOf(curtain.getHeight()));
        //宽度（最终）
        double finishedWidth = Api.CodeSplitHelper.ShowCurtainWidth(curtain.getWidth(), curtain.getPiece(), curtain.getFinish());
        // The shown width is the finished width from ShowCurtainWidth, which uses the raw width,
        // the piece string and the finish type.
        widthTxt.setText(String.valueOf(finishedWidth));

        //展示片数（字符串）
        if (curtain.getPiece().contains("+")) {
            // A piece string such as "1+1" splits into 2 parts and is shown as "2片"; strings
            // without "+" are shown as they are.
            String t = curtain.getPiece();
            String[] parts = t.split("\\+");
            pieceTxt.setText(parts.length + "片");
        } else {
            pieceTxt.setText(curtain.getPiece());
        }
        if (curtain.getPiece().contains("+")) {
        } else {
            int pNum = StaticClassHelper.GetPieces(curtain.getPiece());
            double averWidth = finishedWidth / StaticClassHelper.GetPieces(curtain.getPiece());
            String pNumAndAverWidth = pNum + "*" + NumberFormatter.ChineseRound(averWidth, 2);
        }
        //备注信息
        if (curtain.getRope() != null) {
            // The strap name goes first with no separator, so a following remark is appended
            // directly after it.
            ps.append("绑带: " + curtain.getRope().getName());
        }

        if (!TextUtils.isEmpty(curtain.getRemark())) {
            // The remark is followed by a full-width semicolon before the next part of the note.
            ps.append(curtain.getRemark() + "；");
        }

        BaseFabric baseFabric = null;
        // Without DIY materials the product is a standard curtain: its name comes from
        // Api.CurtainList and its fabric from that product's default fabric id in Api.FabricList;
        // an unmatched id yields empty default objects.
        if (curtain.getMaterials() == null) {
            BasicCurtain basicCurtain = Api.CurtainList.stream()
                    .filter(x -> x.getId() == curtain.getProduct())
                    .findFirst()
                    .orElse(new BasicCurtain());
            pName = basicCurtain.getName();
            String proPic = basicCurtain.getPic();
            String ring = basicCurtain.getProp().getRing();
            //默认辅料默认为基础数据中的辅料
            final int fabricId = basicCurtain.getFabric();

            baseFabric = Api.FabricList.stream()
                    .filter(x -> x.getId() == fabricId)
                    .findFirst()
                    .orElse(new BaseFabric());
        } else {
            // For custom products the main material is the one with sort 0. Its direction
            // overwrites the curtain's direction, which later feeds GetRemark.
            DiyMaterial mainDiyMaterial = Arrays.stream(curtain.getMaterials()).filter(x -> x.getSort() == 0)
                    .findFirst()
                    .orElse(new DiyMaterial());
            curtain.setDirection(mainDiyMaterial.getDirection());

            //定制产品的基础产品
            BaseDiy baseDiy = Api.DiyList.stream()
                    .filter(x -> x.getId() == curtain.getProduct())
                    .findFirst()
                    .orElse(new BaseDiy());
            pName = baseDiy.getName();
            String mainProPic = baseDiy.getPic();
            // When the main material's source is not "来料", its sku is parsed as a fabric id;
            // parseInt throws on a non-numeric sku. Otherwise baseFabric stays null and GetRemark
            // receives null.
            if (!mainDiyMaterial.getSource().equals("来料")) {
                baseFabric = Api.FabricList.stream()
                        .filter(x -> x.getId() == Integer.parseInt(mainDiyMaterial.getSku()))
                        .findFirst()
                        .orElse(new BaseFabric());
                String ring = baseFabric.getProp().getRing();
            }

            //配件要展示在备注中
            String matItemInfo = Arrays.stream(materials)
                    .filter(x -> !x.getProcess().equals("配货"))
                    .map(x -> (TextUtils.isEmpty(x.getPosition()) ? "其他" : x.getPosition()) + ":" + x.getName())
                    .collect(Collectors.joining("，"));
            // Accessories whose process is not "配货" are appended as position:name joined by "，",
            // and a blank position shows "其他". For example, positions "帘头" and "" with names A and
            // B give "帘头:A，其他:B".
            ps.append(matItemInfo);

            //配件名称（除了主产品外）
            String matItemNames = Arrays.stream(materials)
                    .filter(x -> !x.getProcess().equals("配货") && !TextUtils.isEmpty(x.getPosition()) && !x.getPosition().equals("其他"))
                    .map(x -> x.getName())
                    .collect(Collectors.joining("+"));
        }

        //工序
        BaseWork baseWork = Api.workList.stream().filter(x -> x.getId() == curtain.getWork())
                .findFirst()
                .orElse(new BaseWork());

        // The direction is read after the branch above, so a custom product's main-material
        // direction takes effect here.
        String defaultDirection = curtain.getDirection();
        // GetRemark gets the raw width, height, pieces, finish, the chosen direction, the true
        // flag, the work and the fabric (possibly null). Its text is appended after a space.
        String remark_liaofeng = Api.CodeSplitHelper.GetRemark(
                curtain.getWidth(),
                curtain.getHeight(),
                curtain.getPiece(),
                curtain.getFinish(),
                defaultDirection,
                true,
                baseWork,
                baseFabric
        );

        ps.append(" " + remark_liaofeng);

        pNameTxt.setText(pName);
        workName = baseWork.getName();
        workTxt.setText(workName);
        psTxt.setText(ps.toString());
    }

    /**
     * Builds one StepWork per operator share for each selected process, then submits them. The
     * wage is unit price times the count for "定制窗帘" times the process rate, rounded to 2 places.
     * CalculateProcessCost then turns it into a cost using the curtain height.
     */
    private void CalculateWages(List<Processes> selectedProcesses) {
        final List<StepWork> stepWorks = new ArrayList<>();
        for (Processes process : selectedProcesses) {
            // 1.取出process
            Process thisProcess = Api.process.stream()
                    .filter(x -> x.getId() == process.getProcess())
                    .findFirst()
                    .orElse(new Process());

            // Holds the process ids of every process on the order, including completed ones. It is
            // rebuilt on each loop pass and passed to ResetProcessPrice to adjust the unit price.
            List<Integer> opProcess = Api.workResponse.getProcesses().stream()
                    .map(x -> x.getProcess())
                    .collect(Collectors.toList());

            // 2.调整重算单价
            double price_ = Api.CodeSplitHelper.ResetProcessPrice(process.getProcess(), thisProcess.getPrice(), opProcess);

            // 3.获取工序计取方式次数
            double t = Utils.GetCount(thisProcess.getCount_type(), "定制窗帘");

            // 4.总额 = price * t * 倍数
            double wages_ = price_ * t * process.getRate();
            // 5.计算方式不同，单价也不同：Api.CodeSplitHelper里有具体计算方式
            double cost = Api.CodeSplitHelper.CalculateProcessCost(
                    thisProcess,
                    NumberFormatter.ChineseRound(Api.workResponse.getCurtain().getHeight(), 2),
                    NumberFormatter.ChineseRound(wages_, 2)
            );

            // 按各操作员比例分配
            Api.userProcess.stream()
                    .filter(x -> x.getProcess() == process.getProcess())
                    .forEach(proWorker -> {
                                // Each worker's price is their rate times the cost, rounded to 2
                                // places. For example, a price of 2, a count of 1.5 and a rate of
                                // 2 give a wage of 6. If the cost is 6, workers with rates 0.5 and
                                // 0.5 each get 3.
                                final List<StepWork> workers = Arrays.stream(proWorker.getWorkers()).map(x -> {
                                    StepWork stepWork = new StepWork();
                                    // The step id is the Processes entry's own id, while the
                                    // request's process list below uses the process type id.
                                    stepWork.setStepProcessId(process.getId());
                                    stepWork.setOperator(x.getId());
                                    stepWork.setPrice(NumberFormatter.ChineseRound(x.rate * cost, 2).doubleValue());
                                    return stepWork;
                                }).collect(Collectors.toList());
                                // If several userProcess entries share this process id, the
                                // workers of all of them are added.
                                stepWorks.addAll(workers);
                            }
                    );
        }
        //开始传送数据
        final CompleteRequest model = new CompleteRequest();
        // The completed list holds process type ids, not Processes entry ids, matching the filter
        // used for operators above.
        List<Integer> completeProcesses = selectedProcesses.stream()
                .map(x -> x.getProcess())
                .collect(Collectors.toList());
        model.setProcesses(completeProcesses);
        model.setOperators(stepWorks);
        Gson gson = new Gson();
        String jsonString = gson.toJson(model);
        PutWork(jsonString);
    }

    private void PutWork(String jsonString) {
        // The target URL is the work endpoint followed by the order id, so the shared response
        // must still be set when this is called.
        final String requestURL = Api.EndPoint + "/work/" + Api.workResponse.getOrder().getId();
        RequestQueue requestQueue = App.getRequestQueue();
        GsonRequest gsonRequest = new GsonRequest<RedoApi>(
                requestURL,
                RedoApi.class,
                Request.Method.PUT,
                jsonString,
                response -> {
                    // On success the activity closes, which also triggers onDestroy and clears
                    // Api.workResponse.
                    Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_LONG).show();
                    finish();
                }, error -> {
            try {
                // When no HTTP response arrived, networkResponse is null. The resulting exception
                // is caught by the last handler and its message is shown.
                String responseString = new String(error.networkResponse.data,
                        HttpHeaderParser.parseCharset(error.networkResponse.headers));

                // For status 426 the body's "type" chooses the path: "soft" opens the Update
                // screen with "name" as the URL. Any other type opens the basic-data upgrade with
                // ResourcePath plus "name" and the "version" field.
                if (error.networkResponse.statusCode == 426) {
                    //426状态码 关键字："type"
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.get("type").toString().equals("soft")) {
                        String url = jsonObject.get("name").toString();
                        Intent intent = new Intent(DashBoardM.this, Update.class);
                        intent.putExtra("Url", url);
                        startActivity(intent);
                    } else {
                        String version = jsonObject.getString("version");
                        showDialog(Api.ResourcePath + "/" + jsonObject.get("name").toString(), version);
                    }
                } else if (error.networkResponse.statusCode == 401) {
                    // For status 401 the task is cleared and the login screen becomes its only
                    // activity.
                    startActivity(new Intent(DashBoardM.this, loginPDA.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    Toast.makeText(getApplicationContext(), "获取信息失败！请重新登录", Toast.LENGTH_LONG).show();
                } else
                    Utils.showTip(getApplicationContext(), responseString);

            } catch (UnsupportedEncodingException e1) {
                // Thrown when the charset from the response headers is not supported.
                Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
            } catch (JSONException e1) {
                // Thrown when the 426 body is not valid JSON or lacks "type", "name" or "version".
                Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
                Toast.makeText(getApplicationContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(gsonRequest);
    }

    /**
     * No dialog is shown here: it starts UpgradeBasicData with the download URL and version as
     * extras.
     */
    public void showDialog(String url, String ver) {
        Intent intent = new Intent(DashBoardM.this, UpgradeBasicData.class);
        intent.putExtra("Url", url);
        intent.putExtra("Ver", ver);
        startActivity(intent);
    }

    /**
     * tmp is every executable process and tmp_ is the selection list handed to the adapter; the
     * confirm button submits whatever tmp_ holds at that moment.
     */
    public void showMultiAlertDialog(List<Processes> tmp) {
        List<Processes> tmp_ = new ArrayList<>();

        // 1.在自定义布局内找到listView组件
        final View customerView = this.getLayoutInflater().inflate(
                R.layout.dialog_select_process, null);
        //多选列表框
        alertDialog = new AlertDialog.Builder(DashBoardM.this)
                .setTitle("选择工序(多选)").setView(customerView)
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    // An empty selection only shows a toast, and no request is sent.
                    if (tmp_.size() != 0) {
                        CalculateWages(tmp_);
                        alertDialog.dismiss();
                    } else {
                        Toast.makeText(DashBoardM.this, "没有选择工序！", Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton("取消", (dialog, which) -> {
                    alertDialog.dismiss();
                }).setNeutralButton("全选", (dialog, which) -> {
                    // Select-all replaces any partial selection with the full list before
                    // submitting.
                    tmp_.clear();
                    tmp_.addAll(tmp);
                    CalculateWages(tmp_);
                    alertDialog.dismiss();
                })
                .create();

        ListView listView = customerView.findViewById(R.id.process_listView);
        // The adapter receives both the full list and the shared selection list, so checking rows
        // updates tmp_ for the buttons above.
        SelectDoneProcessAdapterM adapter = new SelectDoneProcessAdapterM(
                DashBoardM.this,
                R.layout.process_list_item_m,
                tmp,
                tmp_
        );
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        alertDialog.show();
    }

    /**
     * 完成按钮点击事件
     */
    private class completeOnClick implements View.OnClickListener {
        /**
         * Picks the processes this operator may still complete and either submits directly or asks
         * which ones.
         */
        @Override
        public void onClick(View v) {

            //已完成的工序过滤
            List<Processes> processes = Api.workResponse.getProcesses().stream()
                    .filter(x -> x.getTime().equals("0001-01-01T00:00:00"))
                    .collect(Collectors.toList());

            //操作员没有权限的工序过滤
            List<ProcessUserRate> userProcess = Api.userProcess;

            // A pending process is kept only if at least one Api.userProcess entry has the same
            // process id. For example, pending ids {3, 5} and user ids {5} leave only 5.
            List<Processes> execProcess = processes.stream()
                    .filter(process -> userProcess.stream().anyMatch(sUp -> sUp.getProcess() == process.getProcess()))
                    .collect(Collectors.toList());

            int processSize = execProcess.size();
            // One match skips the dialog and submits at once; zero matches only shows a toast.
            if (processSize != 0) {
                // 含有多道可执行工序
                if (processSize != 1)
                    showMultiAlertDialog(execProcess);
                else  // 仅有1道可执行工序 直接提交
                    CalculateWages(execProcess);
            } else {
                //没有能完成的工序
                Toast.makeText(DashBoardM.this, "没有可完成的工序!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
