/*
 * Static serial settings of 9600 baud, 8 data bits and 1 stop bit, which are not final and can
 * change at runtime.
 */
package com.selrelix.appsewing.Entity;

public class serialPort485 {
    public static short mBaudRate = 9600;
    public static short mDataBit = 8;
    public static short mStopBit = 1;
}
