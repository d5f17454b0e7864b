/*
 * Mutable settings shared by reference with UHFLib: ComAddr addresses each reader command, while
 * TidPtr and TidLen feed inventory.
 */
package com.milerio.trans18;

// 读写器参数类
public class ReaderParameter
{
    public byte ComAddr;
    public int ScanTime;// Time
    public int TidLen;// Len
    public int TidPtr;
}
