/*
 * Opens and closes serial ports, turns numbered command ids into byte frames sent over either a
 * serial port or a TCP socket, and starts and stops a background reader for the replies. A caller
 * typically lists device paths with getSerialList, obtains a port with getSerialPort, and sends
 * commands with the static MethodCalled. Replies are collected by handing an input stream to
 * initReturnBySerialPort, and the reader is later ended with stopReadThread. MethodCalled keeps no
 * state: each command case builds a hex string, strips its spaces, converts it with
 * StringtoHex.toByteArray and writes it byte by byte before a flush. The only instance state it
 * shares is the current reader thread, which each initReturnBySerialPort call replaces.
 */
package com.milerio.own.comm;

import com.milerio.own.ntzzDecode.StringtoHex;
import com.milerio.serialport.SerialPort;
import com.milerio.serialport.SerialPortFinder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 设备控制类，负责串口的创建、打开、关闭以及指令的发送。
 */
public class ModelControl extends GetTagsConsole {
	
	/**
	 * Holds the single reader thread started by initReturnBySerialPort. It is replaced on each
	 * start and set to null by stopReadThread. Interrupting a thread does not wait for it to end,
	 * so an older thread may still be finishing after its reference is dropped.
	 */
	ReadThread mReadThread ;
	/**存epc的list*/
	List<String> tagsList = new ArrayList<String>();
	/**获取串口名字*/
	public List<String> getSerialList(){
		// Returns a new, modifiable ArrayList copied from the finder's path array, so callers may
		// add or remove entries. If anything in the lookup throws, the stack trace is printed and
		// null is returned, so callers must check for null before iterating.
		SerialPortFinder mSerialPortFinder = new SerialPortFinder();
		try {
			String[] mDevices = mSerialPortFinder.getAllDevicesPath();
			return new ArrayList<String>(Arrays.asList(mDevices));
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return null;

	}
	/**得到该串口路径和波特率后获取该串口*/
	public SerialPort getSerialPort(String serialPath,int serialRate){
			try {
				// Any exception from the SerialPort constructor is printed and becomes null rather
				// than propagating. The caller owns the returned port and should release it with
				// closeSerialPort.
				return new SerialPort(new File(serialPath), serialRate, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return null;
	}
	/**打开串口*/
	public int openSerialPort(SerialPort serialPort,String serialPath,int serialRate,int flag){
		try {
			if(serialPort == null){
				// An empty path or a rate of -1 falls back to "/dev" at 115200 baud. A null path
				// throws inside the try and returns -1. The port is only tried: it is closed again,
				// and getSerialPort opens one to keep. A non-null serialPort is left as is, and 0
				// is returned.
				if(serialPath.length() == 0||serialRate == -1){
					new SerialPort(new File("/dev"), 115200, 0).close();}
				else{
					new SerialPort(new File(serialPath), serialRate, 0).close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	/**
	 * 关闭串口
	 * @param serialPort
	 * @param flag
	 * @return 成功返回0，失败返回-1
	 */
	
	public int closeSerialPort(SerialPort serialPort,int flag){
		try {
			// The streams are closed before the port itself. If any close throws, the later steps
			// are skipped and -1 is returned, so the port itself may still be open. A null port
			// counts as already closed and yields 0.
			if(serialPort != null){
			serialPort.getInputStream().close();
			serialPort.getOutputStream().close();
			serialPort.close();}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	/**
	 * 方法统一调用类
	 * @param port 串口
	 * @param socket TCP连接
	 * @param connectType 1为串口，其他为TCP
	 * @param methodId 指令编号
	 * @param datamap 指令参数
	 * @return 指令是否发送成功
	 */
	
	public static boolean MethodCalled(SerialPort port,Socket socket,int connectType,int methodId,Map datamap){
		// Stays false unless the chosen case finishes its writes and flush without an exception.
		// True therefore means the bytes reached the stream, not that the device accepted or
		// answered them.
		boolean result = false;
		//-10不发送任何指令
		if(methodId == -10){
			// Returning before the switch means -10 never touches port, socket or datamap, so it
			// succeeds even when all of them are null.
			return true;
		}
		switch (methodId) {
		// -1 also sends nothing and reports success, but unlike -10 it is handled inside the
		// switch.
		case -1:
			result = true;
			break;
		case 0:
			try {
				OutputStream mOutputStream ;
				// connectType 1 selects the serial port and any other value selects the socket.
				// The unused one may be null, but a null in the chosen one throws a
				// NullPointerException, which the catch turns into false. Every case below repeats
				// this choice.
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				// Fixed frames like this one need no datamap. Spaces are removed before
				// conversion, so only the sequence of hex digits matters, not how it is spaced.
				String command = "73 00 01 00 00 00 20 00 02 00 01 90 01 00";
				command = command.replace(" ","");
				byte[] command1 = StringtoHex.toByteArray(command);
				// Bytes go out one write call at a time. The flush after the loop pushes any
				// buffered output before result is set to true.
				for (int i = 0; i < command1.length; i++) {
					mOutputStream.write(command1[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "73 00 01 00 00 00 20 00 02 00 00 00 00 00";
				command = command.replace(" ","");
				byte[] command1 = StringtoHex.toByteArray(command);
				for (int i = 0; i < command1.length; i++) {
					mOutputStream.write(command1[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				//单次读卡
				String command = "73 00 01 00 00 00 22 00";
				// Each datamap value is cast to String, so a non-String value throws a
				// ClassCastException and the case returns false. match and bank gain a trailing "
				// 00", while pwd is used as given, so pwd must already hold its full
				// space-separated byte list.
				String match = (String)datamap.get("match")+" 00";
				String pwd = (String)datamap.get("pwd");
				String bank = (String)datamap.get("bank")+" 00";
				// head and datalen arrive as decimal text and become hex padded to two digits:
				// "10" becomes "a", then "0a", then "0a 00". A missing or non-numeric value throws
				// a NumberFormatException and yields false. Values above 255 give three or more
				// digits, which are not trimmed.
				String head=Integer.toHexString(Integer.parseInt((String)datamap.get("head")));
				if(head.length()<2){
					head="0"+head;
				}
				head=head+" 00";
				String len=Integer.toHexString(Integer.parseInt((String)datamap.get("datalen")));
				if(len.length()<2){
					len="0"+len;
				}
				len=len+" 00";
				// s is both the text that is counted and the input to getfinaljym, so its fields
				// must be separated by single spaces. A double space would add an empty token to
				// the count.
				String s=match+" "+pwd+" "+bank+" "+head+" "+len;
				// The length field is the payload's token count in hex, padded and followed by "
				// 00". For example, match "01", pwd "00 00 00 00", bank "03", head "2" and datalen
				// "6" give s = "01 00 00 00 00 00 03 00 02 00 06 00". That is 12 tokens, so lenth
				// is "0c 00".
				String lenth = Integer.toHexString(s.split(" ").length);
				if(lenth.length()<2)
				{
					lenth="0"+lenth+" 00";
				}
					 else{
						 lenth=lenth+" 00";
				}
					
				String jynm = StringtoHex.getfinaljym(s);
				// The pieces are joined without separators, for example "22 00" runs straight into
				// "0c 00". This works because all spaces are stripped next, as long as each piece
				// holds whole hex bytes.
				command = command+lenth+jynm+match+pwd+bank+head+len;
				
				System.out.println("准备读卡的命令:"+command);
				command = command.replace(" ","");
				byte[] readepc12 = StringtoHex.toByteArray(command);
				for (int i = 0; i < readepc12.length; i++) {
					mOutputStream.write(readepc12[i]);
				}
				
				mOutputStream.flush();
				result = true ;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "73 00 01 00 00 00 30 00 ";

				// lenint keeps datalen as a number for the size check below, while len holds its
				// two-digit hex form, built as in case 2.
				int lenint=Integer.parseInt((String)datamap.get("datalen"));
				String len=Integer.toHexString(lenint);
				if(len.length()<2){
					len="0"+len;
				}
				String head=Integer.toHexString(Integer.parseInt((String)datamap.get("head")));
				if(head.length()<2){
					head="0"+head;
				}
				String match = (String)datamap.get("match")+" 00";
				String pwd = (String)datamap.get("pwd");
				String bank = (String)datamap.get("bank")+" 00";
				head = head+" 00";
				len = len+" 00";
				// 长度和校验码只有在写入数据有效时才计算
				String lenth = null;
				String jynm = null;
				String writedata = null;
				 
				 String data=(String)datamap.get("writedata");
				 // Only a non-empty writedata whose token count matches the expected size is given
				 // a length field and a getfinaljym value.
				 if(data.length()!=0){
					 
					 int datalen=data.split(" ").length;

					  // writedata must hold exactly twice datalen space-separated tokens, so
					  // datalen "2" needs four tokens, such as "11 22 33 44". A mismatch only
					  // prints a message here and raises no exception.
					  if(datalen!=lenint*2){
						  System.out.println("长度不一致");
					  }
					  else{
						  writedata=(String)datamap.get("writedata");
						  String s=match+" "+pwd+" "+bank+" "+head+" "+len+" "+writedata;
						  // Here the count includes the write data. With single-token match and
						  // bank, a four-token pwd and four data tokens, s has 16 tokens and lenth
						  // becomes "10 00".
						  lenth = Integer.toHexString(s.split(" ").length);
						  if(lenth.length()<2)
						  {
							  lenth="0"+lenth+" 00";
						  }
						  else{
							  lenth=lenth+" 00";
						  }
						  jynm = StringtoHex.getfinaljym(s);
					  }
				     }
					
				command=command+lenth+jynm+match+pwd+bank+head+len+writedata;
				System.out.println("准备写卡的命令:"+command);
				command = command.replace(" ","");
				byte[] writerfid1 = StringtoHex.toByteArray(command);
				for (int i = 0; i < writerfid1.length; i++) {
					mOutputStream.write(writerfid1[i]);
				}
				mOutputStream.flush();
				result = true ;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
			//设置天线功率
		case 4:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String antennapow = "73 00 01 00 00 00 0A 00 04 00 ";
				String anntno = (String)datamap.get("anntno");
				// An empty atnpower sends nothing but still returns true. anntno is inserted
				// exactly as given.
				if(!"".equals((String)datamap.get("atnpower"))){
					// The decimal power is scaled by ten before conversion: "20" gives 200, which
					// is hex "c8".
					int atnintpow = (Integer.parseInt((String)datamap.get("atnpower")))*10;
					String datapower = Integer.toHexString(atnintpow);
					// The branches below pad hex results of one to three digits to four, so "c8"
					// becomes "00c8".
					if(datapower.length() == 1){
						datapower = "000"+datapower;
					}else if(datapower.length() == 2){
						datapower = "00"+datapower;
					}else if(datapower.length() == 3){
						datapower = "0"+datapower;
					}
					// The four digits are swapped into low-byte-first order, so "00c8" becomes "c8
					// 00".
					datapower = datapower.substring(2, 4)+" "+datapower.substring(0,2);
					// anntno and datapower are joined without a space before getfinaljym sees
					// them. The resulting value is placed after the fixed prefix and before the
					// antenna number and power.
					String jynm = StringtoHex.getfinaljym(anntno+datapower);
					antennapow = antennapow+jynm+anntno+datapower;
					antennapow = antennapow.replace(" ",""); 
					byte[] antennapow1 = StringtoHex.toByteArray(antennapow);
					for (int i = 0; i < antennapow1.length; i++) {
						mOutputStream.write(antennapow1[i]);
					}
					mOutputStream.flush();
				}
				result = true ;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
			//天线选择
		case 5:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String  antennapow="73 00 00 00 00 00 0A 00 02 00 ";
				String anntno = (String)datamap.get("anntno");
				// The payload here is anntno alone, so the frame is the prefix, then
				// getfinaljym(anntno), then anntno.
				String jynm = StringtoHex.getfinaljym(anntno);
				antennapow = antennapow+jynm+anntno;
				antennapow = antennapow.replace(" ",""); 
				byte[] antennapow1 = StringtoHex.toByteArray(antennapow);
				for (int i = 0; i < antennapow1.length; i++) {
					mOutputStream.write(antennapow1[i]);
				}
				
				mOutputStream.flush();
				result = true ;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 6:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "09 00 01 00";
				// Unlike the frames built inline elsewhere, these short commands are completed by
				// StringtoHex.getconnm. Its output is then stripped and converted like the rest.
				command = StringtoHex.getconnm(command);
				command = command.replace(" ","");
				byte[] mReadTimer1 = StringtoHex.toByteArray(command);
				for (int i = 0; i < mReadTimer1.length; i++) {
					mOutputStream.write(mReadTimer1[i]);
				}
				mOutputStream.flush();
				
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 7:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "09 00 00 00";
				command = StringtoHex.getconnm(command);
				command = command.replace(" ","");
				byte[] mSetTimer = StringtoHex.toByteArray(command);
				for (int i = 0; i < mSetTimer.length; i++) {
					mOutputStream.write(mSetTimer[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
			//目前的盘存时间
		case 8:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "0a 00 01 00";
				/*
				 * 编码处理
				 * */
				command = StringtoHex.getconnm(command);
				command = command.replace(" ","");
				byte[] mReadInventoryTimer = StringtoHex.toByteArray(command);
				for (int i = 0; i < mReadInventoryTimer.length; i++) {
					mOutputStream.write(mReadInventoryTimer[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 9:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "0a 00 00 00";
				command = StringtoHex.getconnm(command);
				command = command.replace(" ","");
				byte[] mSetInventoryTimer = StringtoHex.toByteArray(command);
				for (int i = 0; i < mSetInventoryTimer.length; i++) {
					mOutputStream.write(mSetInventoryTimer[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 10:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "73 00 00 00 00 00 05 00 00 00 FF FF";
				command = command.replace(" ","");
				byte[] mHighLevel = StringtoHex.toByteArray(command);
				for (int i = 0; i < mHighLevel.length; i++) {
					mOutputStream.write(mHighLevel[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 11:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "73 00 01 00 00 00 21 00 ";
				// The four fields are concatenated directly, so each must carry its own spacing.
				// The length computed below counts hex digits rather than tokens.
				String s = (String)datamap.get("MATCHTYPE")+(String)datamap.get("MATCHOFFSET")
						+(String)datamap.get("EPCLENGTH")+(String)datamap.get("EPC_REG");
				String jynm = StringtoHex.getfinaljym(s);
				// The length is the number of hex digits after spaces are removed, divided by two.
				// For example, 16 digits give 8, then "08", then "08 00". An odd digit count is
				// rounded down by the integer division.
				String data_length = Integer.toHexString(s.replace(" ","").length()/2);
				if(data_length.length() == 1){
					data_length = "0"+data_length;
				}
				data_length  = data_length+" 00";
				command = command+data_length+jynm+s;
				command = command.replace(" ","");
				byte[] message1 = StringtoHex.toByteArray(command);
				for (int i = 0; i < message1.length; i++) {
					mOutputStream.write(message1[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 12:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "73 00 01 00 00 00 03 00 00 00 FF FF";
				command = command.replace(" ","");
				byte[] message1 = StringtoHex.toByteArray(command);
				for (int i = 0; i < message1.length; i++) {
					mOutputStream.write(message1[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 13:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "73 00 01 00 00 00 04 00 00 00 FF FF";
				command = command.replace(" ","");
				byte[] message1 = StringtoHex.toByteArray(command);
				for (int i = 0; i < message1.length; i++) {
					mOutputStream.write(message1[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 14:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "73 00 00 00 00 00 06 00 00 00 FF FF";
				command = command.replace(" ","");
				byte[] message1 = StringtoHex.toByteArray(command);
				for (int i = 0; i < message1.length; i++) {
					mOutputStream.write(message1[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 15:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "73 00 00 00 00 00 07 00 00 00 FF FF";
				command = command.replace(" ","");
				byte[] message1 = StringtoHex.toByteArray(command);
				for (int i = 0; i < message1.length; i++) {
					mOutputStream.write(message1[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 16:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String serialno = (String)datamap.get("serialno");
				String command = "";
				command = command.replace(" ","");
				byte[] message1 = StringtoHex.toByteArray(command);
				for (int i = 0; i < message1.length; i++) {
					mOutputStream.write(message1[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 17:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "73 00 00 00 00 00 09 00 00 00 FF FF";
				command = command.replace(" ","");
				byte[] message1 = StringtoHex.toByteArray(command);
				for (int i = 0; i < message1.length; i++) {
					mOutputStream.write(message1[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}

			break;
		// Ids 18 and 19 share one body and send identical frames.
		case 18:
		case 19:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "73 00 00 00 00 00 0C 00 02 00 ";
				String anntno = (String)datamap.get("anntno");
				command = command+StringtoHex.getfinaljym(anntno)+anntno;
				command = command.replace(" ","");
				byte[] message1 = StringtoHex.toByteArray(command);
				for (int i = 0; i < message1.length; i++) {
					mOutputStream.write(message1[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
			
		case 20:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String  msg1 = "73 00 01 00 00 00 0C 00 04 00";
				String anntno = (String)datamap.get("anntno");
				/*
				 * 十进制
				 * */
				String hoppingpoint = Integer.toHexString(Integer.parseInt((String)datamap.get("anntinvtime"),10));
				if(hoppingpoint.length() == 3){
					hoppingpoint = "0"+hoppingpoint;
				}else if(hoppingpoint.length() == 2){
					hoppingpoint = "00"+hoppingpoint;
				}else if(hoppingpoint.length() == 1){
					hoppingpoint = "000"+hoppingpoint;
				}
				/*
				 * 高低字节顺序颠倒
				 * */
				hoppingpoint = hoppingpoint.substring(2, 4)+" "+hoppingpoint.substring(0,2);
				/*
				 * 获取校验码
				 * */
				String s=anntno+hoppingpoint;
				// The frame order is the prefix, the getfinaljym value of antenna plus time, then
				// the antenna and the time. msg1 has no trailing space before the additions, which
				// does not matter once spaces are stripped.
				msg1 = msg1+StringtoHex.getfinaljym(s)+anntno+hoppingpoint;
				msg1 = msg1.replace(" ","");
				byte[] message1 = StringtoHex.toByteArray(msg1);
				for (int i = 0; i < message1.length; i++) {
					mOutputStream.write(message1[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 21:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "73 00 00 00 00 00 0D 00 00 00 FF FF";
				command = command.replace(" ","");
				byte[] message1 = StringtoHex.toByteArray(command);
				for (int i = 0; i < message1.length; i++) {
					mOutputStream.write(message1[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
			//设置跳频表
		case 22:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String  a = "";
				String cmd = (String)datamap.get("invmodtype");
				// invmodtype must parse as an int, otherwise a NumberFormatException makes the
				// case return false. Only 0 and 1 select a frame.
				int ss = Integer.parseInt(cmd);
				switch ( ss ){
				case 0:
					//手动选择
					a = "73 00 01 00 00 00 0D 00 02 00 00 00 00 00";
					break ;
				case 1:
					//自动选择
					a = "73 00 01 00 00 00 0D 00 02 00 01 90 01 00";
					break ;
				}
				a = a.replace(" ","");
				byte[] message1 = StringtoHex.toByteArray(a);
				for (int i = 0; i < message1.length; i++) {
					mOutputStream.write(message1[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 23:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "73 00 01 00 00 00 11 00 02 00 ";
				// The mode value gets a trailing " 00" byte, and the same string serves as both
				// the getfinaljym input and the payload.
				String mod = (String)datamap.get("lowpowermod")+" 00 ";
				command = command+StringtoHex.getfinaljym(mod)+mod;
				command = command.replace(" ","");
				byte[] msg = StringtoHex.toByteArray(command);
				for (int i = 0; i < msg.length; i++) {
					mOutputStream.write(msg[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 24:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "73 00 00 00 00 00 12 00 00 00 FF FF";
				command = command.replace(" ","");
				byte[] msg = StringtoHex.toByteArray(command);
				for (int i = 0; i < msg.length; i++) {
					mOutputStream.write(msg[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 25:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "73 00 01 00 00 00 12 00 02 00 ";
				// sleepConfigTime is converted by StringtoHex.strtohexbytime, and its result is
				// both the getfinaljym input and the payload.
				String s = StringtoHex.strtohexbytime((String)datamap.get("sleepConfigTime"));
				command = command+StringtoHex.getfinaljym(s)+s;
				command = command.replace(" ","");
				byte[] sleep = StringtoHex.toByteArray(command);
				for (int i = 0; i < sleep.length; i++) {
					mOutputStream.write(sleep[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 32:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "73 00 00 00 00 00 14 00 00 00 FF FF";
				command = command.replace(" ","");
				byte[] msg = StringtoHex.toByteArray(command);
				for (int i = 0; i < msg.length; i++) {
					mOutputStream.write(msg[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;

		case 33:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = (String)datamap.get("tagRssifilter");
				String s = "";
				// tagRssifilter picks one of two fixed frames. A missing value makes equals throw
				// a NullPointerException, and the case returns false.
				if(command.equals("0")){
					s = "73 00 01 00 00 00 14 00 02 00 00 00 00 00";
				}else if(command.equals("1")){
					s = "73 00 01 00 00 00 14 00 02 00 01 90 01 00";
				}
				s = s.replace(" ","");
				byte[] tagrssi = StringtoHex.toByteArray(s);
				for (int i = 0; i < tagrssi.length; i++) {
					mOutputStream.write(tagrssi[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 34:
			try {
				OutputStream mOutputStream;
				if (connectType == 1) {
					mOutputStream = port.getOutputStream();
				} else {
					mOutputStream = socket.getOutputStream();
				}
				String command = "73 00 00 00 00 00 18 00 00 00 FF FF";
				command = command.replace(" ", "");
				byte[] msg = StringtoHex.toByteArray(command);
				for (int i = 0; i < msg.length; i++) {
					mOutputStream.write(msg[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
			/*
			 * 设置算法
			 * */
		case 35:
			try {
				OutputStream mOutputStream;
				if (connectType == 1) {
					mOutputStream = port.getOutputStream();
				} else {
					mOutputStream = socket.getOutputStream();
				}
				String command;
				String s = "";
				command ="73 00 01 00 00 00 18 00 08 00";
				
				// Each Q parameter is decimal text turned into hex with one leading zero, so "4"
				// becomes "04 00 ". qmax is built without a trailing space, which the later strip
				// makes irrelevant.
				String qmod = "0"+Integer.toHexString(Integer.parseInt((String)datamap.get("qmod")))+" 00 ";
				String qvalue = "0"+Integer.toHexString(Integer.parseInt((String)datamap.get("qvalue")))+" 00 ";
				String qmin = "0"+Integer.toHexString(Integer.parseInt((String)datamap.get("qmin")))+" 00 ";
				String qmax = "0"+Integer.toHexString(Integer.parseInt((String)datamap.get("qmax")))+" 00";
				 
				// 参数顺序：qmod、qvalue、qmax、qmin
				s = qmod+qvalue+qmax+qmin;
				command = command+StringtoHex.getfinaljym(s)+s;
				command = command.replace(" ", "");
				byte[] msg = StringtoHex.toByteArray(command);
				for (int i = 0; i < msg.length; i++) {
					mOutputStream.write(msg[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 36:
			try {
				OutputStream mOutputStream;
				if (connectType == 1) {
					mOutputStream = port.getOutputStream();
				} else {
					mOutputStream = socket.getOutputStream();
				}
				String command = "73 00 00 00 00 00 50 00 00 00 FF FF";
				command = command.replace(" ", "");
				byte[] msg = StringtoHex.toByteArray(command);
				for (int i = 0; i < msg.length; i++) {
					mOutputStream.write(msg[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 37:
			try {
				OutputStream mOutputStream;
				if (connectType == 1) {
					mOutputStream = port.getOutputStream();
				} else {
					mOutputStream = socket.getOutputStream();
				}
				String command = "";
				String data = (String) datamap.get("tagstatus");
				// Putting the constant first in equals means a missing tagstatus does not throw at
				// this point. Each recognised value maps to a complete fixed frame.
				if ("0".equals(data)) {
					command = "73 00 01 00 00 00 50 00 01 00 00 00 00";
				} else if ("1".equals(data)) {
					command = "73 00 01 00 00 00 50 00 01 00 C1 C0 01";
				}
				command = command.replace(" ", "");
				byte[] msg = StringtoHex.toByteArray(command);
				for (int i = 0; i < msg.length; i++) {
					mOutputStream.write(msg[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 38:
			try {
				OutputStream mOutputStream;
				if (connectType == 1) {
					mOutputStream = port.getOutputStream();
				} else {
					mOutputStream = socket.getOutputStream();
				}
				String command = "73 00 00 00 00 00 51 00 00 00 FF FF";
				command = command.replace(" ", "");
				byte[] msg = StringtoHex.toByteArray(command);
				for (int i = 0; i < msg.length; i++) {
					mOutputStream.write(msg[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 39:
			try {
				OutputStream mOutputStream;
				if (connectType == 1) {
					mOutputStream = port.getOutputStream();
				} else {
					mOutputStream = socket.getOutputStream();
				}
				String command = "";
				String data = (String) datamap.get("tagstatuschange");
				if ("0".equals(data)) {
					command = "73 00 01 00 00 00 51 00 01 00 00 00 00";
				} else if ("1".equals(data)) {
					command = "73 00 01 00 00 00 51 00 01 00 C1 C0 01";
				}
				command = command.replace(" ", "");
				byte[] msg = StringtoHex.toByteArray(command);
				for (int i = 0; i < msg.length; i++) {
					mOutputStream.write(msg[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 40:
			try {
				OutputStream mOutputStream;
				if (connectType == 1) {
					mOutputStream = port.getOutputStream();
				} else {
					mOutputStream = socket.getOutputStream();
				}
				String command = "73 00 00 00 00 00 52 00 00 00 FF FF";
				System.out.println(command);
				command = command.replace(" ", "");
				byte[] msg = StringtoHex.toByteArray(command);
				for (int i = 0; i < msg.length; i++) {
					mOutputStream.write(msg[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 41:
			try {
				OutputStream mOutputStream;
				if (connectType == 1) {
					mOutputStream = port.getOutputStream();
				} else {
					mOutputStream = socket.getOutputStream();
				}
				String command = "";
				String data = (String) datamap.get("tagsession");
				if ("0".equals(data)) {
					command = "73 00 01 00 00 00 52 00 01 00 00 00 00";
				} else if ("1".equals(data)) {
					command = "73 00 01 00 00 00 52 00 01 00 C1 C0 01";
				} else if ("2".equals(data)) {
					command = "73 00 01 00 00 00 52 00 01 00 81 C1 02";
				} else if ("3".equals(data)) {
					// tagsession values 0 to 3 each map to a complete fixed frame, so no
					// getfinaljym call is needed in this case.
					command = "73 00 01 00 00 00 52 00 01 00 40 01 03";
				}
				command = command.replace(" ", "");
				byte[] msg = StringtoHex.toByteArray(command);
				for (int i = 0; i < msg.length; i++) {
					mOutputStream.write(msg[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
			//读取发送功率等级
		case 48:
			try {
				OutputStream mOutputStream;
				if (connectType == 1) {
					mOutputStream = port.getOutputStream();
				} else {
					mOutputStream = socket.getOutputStream();
				}
				String command = "73 00 00 00 00 00 56 00 00 00 FF FF";
				command = command.replace(" ", "");
				byte[] msg = StringtoHex.toByteArray(command);
				for (int i = 0; i < msg.length; i++) {
					mOutputStream.write(msg[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
			//设置发送功率等级
		case 49:
			try {
				OutputStream mOutputStream;
				if (connectType == 1) {
					mOutputStream = port.getOutputStream();
				} else {
					mOutputStream = socket.getOutputStream();
				}
				String command = "73 00 01 00 00 00 56 00 02 00 ";
				String patxstr = (String) datamap.get("patxontime");
				System.out.println(patxstr);
				// patxontime goes through strtohexbytime as in case 25. The printed lines show the
				// raw value and the frame before its spaces are removed.
				String s = StringtoHex.strtohexbytime(patxstr);
				command = command + StringtoHex.getfinaljym(s) + s;
				System.out.println(command);
				command = command.replace(" ", "");
				byte[] msg = StringtoHex.toByteArray(command);
				for (int i = 0; i < msg.length; i++) {
					mOutputStream.write(msg[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
			
			//设置匹配算法
		case 50:
			try {
				OutputStream mOutputStream;
				if (connectType == 1) {
					mOutputStream = port.getOutputStream();
				} else {
					mOutputStream = socket.getOutputStream();
				}
				String command = "73 00 01 00 00 00 57 00 ";
				// The payload joins matchlen, password, bank, epcaddr and cnt, with each
				// single-byte field followed by " 00". epcaddr and cnt are decimal text turned
				// into hex with one leading zero.
				String matchstr = (String) datamap.get("matchlen") + " 00 "
						+ (String) datamap.get("password") + " "
						+ (String) datamap.get("bank") + " 00"+ " 0"
						+ Integer.toHexString(Integer.parseInt((String) datamap
								.get("epcaddr"))) + " 00" + " 0"
						+ Integer.toHexString(Integer.parseInt((String) datamap
								.get("cnt"))) + " 00";
				// The length is the payload's token count. matchlen "01", a four-token password,
				// bank "01", epcaddr "2" and cnt "6" give 2+4+2+2+2 = 12 tokens, so the field is
				// "0c 00".
				String matchlen = Integer.toHexString(matchstr.split(" ").length);
				if (matchlen.length() < 2) {
					matchlen = "0" + matchlen + " 00";
				} else {
					matchlen = matchlen + " 00";
				}
				
				command = command + matchlen + StringtoHex.getfinaljym(matchstr) + matchstr;
				System.out.println(command);
				command = command.replace(" ", "");
				byte[] msg = StringtoHex.toByteArray(command);
				for (int i = 0; i < msg.length; i++) {
					mOutputStream.write(msg[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
			
			//设置profile的值
		case 51:
			try {
				OutputStream mOutputStream;
				if (connectType == 1) {
					mOutputStream = port.getOutputStream();
				} else {
					mOutputStream = socket.getOutputStream();
				}
				String command = "73 00 01 00 00 00 20 00 02 00 ";
				// ctid and cmatch are joined by one space to form the payload that follows the
				// fixed prefix and its getfinaljym value.
				String s = (String) datamap.get("ctid")+" "+(String) datamap.get("cmatch");
				command = command+StringtoHex.getfinaljym(s)+s;
				System.out.println(command);
				command = command.replace(" ", "");
				byte[] msg = StringtoHex.toByteArray(command);
				for (int i = 0; i < msg.length; i++) {
					mOutputStream.write(msg[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
			
		case 52:
			try {
				OutputStream mOutputStream;
				if (connectType == 1) {
					mOutputStream = port.getOutputStream();
				} else {
					mOutputStream = socket.getOutputStream();
				}
				String command = "73 00 01 00 00 00 20 00 01 00 00 00 00";
				System.out.println(command);
				command = command.replace(" ", "");
				byte[] msg = StringtoHex.toByteArray(command);
				for (int i = 0; i < msg.length; i++) {
					mOutputStream.write(msg[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		//恢复出厂值
		case 53:
			try {
				OutputStream mOutputStream;
				String command = "";
				if (connectType == 1) {
					mOutputStream = port.getOutputStream();
				} else {
					mOutputStream = socket.getOutputStream();
				}
				// This frame and the similar ones in the cases that follow are fixed strings with
				// no getfinaljym step. Only their spaces are removed before sending.
				command = "eb 02 7d 9c 1b";
				System.out.println(command);
				byte[] msg = StringtoHex.toByteArray(command.replace(" ",""));
				for(int i = 0;i < msg.length;i++){
					mOutputStream.write(msg[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}		
			break;
		//读取开关控制状态
		case 54:
			try {
				OutputStream mOutputStream;
				if (connectType == 1) {
					mOutputStream = port.getOutputStream();
				} else {
					mOutputStream = socket.getOutputStream();
				}
				String command = "eb 02 7d 0c 8b";
				System.out.println(command);
				byte[] msg = StringtoHex.toByteArray(command.replace(" ",""));
				for(int i = 0;i < msg.length;i++){
					mOutputStream.write(msg[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		//拉高蜂鸣电平
		case 55:
			try {
			OutputStream mOutputStream ;
			if(connectType == 1){
			mOutputStream = port.getOutputStream();}else{
			mOutputStream = socket.getOutputStream();	
			}
			String command = "eb 03 7c 8b 0a 00";
			System.out.println(command);
			byte[] msg = StringtoHex.toByteArray(command.replace(" ",""));
			for(int i = 0;i < msg.length;i++){
				mOutputStream.write(msg[i]);
			}
			mOutputStream.flush();
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
			break;
		//拉低蜂鸣电平
		case 56:
			try {
			OutputStream mOutputStream ;
			if(connectType == 1){
			mOutputStream = port.getOutputStream();}else{
			mOutputStream = socket.getOutputStream();	
			}
			String command = "eb 03 7c ab 0a 20";
			System.out.println(command);
			byte[] msg = StringtoHex.toByteArray(command.replace(" ",""));
			for(int i = 0;i < msg.length;i++){
				mOutputStream.write(msg[i]);
			}
			mOutputStream.flush();
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		break;
		//拉高指示灯电平
		case 57:
			try {
			OutputStream mOutputStream ;
			if(connectType == 1){
			mOutputStream = port.getOutputStream();}else{
			mOutputStream = socket.getOutputStream();	
			}
			String command = "eb 03 7c cb 0a 40";
			System.out.println(command);
			byte[] msg = StringtoHex.toByteArray(command.replace(" ",""));
			for(int i = 0;i < msg.length;i++){
				mOutputStream.write(msg[i]);
			}
			mOutputStream.flush();
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
			break;
		//拉低指示灯电平
		case 64:
			try {
			OutputStream mOutputStream ;
			if(connectType == 1){
			mOutputStream = port.getOutputStream();}else{
			mOutputStream = socket.getOutputStream();	
			}
			String command = "eb 03 7c eb 0a 60";
			System.out.println(command);
			byte[] msg = StringtoHex.toByteArray(command.replace(" ",""));
			for(int i = 0;i < msg.length;i++){
				mOutputStream.write(msg[i]);
			}
			mOutputStream.flush();
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		break;
		//拉高继电器电平
		case 65:
			try {
			OutputStream mOutputStream ;
			if(connectType == 1){
			mOutputStream = port.getOutputStream();}else{
			mOutputStream = socket.getOutputStream();	
			}
			String command = "eb 03 7c 0b 0a 80";
			System.out.println(command);
			byte[] msg = StringtoHex.toByteArray(command.replace(" ",""));
			for(int i = 0;i < msg.length;i++){
				mOutputStream.write(msg[i]);
			}
			mOutputStream.flush();
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		break;
		//拉低继电器电平
		case 66:
			try {
			OutputStream mOutputStream ;
			if(connectType == 1){
			mOutputStream = port.getOutputStream();}else{
			mOutputStream = socket.getOutputStream();	
			}
			String command = "eb 03 7c 2b 0a a0";
			System.out.println(command);
			byte[] msg = StringtoHex.toByteArray(command.replace(" ",""));
			for(int i = 0;i < msg.length;i++){
				mOutputStream.write(msg[i]);
			}
			mOutputStream.flush();
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		break;
		//拉高IO2电平
		case 67:
			try {
			OutputStream mOutputStream ;
			if(connectType == 1){
			mOutputStream = port.getOutputStream();}else{
			mOutputStream = socket.getOutputStream();	
			}
			String command = "eb 03 7c 4b 0a c0";
			System.out.println(command);
			byte[] msg = StringtoHex.toByteArray(command.replace(" ",""));
			for(int i = 0;i < msg.length;i++){
				mOutputStream.write(msg[i]);
			}
			mOutputStream.flush();
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		break;
		//拉低IO2电平
		case 68:
			try {
			OutputStream mOutputStream ;
			if(connectType == 1){
			mOutputStream = port.getOutputStream();}else{
			mOutputStream = socket.getOutputStream();	
			}
			String command = "eb 03 7c 6b 0a e0";
			System.out.println(command);
			byte[] msg = StringtoHex.toByteArray(command.replace(" ",""));
			for(int i = 0;i < msg.length;i++){
				mOutputStream.write(msg[i]);
			}
			mOutputStream.flush();
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		break;
		//设置开关备份值
		case 69:
			try {
			// The eight fixed frames are sent in array order, each one flushed and followed by a
			// 10 ms pause. Any exception, including an interrupt during the sleep, stops the loop
			// and returns false, with the earlier frames already sent.
			String[] command = {"eb 03 7c 9e 1d 00","eb 03 7c 9d 1d 01","eb 03 7c a0 1d 02",
					"eb 03 7c 9f 1d 03","eb 03 7c 9a 1d 04",
					"eb 03 7c 99 1d 05","eb 03 7c 9c 1d 06",
					"eb 03 7c 9b 1d 07"};
			for(int i = 0;i < command.length;i++){
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command1 = command[i];
				System.out.println(command1);
				byte[] msg = StringtoHex.toByteArray(command1.replace(" ",""));
				for(int j = 0;j < msg.length;j++){
					mOutputStream.write(msg[j]);
				}
				 mOutputStream.flush();
				 Thread.sleep(10);
			}
			result = true;
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		break;
			
		case 70:
			try {
				byte[] cmdsetPower;
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				// cmddata is sent as raw hex text: any value type is accepted through toString,
				// upper-cased and stripped of spaces, and no prefix or getfinaljym value is added.
				// The caller therefore supplies the whole frame, and a missing key throws a
				// NullPointerException that yields false.
				cmdsetPower = StringtoHex.toByteArray((datamap.get("cmddata").toString().toUpperCase()).replace(" ",""));
				for (int i = 0; i < cmdsetPower.length; i++) {
					mOutputStream.write(cmdsetPower[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}

			break;
		case 71:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "73 00 00 00 00 00 63 00 00 00 FF FF";
				command = command.replace(" ","");
				byte[] readn = StringtoHex.toByteArray(command);
				for (int i = 0; i < readn.length; i++) {
					mOutputStream.write(readn[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 72:
			try{
				OutputStream mOutputStream;
				String command = "";
				String tagmode = (String)datamap.get("tagmode");
				// The frame is built from unspaced pieces with tagmode as the payload.
				// backUpAndNospace is used only for the printed copy, while the bytes sent come
				// from command with its spaces removed.
				command = "7300"+"0100"+"0000"+"6300"+"0100"+StringtoHex.getfinaljym(tagmode)+tagmode;
				System.out.println(backUpAndNospace(command));
				if (connectType == 1) {
					mOutputStream = port.getOutputStream();
				} else {
					mOutputStream = socket.getOutputStream();
				}
				byte[] msg = StringtoHex.toByteArray(command.replace(" ",""));
				for (int i = 0; i < msg.length; i++) {
					mOutputStream.write(msg[i]);
				}
				mOutputStream.flush();
				result = true;
			}catch(Exception e){
				result = false;
				e.printStackTrace();
			}
			break;
		case 73:
			try {
				OutputStream mOutputStream;
				if (connectType == 1) {
					mOutputStream = port.getOutputStream();
				} else {
					mOutputStream = socket.getOutputStream();
				}
				String command = " 73 00 01 00 00 00 23 00 07 00 ";
				// The payload starts with " 00 " and then password, bank and locktype joined
				// directly, so each must already be complete hex bytes. Leading and doubled spaces
				// vanish when the spaces are stripped.
				String s = " 00 " + (String)datamap.get("password")
						+ (String)datamap.get("bank") + (String)datamap.get("locktype");
				command = command + StringtoHex.getfinaljym(s) + s;
				System.out.println(command);
				command = command.replace(" ", "");
				byte[] msg = StringtoHex.toByteArray(command);
				for (int i = 0; i < msg.length; i++) {
					mOutputStream.write(msg[i]);

				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 80:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = "73 00 00 00 00 00 0b 00 02 00";
				// antport with a trailing " 00" forms the whole payload, so it is both the
				// getfinaljym input and the data sent after it.
				String s = (String)datamap.get("antport")+" 00";
				command = command+StringtoHex.getfinaljym(s)+s;
				System.out.println(command);
				command = command.replace(" ","");
				byte[] message1 = StringtoHex.toByteArray(command);
				for (int i = 0; i < message1.length; i++) {
					mOutputStream.write(message1[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 81:
			try {
				OutputStream mOutputStream ;
				if(connectType == 1){
				mOutputStream = port.getOutputStream();}else{
				mOutputStream = socket.getOutputStream();	
				}
				String command = " 73 00 01 00 00 00 0b 00 04 00 ";
				String antport = (String)datamap.get("antport")+" 00";
				String antonoff = (String)datamap.get("antonoff")+" 00";
				// antport and antonoff, each extended with " 00", are concatenated both for
				// getfinaljym and for the payload that follows it.
				command = command+StringtoHex.getfinaljym(antport+antonoff)+antport+antonoff;
				System.out.println(command);
				command = command.replace(" ","");
				byte[] message1 = StringtoHex.toByteArray(command);
				for (int i = 0; i < message1.length; i++) {
					mOutputStream.write(message1[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		case 82:
			try {
				OutputStream mOutputStream = connectType == 1 ? port.getOutputStream() : socket.getOutputStream();
				System.out.println("73 00 00 00 00 00 1B 00 00 00 FF FF");
				String command = "73 00 00 00 00 00 1B 00 00 00 FF FF";
				command = command.replace(" ","");
				byte[] message1 = StringtoHex.toByteArray(command);
				for (int i = 0; i < message1.length; i++) {
					mOutputStream.write(message1[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}

			break;
		case 83:
			try {
				OutputStream mOutputStream = connectType == 1 ? port.getOutputStream() : socket.getOutputStream();
				String command = "73 00 01 00 00 00 1B 00 02 00";
				String region = (String)datamap.get("region");
				// region is used exactly as given, both as the getfinaljym input and as the
				// payload.
				command = command+StringtoHex.getfinaljym(region)+region;
				System.out.println(command);
				command = command.replace(" ","");
				byte[] message1 = StringtoHex.toByteArray(command);
				for (int i = 0; i < message1.length; i++) {
					mOutputStream.write(message1[i]);
				}
				mOutputStream.flush();
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			break;
		default:
			// Ids without a case, such as 26 to 31, 42 to 47, 58 to 63 or 74 to 79, send nothing
			// and return false.
			result = false;
			break;
		}
		return result;
	}
	/**
	 * 删除字符串中所有空格，并将字母变成大写
	 */
	private static String backUpAndNospace(String command){
		// replaceAll treats its first argument as a regular expression, but a single space matches
		// only itself, so the result equals a plain replace. toUpperCase uses the default locale.
		command=command.replaceAll(" ","");
		command = command.toUpperCase();
		return command;
	}
	/**
	 * 启动读取线程接收返回数据
	 * @param is
	 * @param methodId
	 * @return 成功返回0，失败返回-1
	 */
	
	public int initReturnBySerialPort(InputStream is,int methodId){
			try {
				// An earlier reader is interrupted but not joined, so it may run briefly alongside
				// the new one.
				if(mReadThread!=null)
				{
					mReadThread.interrupt();
				}
				// The stream and methodId are handed to the new thread, which starts at once. The
				// method returns 0 without waiting for data, and -1 only if creating or starting
				// the thread throws.
				mReadThread = new ReadThread(is,methodId);
				mReadThread.start();
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		return 0 ;
	}
	/**
	 * 停止接受数据
	 */
	
	public void stopReadThread(){
		// A reader must have been started first, because mReadThread is dereferenced without a
		// null check and a second call in a row throws a NullPointerException. The working flag is
		// cleared before the interrupt, and the reference is dropped so that a later
		// initReturnBySerialPort starts fresh.
		mReadThread.mWorking = false;
		mReadThread.interrupt() ;
		mReadThread = null;
	}
	
}
