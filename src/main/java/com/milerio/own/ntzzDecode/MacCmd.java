/*
 * Holds the reader's command codes as int constants, written partly in decimal and partly in hex,
 * together with state that every user shares: a 1024-byte buffer, a tag list, a string queue, the
 * active callback and the fields of one packet frame. Nothing here is instance data, so all
 * callers read and write the same objects and values.
 */
package com.milerio.own.ntzzDecode;

import com.milerio.own.comm.callbackimp.CallBack;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class MacCmd {

    public static final int CMD_ANTENNA_ONOFF=11;
    public static final int CMD_ANTENNA_INVMOD=13;
    public static final int CMD_PRODUCT_SERIAL=7;
    public static final int CMD_PRODUCT_ADDRESS=9;
    public static final int CMD_PRODUCT_NAME=8;
    public static final int CMD_HARDWARE_VERSION=5;
    public static final int CMD_SET_FACTORY=4;
    public static final int CMD_FIRMWARE_VERSION=6;
    /**
     * The leading zero makes 03 an octal literal. It still equals 3, but a digit 8 or 9 written in
     * this form would not compile.
     */
    public static final int CMD_READER_RESET=03;
    public static final int CMD_CLOSE_POWER_SET=10;  //关闭天线电源
    /**
     * The final modifier fixes only the reference; any caller can still overwrite the 1024 bytes
     * themselves.
     */
    public static final byte[] buffer1 = new byte[1024];

    public static final int CMD_INV_TIME=12;
    public static final int CMD_LOWPOWER_CONFIG=17;

    public static final int CMD_TAG_RSSIFILTER=20;
    public static final int CMD_SLEEP_CONFIG=18;

    public static final int CMD_ANTICOL_CONFIG=24;
    public static final int CMD_TAGSTATUS_SELECT=80;
    public static final int CMD_TAGSTATUS_CHANGE=81;

    public static final int CMD_TAG_SESSION=82;
    public static final int CMD_GPIO_MOD=14;
    public static final int CMD_GPIO_CONFIG=15;

    public static final int CMD_PATXON_TIME=86;
    public static final int CMD_REG_MATCH=33;
    public static final int CMD_REGION_CONFIG=27;
    public static final int CMD_FREQ_TAPCONFIG=28;
    public static final int CMD_CONFIG_FREQCH=29;
    public static final int CMD_18K6C_ERASE= 87;
    public static final int CMD_18K6C_LOCK=35;
    public static final int CMD_INV_CONFIRME=32;

    /**
     * Hex codes: 0x25 is 37 and 0x26 is 38, so they do not clash with any of the decimal codes
     * above.
     */
    public static final int RCP_CMD_SETACESS_KEY=0x25;
    public static final int RCP_CMD_SETKILL_KEY=0x26;

    public static final int RCP_CMD_INV_CYCEND= 41;

    public static final int RCP_CMD_READ_C_USER_DT = 34;  //读取6C标签User区数据命令
    public static final int RCP_CMD_WRITE_C_DT    = 48;   //写6C标签User区数据命令
    public static final int RCP_CMD_HEARTPACKET   = 49;
    public static final int RCP_CMD_READ_C_UII = 40;  //盘存6C标签命令


    public static final int RCP_CMD_NIMPLMNT_01     =  0x04;  //命令未实现回复01
    public static final int RCP_CMD_NIMPLMNT_02     =  0x05;  //命令未实现回复02

    public static final int RCP_CMD_TAGMOD=0x63;




    public static final int RCP_CMD_SET_REGION=0xFA;

    public static final int RCP_CMD_BLOCKPERMALOCK_C=0x83;
    public static final int RCP_CMD_BLOCKERASE_C_DT=54;

    public static List<String> tagsList = new ArrayList<>();
    public static Queue<String> queue = new LinkedList<String>();


    /**
     * Stays null until MessageReceiver stores one, so callers must check for null before invoking
     * it.
     */
    public static CallBack callBack=null;

    /**
     * Every field is static, so this class stands for a single shared frame rather than a type to
     * create instances of. HEAD and PTK_TYPE start at 0 by default, like the fields that are set
     * to 0 explicitly.
     */
    public static class ptkfram
    {

        public static short HEAD;	      //包头
        public static short PTK_TYPE;	  //包类型
        public static short	 MACCMD=0;	      //命令码
        public static short	 ADDR=0;		  //地址
        public static short	 Datalength=0;	  //数据长度
        public static short	 CRC=0;		      //包CRC校验码
    }
}
