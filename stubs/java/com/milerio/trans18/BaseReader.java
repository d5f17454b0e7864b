/*
 * Stand-in for the external UHF reader's driver core (a device driver, not served here). It opens
 * the device file it is given (see com.milerio.serialport.SerialPort for serialport.root) and
 * reads it as text: every line is the EPC of a card in hex, reported to the callback as one
 * inventory. Settings are accepted (0 = success); tag memory cannot be read or written.
 */
package com.milerio.trans18;

import com.milerio.serialport.SerialPort;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Inventory_G2 reads one line per call, blocking until it arrives, and hands a non-empty trimmed
 * line to the callback last set; GetActiveData makes the same call. Connect must come first:
 * before it, after DisConnect, at end of input or on a read error, each call sleeps 50 ms and
 * returns 0x30. Among the setting calls, only GetReaderInformation fills an output, readerType[0]
 * from the constructor's type.
 */
public class BaseReader {
    private static final int ERROR = 0x30;
    private final int type;
    private volatile TagCallback callback;
    private BufferedReader input;

    public BaseReader(int type) {
        this.type = type;
    }

    public boolean isOpen() {
        return input != null;
    }

    public void SetCallBack(TagCallback callback) {
        this.callback = callback;
    }

    public int Connect(String path, int baud, int type) {
        File file = SerialPort.locate(path);
        try {
            // A FIFO opened read-write does not wait for a writer and never reads its end.
            input = new BufferedReader(new InputStreamReader(
                    new FileInputStream(new java.io.RandomAccessFile(file, "rw").getFD()), StandardCharsets.US_ASCII));
            return 0;
        } catch (IOException e) {
            return ERROR;
        }
    }

    public int DisConnect() {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        input = null;
        return 0;
    }

    /** Waits for the next card and reports it. */
    public int Inventory_G2(byte comAdr, byte tidPtr, byte tidLen, byte[] idList, int[] cardNum, int[] validNum) {
        String epc;
        try {
            epc = input == null ? null : input.readLine();
        } catch (IOException e) {
            epc = null;
        }
        if (epc == null) {
            pause();
            return ERROR;
        }
        epc = epc.trim();
        cardNum[0] = 1;
        validNum[0] = 1;
        TagCallback target = callback;
        if (target != null && !epc.isEmpty()) {
            ReadTag tag = new ReadTag();
            tag.epcId = epc;
            target.tagCallback(tag);
        }
        return 0;
    }

    public int GetActiveData() {
        return Inventory_G2((byte) 0, (byte) 0, (byte) 0, null, new int[1], new int[1]);
    }

    public int SendCMD(byte[] command) {
        return 0;
    }

    public int GetReaderInformation(byte[] comAdr, byte[] version, byte[] baud, byte[] extra, byte[] trType,
                                    byte[] dmaxfre, byte[] dminfre, byte[] readerType, byte[] power) {
        readerType[0] = (byte) type;
        return 0;
    }

    public int SetRfPower(byte comAdr, byte power) {
        return 0;
    }

    public int SetInventoryScanTime(byte comAdr, byte scanTime) {
        return 0;
    }

    public int SetRegion(byte comAdr, int band, int maxfre, int minfre) {
        return 0;
    }

    public int SetAddress(byte comAdr, byte newAddress) {
        return 0;
    }

    public int SetRelay(byte comAdr, byte time) {
        return 0;
    }

    public int SetWorkMode(byte comAdr, byte[] mode) {
        return 0;
    }

    public int GetWorkMode(byte comAdr, byte[] mode) {
        return 0;
    }

    public int ReadData_G2(byte comAdr, byte wnum, byte[] epc, byte mem, byte addr, byte len, byte[] pwd,
                           byte[] data, byte[] err) {
        return ERROR;
    }

    public int WriteData_G2(byte comAdr, byte num, byte wnum, byte[] epc, byte mem, byte addr, byte[] data,
                            byte[] pwd, byte[] err) {
        return ERROR;
    }

    public int WriteEPC_G2(byte comAdr, byte len, byte[] pwd, byte[] epc, byte[] err) {
        return ERROR;
    }

    public int Lock_G2(byte comAdr, byte wnum, byte[] epc, byte select, byte type, byte[] pwd, byte[] err) {
        return ERROR;
    }

    public int Kill_G2(byte comAdr, byte wnum, byte[] epc, byte[] pwd, byte[] err) {
        return ERROR;
    }

    public byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public String bytesToHexString(byte[] bytes, int off, int len) {
        StringBuilder hex = new StringBuilder();
        for (int i = off; i < off + len; i++) {
            hex.append(String.format("%02X", bytes[i] & 0xff));
        }
        return hex.toString();
    }

    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
