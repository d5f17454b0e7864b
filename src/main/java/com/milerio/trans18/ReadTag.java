/*
 * Public, unchecked data holder that TagCallback.tagCallback receives for each tag read.
 */
package com.milerio.trans18;

public class ReadTag
{
	public String epcId;
	public int antId;
	public int rssi;
}
