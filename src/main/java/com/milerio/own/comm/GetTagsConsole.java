/*
 * Reads bytes from an InputStream on a background thread and passes what it finds to
 * MacCmd.callBack. On ports 1 and 2 each chunk read is sent on at once as hex. On any other port
 * bytes pile up one at a time in the static MacCmd.buffer1 until they form a valid frame: a
 * 12-byte header with head 0x7300, a payload length of at most 500, and a checksum that matches
 * the payload. The frame is then dispatched by its command code. Header fields land in the static
 * MacCmd.ptkfram, and getBackFinalstr keeps a copy of each payload it formats in a 1024-slot ring.
 */
package com.milerio.own.comm;

import com.milerio.own.ntzzDecode.MacCmd;
import com.milerio.own.ntzzDecode.StringtoHex;

import java.io.InputStream;

//EPC标签返回数据处理
public class GetTagsConsole {

    /**
     * Number of bytes held in MacCmd.buffer1 for the frame being built. It drops by one on each
     * resync slide and goes back to 0 once a frame is dispatched.
     */
    int addr = 0;
    short Head;
    /**
     * Ring of 1024 payload copies, filled by getBackFinalstr and case 10. Each 512-byte row fits
     * the 500-byte payload cap.
     */
    byte[][] buffer2 = new byte[1024][512];
    /**
     * Next ring slot to write in buffer2; it wraps to 0 at 1024.
     */
    int tagaddr = 0;
    private InputStream mInputStream;
    /**
     * Set by ReadThread. 1 and 2 select raw hex forwarding, and any other value selects frame
     * decoding.
     */
    private int portno;
    byte[] buffer = new byte[1];
    int size;
    /**
     * Payload scratch area, rewritten for every candidate frame that reaches the checksum step.
     */
    byte[] tagtemp = new byte[1024];

    /**
     * Port 0 goes to execute with the text and the command code as a decimal string. Ports 1 and 2
     * go to execute2 and execute3 with the text only, so the code is not passed on there. Other
     * ports and null text produce no call. Callback exceptions are printed so the read loop
     * survives them.
     */
    private void sendToCallback(int portno, String temp, int mesg) {
        if (temp != null) {
            try {
                switch (portno) {
                    case 0:
                        MacCmd.callBack.execute(new String[]{temp, String.valueOf(mesg)});
                        break;
                    case 1:
                        MacCmd.callBack.execute2(new String[]{temp});
                        break;
                    case 2:
                        MacCmd.callBack.execute3(new String[]{temp});
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The constructor writes the outer mInputStream and portno, so a second ReadThread on the same
     * GetTagsConsole redirects the first. mWorking is read only once at start; stop the loop by
     * interrupting the thread. The loop also ends when its stream does.
     */
    public class ReadThread extends Thread {
        public boolean mWorking;

        public ReadThread(InputStream in, int p) {
            mInputStream = in;
            portno = p;
            mWorking = true;
        }

        @Override
        public void run() {
            super.run();
            if (!mWorking) {
                return;
            }
            // Exceptions from read are caught below and the loop tries again, so only
            // interruption, a null stream or end of stream ends the thread.
            while (!isInterrupted()) {
                if (mInputStream == null) {
                    return;
                }

                // 端口2和端口1：原始数据直接转为十六进制回调
                if (portno == 2) {

                    try {
                        byte[] oldbuffer = new byte[64];
                        int count = 0;
                        if (mInputStream == null)
                            return;
                        // A negative count is end of stream and ends the thread. Only the first
                        // count bytes are converted, and the -1 code never reaches these ports'
                        // callbacks.
                        count = mInputStream.read(oldbuffer);
                        if (count < 0)
                            return;
                        if (count > 0) {
                            String decodestring = StringtoHex.byte2hexno(oldbuffer, count);
                            if (decodestring != null)
                                sendToCallback(portno, decodestring,-1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    continue;
                }

                // Same raw forwarding as port 2, except the text goes to execute2.
                if (portno == 1) {

                    try {

                        byte[] oldbuffer = new byte[64];
                        int count = 0;
                        if (mInputStream == null)
                            return;
                        count = mInputStream.read(oldbuffer);
                        if (count < 0)
                            return;
                        if (count > 0) {
                            String decodestring = StringtoHex.byte2hexno(oldbuffer, count);
                            if (decodestring != null)
                                sendToCallback(portno, decodestring,-1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    continue;
                }


                try {

                    // Reading a single byte lets every check below run after each byte, so addr
                    // stops exactly at Datalength+12 and no byte of the next frame is swallowed.
                    size = mInputStream.read(buffer, 0, 1);
                    if (size < 0)
                        return;
                    /**
                     * 字节接收完毕， 进行解码操作
                     */

                    if (size != 0) {
                        MacCmd.buffer1[addr] = buffer[0];
                        addr++;
                        // Nothing can be decoded until all 12 header bytes are present.
                        if (addr < 12)
                            continue;
                        // HEAD is big-endian: bytes 0x73, 0x00 give 0x7300. The masks stop the
                        // sign of the low byte from spreading into the high bits.
                        MacCmd.ptkfram.HEAD = (short) (((((short) MacCmd.buffer1[0]) << 8) & (short) 0xff00) | (((short) MacCmd.buffer1[1]) & (short) 0xff));

                        // The remaining header fields are little-endian: bytes 2 and 3 of 0x28,
                        // 0x00 give 40.
                        MacCmd.ptkfram.PTK_TYPE = (short) (((((short) MacCmd.buffer1[3]) << 8) & (short) 0xff00) | (((short) MacCmd.buffer1[2]) & (short) 0xff));

                        MacCmd.ptkfram.ADDR = (short) (((((short) MacCmd.buffer1[5]) << 8) & (short) 0xff00) | (((short) MacCmd.buffer1[4]) & (short) 0xff));

                        MacCmd.ptkfram.MACCMD = (short) (((((short) MacCmd.buffer1[7]) << 8) & (short) 0xff00) | (((short) MacCmd.buffer1[6]) & (short) 0xff));

                        MacCmd.ptkfram.Datalength = (short) (((((short) MacCmd.buffer1[9]) << 8) & (short) 0xff00) | (((short) MacCmd.buffer1[8]) & (short) 0xff));

                        MacCmd.ptkfram.CRC = (short) (((((short) MacCmd.buffer1[11]) << 8) & (short) 0xff00) | (((short) MacCmd.buffer1[10]) & (short) 0xff));

                        // An oversized length means the header is not aligned. The window slides
                        // by one byte, leaving addr at 11, so the next byte read re-decodes the
                        // header one position later.
                        if (MacCmd.ptkfram.Datalength > 500) {
                            for (int i = 0; i < addr - 1; i++) {
                                MacCmd.buffer1[i] = MacCmd.buffer1[i + 1];
                            }
                            if (addr > 0)
                                addr--;
                            continue;
                        }

                        // A wrong head is dropped with the same one-byte slide.
                        if (MacCmd.ptkfram.HEAD != (short) 0x7300) {
                            for (int e = 0; e < addr - 1; e++) {
                                MacCmd.buffer1[e] = MacCmd.buffer1[e + 1];
                            }
                            if (addr > 0)
                                addr--;
                            continue;
                        }

                        // Waits for the whole payload. For example, Datalength 5 needs 17 bytes in
                        // total.
                        if (addr < MacCmd.ptkfram.Datalength + 12)
                            continue;
                        for (int i = 0; i < MacCmd.ptkfram.Datalength; i++) {
                            tagtemp[i] = MacCmd.buffer1[i + 12];
                        }
                        // On a mismatch only one byte is dropped, because a real head may start
                        // inside the rejected bytes.
                        int checknum = StringtoHex
                                .getjiaoyanmaNEW(tagtemp, MacCmd.ptkfram.Datalength);
                        if (checknum != MacCmd.ptkfram.CRC) {
                            for (int r = 0; r < addr - 1; r++) {
                                MacCmd.buffer1[r] = MacCmd.buffer1[r + 1];
                            }
                            if (addr > 0)
                                addr--;
                            continue;
                        } else {

                            System.out.println("HEAD "+MacCmd.ptkfram.HEAD);
                            System.out.println("PTK_TYPE "+MacCmd.ptkfram.PTK_TYPE);
                            System.out.println("ADDR "+MacCmd.ptkfram.ADDR);
                            System.out.println("MACCMD "+MacCmd.ptkfram.MACCMD);
                            System.out.println("Datalength "+MacCmd.ptkfram.Datalength);
                            System.out.println("CRC "+MacCmd.ptkfram.CRC);
                            System.out.println("后面的数据: "+StringtoHex.byte2hexno(tagtemp,MacCmd.ptkfram.Datalength));

                            // Codes not listed reach default: no callback is made, but the frame
                            // is still cleared below.
                            switch (MacCmd.ptkfram.MACCMD) {
                                case 3:
                                    sendToCallback(portno, getBackFinalstr(), 3);
                                    break;
                                case 4:
                                    sendToCallback(portno, getBackFinalstr(), 4);
                                    break;
                                case 5:
                                    sendToCallback(portno, getBackFinalstr(), 5);
                                    break;
                                case 6:
                                    sendToCallback(portno, getBackFinalstr(), 6);
                                    break;
                                case 7:
                                    sendToCallback(portno, getBackFinalstr(), 7);
                                    break;
                                case 9:
                                    sendToCallback(portno, getBackFinalstr(), 9);
                                    break;

                                case 10: {
                                    // 取第3、4字节（低位在前）组成十六进制数，除以10后回调
                                    // Shorter payloads hold no value and are dropped.
                                    if (MacCmd.ptkfram.Datalength < 4)
                                        break;
                                    // Stores the payload in the ring exactly as getBackFinalstr
                                    // does.
                                    for (int i = 0; i < MacCmd.ptkfram.Datalength; i++) {
                                        buffer2[tagaddr][i] = tagtemp[i];
                                    }
                                    String hexData = StringtoHex.byte2hexno(buffer2[tagaddr], MacCmd.ptkfram.Datalength);
                                    tagaddr++;
                                    if (tagaddr >= 1024)
                                        tagaddr = 0;
                                    // This split relies on byte2hexno separating bytes with single
                                    // spaces, so parts[2] and parts[3] are payload bytes 2 and 3.
                                    String[] parts = hexData.split(" ");
                                    // The bytes are read low first, and the result is divided by
                                    // 10 with integer division. For example, bytes 0xD2, 0x04 give
                                    // "04D2" = 1234, which sends "123".
                                    String value = String.valueOf(Integer.parseInt(parts[3] + parts[2], 16) / 10);
                                    sendToCallback(portno, value, 10);
                                    break;
                                }

                                case 12:
                                    sendToCallback(portno, getBackFinalstr(), 12);
                                    break;

                                case 13:
                                    sendToCallback(portno, getBackFinalstr(), 13);
                                    break;
                                case 17:
                                    sendToCallback(portno, getBackFinalstr(), 17);
                                    break;
                                case 18:
                                    sendToCallback(portno, getBackFinalstr(), 18);
                                    break;

                                case 20:
                                    sendToCallback(portno, getBackFinalstr(), 20);
                                    break;
                                case 24:
                                    sendToCallback(portno, getBackFinalstr(), 24);
                                    break;
                                case 33:
                                    sendToCallback(portno, getBackFinalstr(), 33);
                                    break;
                                case 34:
                                    sendToCallback(portno, getBackFinalstr(), 34);
                                    break;

                                case 40:
                                    // A payload under 9 bytes cannot hold the count field, so the
                                    // frame is dropped by a one-byte slide. The continue restarts
                                    // the read loop and skips the addr reset.
                                    if (MacCmd.ptkfram.Datalength - 9 < 0) {
                                        for (int i = 0; i < addr - 1; i++) {
                                            MacCmd.buffer1[i] = MacCmd.buffer1[i + 1];
                                        }
                                        if (addr > 0)
                                            addr--;
                                        continue;
                                    }

                                    // The count is big-endian, from payload bytes Datalength-9 and
                                    // Datalength-8. With Datalength 20, bytes 11 and 12 of 0x00,
                                    // 0x03 give 3.
                                    int tagcount = ((((short) tagtemp[MacCmd.ptkfram.Datalength - 9]) << 8) & (short) 0xff00) |
                                            (((short) tagtemp[MacCmd.ptkfram.Datalength - 8]) & (short) 0xff);

                                    for (int k = 0; k < tagaddr; k++) {
                                        checknum = ((((short) buffer2[k][MacCmd.ptkfram.Datalength - 9]) << 8) & (short) 0xff00) |
                                                (((short) buffer2[k][MacCmd.ptkfram.Datalength - 8]) & (short) 0xff);
                                    }

                                    sendToCallback(portno, getBackFinalstr(), 40);
                                    break;

                                // 以下命令依次贯穿执行
                                case 41:
                                    // These cases fall through, and each call takes a new ring
                                    // slot. So 41 sends five callbacks (41, 99, 35, 11, 27) with
                                    // the same hex and uses five slots, while 11 sends two.
                                    sendToCallback(portno, getBackFinalstr(), 41);
                                case 99:
                                    sendToCallback(portno, getBackFinalstr(), 99);
                                case 35:
                                    sendToCallback(portno, getBackFinalstr(), 35);
                                case 11:
                                    sendToCallback(portno, getBackFinalstr(), 11);
                                case 27:
                                    sendToCallback(portno, getBackFinalstr(), 27);
                                    break;

                                case 48:
                                    sendToCallback(portno, getBackFinalstr(), 48);
                                    break;
                                case 80:
                                    sendToCallback(portno, getBackFinalstr(), 80);
                                    break;
                                case 81:
                                    sendToCallback(portno, getBackFinalstr(), 81);
                                    break;
                                case 82:
                                    sendToCallback(portno, getBackFinalstr(), 82);
                                    break;
                                case 86:
                                    sendToCallback(portno, getBackFinalstr(), 86);
                                    break;
                                case 87:
                                    sendToCallback(portno, getBackFinalstr(), 87);
                                    break;
                                default:
                            }
                            //清空缓冲区
                            addr = 0;

                        }
                    }

                } catch (Exception e) {
                    // Failures while decoding, such as a bad hex token in case 10, are printed
                    // here without a callback, and the loop reads on.
                    e.printStackTrace();
                }
            }
        }
    }


    // 解析返回为最终可视的结果字符串

    public String getBackFinalstr() {
        // Copies the payload into the next ring slot of buffer2 and returns it as hex. The slot
        // index wraps from 1023 to 0. Returns null on failure, which sendToCallback ignores.
        try {
            // Uses ptkfram.Datalength and tagtemp as the read loop last left them, so it only
            // gives a meaningful result right after a frame has passed its checksum.
            for (int i = 0; i < MacCmd.ptkfram.Datalength; i++) {
                buffer2[tagaddr][i] = tagtemp[i];
            }

            String m = StringtoHex.byte2hexno(buffer2[tagaddr], MacCmd.ptkfram.Datalength);
            tagaddr++;
            if (tagaddr >= 1024)
                tagaddr = 0;
            return m;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 把返回数据解析为整数字符串
     *
     * @param m 返回数据
     * @return 整数字符串，解析失败时返回null
     */
    public String decodeResult(String m) {
        try {
            // Leading and trailing spaces are removed before parsing, so " 0042 " gives "42". Text
            // that is not a number, or null, is printed and yields null.
            return String.valueOf(Integer.parseInt(m.trim()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
