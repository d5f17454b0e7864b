/*
 * Holds app-wide state in public static fields and provides small UI helpers used across screens.
 * Server and session settings, dictionary lists and per-task rework values live here for the life
 * of the process. getBaseData fills the dictionary lists from JSON files under the app's external
 * files folder, using readLocalJson for the text. ClearStaticAttrLogout empties those lists, and
 * ClearStaticAttr resets only two rework values. The dialog helpers, setEditText and isFastClick
 * act on the views or clicks a caller passes in, and they keep no state except the last click
 * time.
 */
package com.selrelix.appsewing.Uitilitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrelix.appsewing.Entity.ApiMaterialDetail;
import com.selrelix.appsewing.Entity.ApiWorkRedo;
import com.selrelix.appsewing.Entity.BaseAccessory;
import com.selrelix.appsewing.Entity.BaseBlind;
import com.selrelix.appsewing.Entity.BaseComplex;
import com.selrelix.appsewing.Entity.BaseDepartment;
import com.selrelix.appsewing.Entity.BaseDiy;
import com.selrelix.appsewing.Entity.BaseFabric;
import com.selrelix.appsewing.Entity.BaseValance;
import com.selrelix.appsewing.Entity.BaseWork;
import com.selrelix.appsewing.Entity.BaseWorker;
import com.selrelix.appsewing.Entity.BasicCurtain;
import com.selrelix.appsewing.Entity.BasicSku;
import com.selrelix.appsewing.Entity.ProcessUserRate;
import com.selrelix.appsewing.Entity.workResponse;
import com.selrelix.appsewing.ICodeSplit.ICodeSplitHelper;
import com.selrelix.appsewing.PDA.MaterialManage;
import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.pda.OptionMaterialDialog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Api {

    //服务器地址
    public static String EndPoint = "http://203.0.113.10:6556";
    //远程地址
    public static String PublicInterface = "";
    //资源路径
    public static String ResourcePath;
    public static String TempPath;
    //业务参数
    public static String Session = "";//会话
    /**
     * Session and Key start empty, and any class may read or overwrite them because they are plain
     * public statics.
     */
    public static String Key = "";//密钥
    public static String Version = "4.1";//APP版本
    public static String Data = "0";
    public static String UserName = "";
    public static String DeviceType = "ipc";

    //PDA系统参数
    public static int[] roles;
    public static final String ActionNumber = "20210301";

    public static List<BaseWork> workList;//工序
    public static ProcessUserRate[] processUserRates;
    public static List<com.selrelix.appsewing.Entity.Process> process;//岗位
    public static List<BasicSku> skuList;//SKU（实物货号字典）
    /**
     * Unlike the other lists, this one starts as an empty list, but ClearStaticAttrLogout sets it
     * to null and getBaseData does not recreate it.
     */
    public static List<ProcessUserRate> userProcess = new ArrayList<>();

    public static List<BaseDepartment> DepartmentList;//部门
    public static List<BaseWorker> WorkerList;//员工
    public static List<BaseComplex> ComplexList;//拼接形式字典
    public static List<BaseDiy> DiyList;//袋口形式字典
    public static List<BaseBlind> BlindList;//遮光形式字典
    public static List<BaseValance> ValanceList;//头饰形式字典
    public static List<BasicCurtain> CurtainList;//成品基础字典
    public static List<BaseFabric> FabricList;//面料字典
    public static List<BaseAccessory> AccessoryList;//花边部件字典

    /**
     * Neither clear method nor getBaseData touches these two arrays.
     */
    public static ApiMaterialDetail[] odds;//披水
    public static ApiMaterialDetail[] rolls;//轮型


    //------------------- 功能需求所需的缓存数据 -----------------------------------

    public static ApiWorkRedo apiWorkRedo;//返工节点
    /**
     * Starts at -1, as shelfId does. ClearStaticAttr leaves this and the other rework selections
     * below as they are, so they carry over until a caller overwrites them.
     */
    public static int supplier = -1;
    public static boolean quantity_isSelect;//是否选中
    public static double quantityForOut;
    public static workResponse workResponse;//返工需求中返回数据
    public static int id;
    public static String supplierName;//供应商名称
    public static int shelfId = -1;//返工-货架编号，默认-1
    public static String shelfName = "";//返工-货架名称
    public static ICodeSplitHelper CodeSplitHelper;//扫码方式开关

    /**
     * Resets only workResponse and apiWorkRedo; supplier, shelfId, shelfName, the quantity fields
     * and id keep their values.
     */
    public static void ClearStaticAttr() {
        workResponse = null;
        apiWorkRedo = null;
    }

    /**
     * Each dictionary list that is loaded is cleared, then nulled. The lists stay null until
     * getBaseData runs again.
     */
    public static void ClearStaticAttrLogout() {
        // processUserRates and userProcess are nulled without being cleared, so any array or list
        // a caller still holds keeps its contents.
        processUserRates = null;
        userProcess = null;
        if (skuList != null) skuList.clear();
        skuList = null;
        if (process != null) process.clear();
        process = null;
        if (workList != null) workList.clear();
        workList = null;

        if (ComplexList != null) ComplexList.clear();
        ComplexList = null;
        if (DepartmentList != null) DepartmentList.clear();
        DepartmentList = null;
        if (DiyList != null) DiyList.clear();
        DiyList = null;
        if (BlindList != null) BlindList.clear();
        BlindList = null;
        if (ValanceList != null) ValanceList.clear();
        ValanceList = null;
        if (WorkerList != null) WorkerList.clear();
        WorkerList = null;
        if (CurtainList != null) CurtainList.clear();
        CurtainList = null;
        if (FabricList != null) FabricList.clear();
        FabricList = null;
        if (AccessoryList != null) AccessoryList.clear();
        AccessoryList = null;

        CodeSplitHelper = null;
    }
    //=================================================================================


    //更新基础api数据
    public static void getBaseData(Context mContext) {
        Gson gson = new Gson();
        String genJsonData;
        // Every file is read from basicData inside the app-specific external files folder, and
        // each name here must match its file on disk exactly.
        String path = mContext.getExternalFilesDir(null).getPath() + "/basicData/";
        genJsonData = readLocalJson(mContext, path + "work.json");
        // Each list is parsed separately. When readLocalJson fails it returns an empty string,
        // Gson turns that into null, and only the matching list is left null while the rest still
        // load. Malformed JSON, by contrast, throws out of getBaseData and leaves the later lists
        // as they were.
        workList = gson.fromJson(genJsonData, new TypeToken<ArrayList<BaseWork>>() {
        }.getType());//工序

        genJsonData = readLocalJson(mContext, path + "process.json");
        process = gson.fromJson(genJsonData, new TypeToken<ArrayList<com.selrelix.appsewing.Entity.Process>>() {
        }.getType());//岗位

        genJsonData = readLocalJson(mContext, path + "worker.json");
        WorkerList = gson.fromJson(genJsonData, new TypeToken<ArrayList<BaseWorker>>() {
        }.getType());//员工

        genJsonData = readLocalJson(mContext, path + "complex.json");
        ComplexList = gson.fromJson(genJsonData, new TypeToken<ArrayList<BaseComplex>>() {
        }.getType());//拼接形式字典

        genJsonData = readLocalJson(mContext, path + "Department.json");
        DepartmentList = gson.fromJson(genJsonData, new TypeToken<ArrayList<BaseDepartment>>() {
        }.getType());//部门

        genJsonData = readLocalJson(mContext, path + "diy.json");
        DiyList = gson.fromJson(genJsonData, new TypeToken<ArrayList<BaseDiy>>() {
        }.getType());//袋口形式字典

        genJsonData = readLocalJson(mContext, path + "blind.json");
        BlindList = gson.fromJson(genJsonData, new TypeToken<ArrayList<BaseBlind>>() {
        }.getType());//遮光形式字典

        genJsonData = readLocalJson(mContext, path + "valance.json");
        ValanceList = gson.fromJson(genJsonData, new TypeToken<ArrayList<BaseValance>>() {
        }.getType());//头饰形式字典

        genJsonData = readLocalJson(mContext, path + "curtain.json");
        CurtainList = gson.fromJson(genJsonData, new TypeToken<ArrayList<BasicCurtain>>() {
        }.getType());//成品基础字典

        genJsonData = readLocalJson(mContext, path + "sku.json");
        skuList = gson.fromJson(genJsonData, new TypeToken<ArrayList<BasicSku>>() {
        }.getType());//SKU（实物货号字典）

        genJsonData = readLocalJson(mContext, path + "Fabric.json");
        FabricList = gson.fromJson(genJsonData, new TypeToken<ArrayList<BaseFabric>>() {
        }.getType());//面料字典

        genJsonData = readLocalJson(mContext, path + "Accessory.json");
        AccessoryList = gson.fromJson(genJsonData, new TypeToken<ArrayList<BaseAccessory>>() {
        }.getType());//花边部件字典
        System.out.println("更新Api基础数据···");
    }

    //读取json文件
    public static String readLocalJson(Context context, String Path) {
        String strJson;
        // Reads the whole file in one go: available() sizes the buffer, a single read fills it,
        // and the bytes are decoded as UTF-8. Try-with-resources closes the stream. Any exception,
        // such as a missing file, is printed and turned into an empty string, so a caller cannot
        // tell a missing file from an empty one.
        try (InputStream mStream = new FileInputStream(Path)) {
            byte[] data = new byte[mStream.available()];
            mStream.read(data);
            strJson = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            strJson = "";
        }
        return strJson;
    }

    //提醒对话框
    public static void ShowFinishDialog(final Context context, String content) {
        // Both buttons do the same thing: they dismiss the dialog, open MaterialManage and finish
        // the calling screen. The context must therefore be an Activity, because the cast runs
        // later in the click handler and is not covered by this try.
        final OptionMaterialDialog mMaterialDialog = new OptionMaterialDialog(context);
        try {
            mMaterialDialog.setTitle("操作提示").setTitleTextColor(R.color.colorPrimary).setTitleTextSize(22.5f)
                    .setMessage(content).setMessageTextColor(R.color.colorPrimary).setMessageTextSize(16.5f)
                    .setPositiveButtonTextColor(R.color.colorAccent).setNegativeButtonTextColor(R.color.colorPrimary)
                    .setPositiveButtonTextSize(15.0f).setNegativeButtonTextSize(15.0f)
                    .setPositiveButton("确定", new View.OnClickListener() {
                    //按钮点击处理添加
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        Intent intent = new Intent(context, MaterialManage.class);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        Intent intent = new Intent(context, MaterialManage.class);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }
                })
                    .setCanceledOnTouchOutside(true)           //点击外部可以取消
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        // The dismiss listener is empty, so closing the dialog by tapping outside
                        // leaves the current screen open; only the two buttons navigate.
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    }).show();
        } catch (Exception e) {
            // Any exception while building or showing the dialog ends in this toast instead of a
            // crash.
            Toast.makeText(context, "未知错误！", Toast.LENGTH_LONG).show();
        }
    }

    //成功提醒对话框
    public static void ShowSucDialog(final Context context, String content) {
        // Shows a one-button notice that closes itself; the button only dismisses the dialog and
        // navigates nowhere.
        final OptionMaterialDialog mMaterialDialog = new OptionMaterialDialog(context);
        try {
            mMaterialDialog.setTitle("操作提示").setTitleTextColor(R.color.colorPrimary).setTitleTextSize(22.5f)
                    .setMessage(content).setMessageTextColor(R.color.colorPrimary).setMessageTextSize(16.5f)
                    .setPositiveButtonTextColor(R.color.colorAccent).setNegativeButtonTextColor(R.color.colorPrimary)
                    .setPositiveButtonTextSize(15.0f).setNegativeButtonTextSize(15.0f)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        //按钮点击处理添加
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                        }
                    })
                    .setCanceledOnTouchOutside(true)           //点击外部可以取消
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    }).show();
            // new Handler() binds to the calling thread's Looper, so this helper must be called
            // from a thread that has one, normally the UI thread. After 2000 ms the dialog is
            // dismissed whether or not the user already closed it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMaterialDialog.dismiss();
                }
            }, 2000);
        } catch (Exception e) {
            Toast.makeText(context, "未知错误！", Toast.LENGTH_LONG).show();
        }
    }

    //置空Edittext
    public static void setEditText(EditText editText) {
        // Makes the field focusable again, gives it focus and clears its text, so the next value
        // typed in starts from an empty field.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setText("");
    }

    /**
     * Static, so every caller of isFastClick across the app shares it. It starts at 0, so the
     * first call always returns false.
     */
    private static long lastClickTime;

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Returns true when this call comes less than 1000 ms after the previous one. The time is
        // stored on every call, even one that returns true: calls at 0, 600 and 1700 ms after a
        // first call give false, true, false, and taps every 600 ms keep returning true.
        boolean flag = time - lastClickTime < 1000;
        lastClickTime = time;
        return flag;
    }
}
