package com.selrelix.appsewing.Uitilitys.rfid;

import android.content.Context;

import com.milerio.own.comm.ModelControl;
import com.milerio.own.comm.callbackimp.CallBack;
import com.milerio.own.comm.callbackimp.MessageReceiver;
import com.milerio.own.ntzzDecode.ModelType;
import com.milerio.own.ntzzDecode.StringtoHex;
import com.milerio.serialport.SerialPort;
import com.milerio.trans18.TagCallback;
import com.milerio.trans18.UHFLib;
import com.selrelix.appsewing.Uitilitys.Utils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The card readers. The machine's own reader sits on a serial port and is driven by ModelControl
 * (replies reach a CallBack); the external one is a USB reader driven by UHFLib (tags reach a
 * TagCallback). A card holds its text (a badge "06…", an order "01…") as the ASCII bytes of its
 * EPC.
 */
public class HelpUtil {
    /** The machine's own reader. */
    public static final String OWN_PORT_PATH = "/dev/ttyS1";
    public static final int OWN_PORT_BAUD = 115200;
    /** The external reader, a USB serial (CDC) device. */
    public static final String OUT_PORT_PATH = "/dev/ttyACM0";
    public static final int OUT_PORT_BAUD = 57600;
    /** A card-read reply ends with the tag count and 7 bytes about the read, after the EPC. */
    private static final int READ_TRAILER_BYTES = 9;

    public static UHFLib rrlib;
    private static ModelControl modelControl;
    private static SerialPort serialPort;

    /**
     * Opens the reader kind names (Utils.SERIAL_PORT_OUT or Utils.SERIAL_PORT_OWN), stopping and
     * closing one opened before, and starts reading into the callbacks.
     */
    public static void initRFID(Context context, CallBack callBack, TagCallback tagCallback, String kind) {
        if (Utils.SERIAL_PORT_OUT.equals(kind)) {
            if (rrlib != null) {
                rrlib.StopRead();
                rrlib.DisConnect();
            }
            rrlib = new UHFLib(0);
            if (rrlib.Connect(OUT_PORT_PATH, OUT_PORT_BAUD) != 0) {
                rrlib = null;
                Utils.toast(context, "外置读卡器打开失败");
                return;
            }
        } else {
            if (modelControl != null) {
                modelControl.stopReadThread();
                modelControl.closeSerialPort(serialPort, 0);
            }
            modelControl = new ModelControl();
            serialPort = modelControl.getSerialPort(OWN_PORT_PATH, OWN_PORT_BAUD);
            if (serialPort == null) {
                modelControl = null;
                Utils.toast(context, "读卡器串口打开失败");
                return;
            }
            modelControl.initReturnBySerialPort(serialPort.getInputStream(), 0);
        }
        DoSerialPort(context, callBack, tagCallback, true);
    }

    /**
     * true: the open reader reads into the callbacks; false: it stops reading (nothing happens
     * when no reader is open).
     */
    public static void DoSerialPort(Context context, CallBack callBack, TagCallback tagCallback, boolean attach) {
        if (rrlib != null) {
            if (attach) {
                rrlib.SetCallBack(tagCallback);
                rrlib.StartRead(0);
            } else {
                rrlib.StopRead();
            }
        }
        if (serialPort != null) {
            try {
                new MessageReceiver().executeMessage(serialPort, null, 1,
                        attach ? ModelType.STARTINV : ModelType.STOPINV, new HashMap<>(), callBack);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The text of the card in a card-read reply of the own reader (its payload as spaced hex).
     */
    public static String getTagByCons(String hexPayload) {
        byte[] payload = StringtoHex.toByteArray(hexPayload.replace(" ", ""));
        return ascii(payload, payload.length - READ_TRAILER_BYTES);
    }

    /**
     * The text of the card whose EPC the external reader reports as hex.
     */
    public static String getTagByComm(String epcId) {
        byte[] epc = StringtoHex.toByteArray(epcId.replace(" ", ""));
        return ascii(epc, epc.length);
    }

    private static String ascii(byte[] bytes, int len) {
        int end = Math.max(len, 0);
        while (end > 0 && bytes[end - 1] == 0) {
            end--;
        }
        return new String(bytes, 0, end, StandardCharsets.US_ASCII).trim();
    }
}
