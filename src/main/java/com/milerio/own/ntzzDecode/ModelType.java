/*
 * Assigns an int code to each reader request, covering inventory start and stop, card reading, tag
 * writing, green and red on/off switching, and getting or setting device parameters. The constants
 * carry no behaviour, and no two share a value, so each code names exactly one request. Codes fall
 * in the blocks 0 to 25, 32 to 57, 64 to 73 and 80 to 83, plus the negative LINEINIT.
 */
package com.milerio.own.ntzzDecode;

/**
 * Request codes for reader operations, numbered apart from MacCmd command codes; for example
 * REG_MATCH is 11 here but 33 there.
 */
public class ModelType {

    /**
     * 协议类型
     */

    public static final int LINEINIT = -10;

    /**
     * Apart from GETFENZHICONTROL, the constants from here through SET_SLEEP_CONFIG cover 0 to 25
     * with no gaps.
     */
    public final static int STARTINV = 0;//连续盘点
    public final static int STOPINV = 1;
    public final static int STARTREADCARD = 2;

    public final static int WRITETAG = 3;

    public final static int SETANTENNA = 4;
    public final static int GETANTENNA = 5;
    /**
     * Sits among the antenna codes but is numbered 54, next to OPENFENZHICONTROL at 53 and the
     * selection codes starting at 55.
     */
    public final static int GETFENZHICONTROL = 54;

    public final static int GREENON = 6;
    public final static int GREENOFF = 7;
    public final static int REDON = 8;
    public final static int REDOFF = 9;
    public final static int GETHDVER = 10;
    public final static int REG_MATCH=11;

    public final static int READER_RESET=12;

    public final static int SET_FACTORY=13;

    public final static int FIRMWARE_VERSION=14;

    public final static int GET_PRODUCT_SERIAL=15;

    public final static int SET_PRODUCT_SERIAL=16;

    public final static int GET_PRODUCT_ADDRESS=17;

    public final static int SET_PRODUCT_ADDRESS=18;

    public final static int GET_ANTENNA_INVTIME=19;

    public final static int SET_ANTENNA_INVTIME=20;

    public final static int GET_ANTENNA_INVMOD=21;

    public final static int SET_ANTENNA_INVMOD=22;

    public final static int SET_LOWPOWER_CONFIG=23;
    //进入休眠模式时间
    public final static int GET_SLEEP_CONFIG=24;
    public final static int SET_SLEEP_CONFIG=25;

    /**
     * Numbering resumes at 32, leaving 26 to 31 unused. From here each GET and SET pair takes
     * consecutive values with GET even, for example 32 and 33.
     */
    public final static int GET_TAG_RSSIFILTER=32;
    public final static int SET_TAG_RSSIFILTER=33;
    public final static int GET_ANTICOL_CONFIG=34;
    public final static int SET_ANTICOL_CONFIG=35;
    public final static int GET_TAGSTATUS_SELECT=36;
    public final static int SET_TAGSTATUS_SELECT=37;
    public final static int GET_TAGSTATUS_CHANGE=38;
    public final static int SET_TAGSTATUS_CHANGE=39;
    public final static int GET_TAG_SESSION=40;



    public final static int SET_TAG_SESSION=41;


    /**
     * Read and write pairs use consecutive codes with read first: 71 and 72 here, 82 and 83 for
     * region config, and 80 and 81 for antenna on/off.
     */
    public final static int RCPCMDTAGMOD_READ=71;
    public final static int RCPCMDTAGMOD_WRITE =72;
    public final static int TAGFANGLOCK=73;
    /**
     * The eight selection codes are not consecutive: they run 55 to 57, then 64 to 68, skipping 58
     * to 63.
     */
    public final static int SELECTFENZHICONTROL1 = 55;
    public final static int SELECTFENZHICONTROL2 = 56;
    public final static int SELECTFENZHICONTROL3 = 57;
    public final static int SELECTFENZHICONTROL4 = 64;
    public final static int SELECTFENZHICONTROL5 = 65;
    public final static int SELECTFENZHICONTROL6 = 66;
    public final static int SELECTFENZHICONTROL7 = 67;
    public final static int SELECTFENZHICONTROL8 = 68;

    public final static int CMDREGIONCONFIG_READ=82;
    public final static int CMDREGIONCONFIG_WRITE =83;

    /**
     * Listed after the region codes but numbered 48 and 49, which fills the gap left after
     * SET_TAG_SESSION at 41.
     */
    public final static int GET_PATXON_TIME = 48;
    public final static int SET_PATXON_TIME=49;

    public final static int EIGHTTEENKSIXC_ERASE = 50;
    public final static int TOTSTARTINV=51;
    public final static int TOTSTOPINV=52;
    public final static int OPENFENZHICONTROL=53;
    public final static int RESETFENZHICONTROL = 69;
    public final static int SENDCMDDIRECTLY = 70;
    //读取天线工作状态(智能天线控制)
    public final static int ANTENNAONOFF_READ = 80;
    public final static int ANTENNAONOFF_WRITE =81;
}
