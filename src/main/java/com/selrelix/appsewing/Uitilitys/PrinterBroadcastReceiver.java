/*
 * Handles USB permission, attach, detach and printer connection-state broadcasts. It connects or
 * disconnects the USB printer through PrinterManager and shows status in an optional TextView. On
 * attach, permission is requested only when a printer option is enabled in preferences. Once
 * permission is granted, by broadcast or beforehand, any open port is closed and a USB connection
 * opened. On detach, a communication-class device drops the RFID reader handle, while the
 * connected printer gets a disconnect message posted to the main-thread handler.
 */
package com.selrelix.appsewing.Uitilitys;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.selrelix.appsewing.R;
import com.selrelix.appsewing.Uitilitys.printer.PrinterManager;
import com.selrelix.appsewing.Uitilitys.rfid.HelpUtil;

/**
 * 内置 USB 打印机插入 要执行的操作
 */
public class PrinterBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = PrinterBroadcastReceiver.class.getSimpleName();
    /**
     * The message code posted to pHandler when the connected printer is unplugged. It only has to
     * differ from 16, the handler's other explicit case.
     */
    private static final int CONN_STATE_DISCONN = 0x007;
    /**
     * The handler, DoPermission and usbConn use this context, not the one passed to onReceive.
     */
    private Context context;
    private TextView tvConnState;
    public PrinterBroadcastReceiver(Context context, TextView tvState) {
        this.context = context;
        this.tvConnState = tvState;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This is null for broadcasts that carry no device, such as connection-state ones. Every
        // branch that uses the device runs inside a try, so a missing device only prints a stack
        // trace.
        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // Actions are first mapped to a small int so the second switch can branch on it. An
        // unrecognised action keeps -1 and nothing happens.
        int chk = -1;
        switch (action) {
            // The same custom action is wrapped in the PendingIntent built by DoPermission, so it
            // arrives once the user answers the permission request.
            case "com.android.example.USB_PERMISSION":
                chk = 0;
                break;
            case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                chk = 1;
                break;
            case UsbManager.ACTION_USB_DEVICE_DETACHED:
                chk = 2;
                break;
            case "action_connect_state":
                chk = 3;
                break;
        }
        switch (chk) {
            case 0:
                try {
                    synchronized (this) {
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            int usbClass = usbDevice.getInterface(0).getInterfaceClass();
                            // Only the class of interface 0 is checked. A device whose first
                            // interface is of another class is ignored here.
                            if (usbClass == UsbConstants.USB_CLASS_PRINTER) {
                                PrinterManager printer = PrinterManager.getPrinterManager();
                                // Any open port is closed first so usbConn can open a fresh
                                // connection for this device.
                                if (printer!=null&&printer.getConnState()) {
                                    PrinterManager.getPrinterManager().closePort();
                                }
                                usbConn(usbDevice);
                            }
                        } else {
                            // 用户不允许USB访问设备
                            Log.e(TAG, "No access to USB");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:

                try {
                    boolean isLabelPrint = DefaultSharedPreferencesUtil.getInstantiation(context).getBoolean(DefaultSharedPreferencesUtil.SP_IS_LABEL_PRINT, false);
                    boolean isSurplusPrint = DefaultSharedPreferencesUtil.getInstantiation(context).getBoolean(DefaultSharedPreferencesUtil.SP_IS_SURPLUS_PRINT, false);
                    // Either preference enables printing. With both false, the user only sees a
                    // toast and no permission is requested.
                    if (!isLabelPrint && !isSurplusPrint) {
                        Utils.toast(context,"未在配置选项里配置打印机");
                    } else {
                        int usbClass = usbDevice.getInterface(0).getInterfaceClass();
                        if (usbClass == UsbConstants.USB_CLASS_PRINTER) {
                            DoPermission(usbDevice);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    // 接口类 2 为 RFID 读写器，7 为打印机
                    int usbClass = usbDevice.getInterface(0).getInterfaceClass();
                    if (usbClass == UsbConstants.USB_CLASS_COMM) {
                        // The shared reader handle is disconnected and set to null so later code
                        // sees no reader. It is left alone when it is already null or not open.
                        if (HelpUtil.rrlib != null && HelpUtil.rrlib.isOpen()) {
                            HelpUtil.rrlib.DisConnect();
                            HelpUtil.rrlib = null;
                        }
                    } else if (usbClass == UsbConstants.USB_CLASS_PRINTER) {
                        // Only unplugging the device PrinterManager currently uses triggers a
                        // disconnect. The port is then closed on the main thread by pHandler.
                        if (usbDevice.equals(PrinterManager.getPrinterManager().usbDevice())) {
                            pHandler.obtainMessage(CONN_STATE_DISCONN).sendToTarget();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // 监听到连接状态发生变化
                int state =  intent.getIntExtra("state", -1);
                switch (state) {
                    case PrinterManager.CONN_STATE_CONNECTING:
                        // 开始连接
                        if(tvConnState !=null){
                            tvConnState.setText(context.getString(R.string.printer_conn_state_connecting));
                        }
                        break;
                    case PrinterManager.CONN_STATE_CONNECTED:
                        // 成功连接
                        Utils.toast(context,context.getString(R.string.str_conn_succ));
                        if(tvConnState!=null){
                            // The second line shows the device description PrinterManager reports
                            // for the current connection.
                            tvConnState.setText(context.getString(R.string.printer_connected)+"\n"
                                    + PrinterManager.getConnDeviceInfo());
                        }
                        break;
                    case PrinterManager.CONN_STATE_FAILED:
                        // 尝试连接失败
                        Utils.toast(context,context.getString(R.string.str_conn_fail));
                        if(tvConnState!=null){
                            tvConnState.setText(context.getString(R.string.printer_unconnected));
                        }
                        break;
                    case PrinterManager.CONN_STATE_DISCONNECT:
                        //一般情况就连USB，打印机端断开
                        int id = intent.getIntExtra("id", -1);
                        // The status text is updated only when the disconnect broadcast has no
                        // "id" extra. With an id present, nothing changes.
                        if(-1 == id){
                            Log.e(TAG,"connection is lost");
                            if(tvConnState!=null){
                                tvConnState.setText(context.getString(R.string.printer_unconnected));
                            }
                        }
                        break;
                    // These raw codes each show a toast. 2304 also resets the status text, while
                    // 9216 and 4608 leave it as it is.
                    case 2304:
                        // 连接类型错误
                        Utils.toast(context, context.getString(R.string.str_conn_error_type));
                        if(tvConnState!=null){
                            tvConnState.setText(context.getString(R.string.printer_unconnected));
                        }
                        break;
                    case 9216:
                        Utils.toast(context, context.getString(R.string.str_choice_printer_command));
                        break;
                    case 4608:
                        Utils.toast(context, context.getString(R.string.str_cann_printer));
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Bound to the main looper, so closing the port, toasts and TextView updates run on the UI
     * thread whichever thread posts the message. For case 16, msg.obj must hold the String to
     * show.
     */
    private final Handler pHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Failed to connect
                case 16:
                    String info = (String) msg.obj;
                    Utils.toast(context, info);
                    break;
                case CONN_STATE_DISCONN:
                    PrinterManager _printer = PrinterManager.getPrinterManager();
                    // Closing is skipped when the printer is already disconnected, so a repeated
                    // detach gives no second toast or text update.
                    if (_printer!=null&&_printer.getConnState()) {
                        PrinterManager.getPrinterManager().closePort();
                        Utils.toast(context, context.getString(R.string.str_disconnect_success));
                        if(tvConnState !=null){
                            tvConnState.setText(context.getString(R.string.printer_unconnected));
                        }
                    }
                    break;
                // Any other message code builds a WiFi connection configuration with id 0, a fixed
                // address and port 9100.
                default:
                    new PrinterManager.Build()
                            .setConnMethod(PrinterManager.CONN_METHOD.WIFI)
                            .setIp("192.168.2.227")
                            .setId(0)
                            .setPort(9100)
                            .build();
                    break;
            }
        }
    };
    /**
     * USB权限请求
     */
    public void DoPermission(UsbDevice  usbDevice) {
        if (usbDevice == null) {
            return;
        }
        UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (!mUsbManager.hasPermission(usbDevice)) {
            Intent intent = new Intent("com.android.example.USB_PERMISSION");
            // Request code 0 and flags 0 are used. The broadcast this sends is the one matched by
            // the first case in onReceive.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            mUsbManager.requestPermission(usbDevice, pendingIntent);
        } else {
            PrinterManager printer = PrinterManager.getPrinterManager();
            if (printer!=null&&printer.getConnState()) {
                PrinterManager.getPrinterManager().closePort();
            }
            usbConn(usbDevice);
        }
    }

    /**
     * 连接USB端口
     */
    private void usbConn(UsbDevice usbDevice) {
        // 连接配置
        new PrinterManager.Build()
                .setId(0)
                .setConnMethod(PrinterManager.CONN_METHOD.USB)
                .setUsbDevice(usbDevice)
                .setContext(context)
                .build();
        PrinterManager.getPrinterManager().openPort();
    }
}
