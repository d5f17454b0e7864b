package com.milerio.own.ntzzDecode;

/**
 * Hex text and checksums of the reader's frames. A frame's checksum is CRC-16/ARC (polynomial
 * 0xA001 reflected, initial value 0) of its payload, written low byte first: payload 01 00 gives
 * "01 90".
 */
public class StringtoHex {

    /**
     * Hex digits, upper or lower case, without separators, to bytes: "7300" gives {0x73, 0x00}.
     */
    public static byte[] toByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The first len bytes of buf as upper-case hex, separated by single spaces: "73 00 28".
     */
    public static String byte2hexno(byte[] buf, int len) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                hex.append(' ');
            }
            hex.append(String.format("%02X", buf[i] & 0xff));
        }
        return hex.toString();
    }

    /**
     * The checksum of the hex bytes given (spaces allowed), as "LL HH " for a frame.
     */
    public static String getfinaljym(String hexBytes) {
        byte[] payload = toByteArray(hexBytes.replace(" ", ""));
        return littleEndian(crc(payload, payload.length));
    }

    /**
     * The checksum of the first len bytes of buf, as the sign-extended short a frame header holds.
     */
    public static int getjiaoyanmaNEW(byte[] buf, int len) {
        return (short) crc(buf, len);
    }

    /**
     * A decimal number as the two-byte payload "LL HH " of a frame: "300" gives "2C 01 ".
     */
    public static String strtohexbytime(String decimal) {
        return littleEndian(Integer.parseInt(decimal.trim()));
    }

    /**
     * A set command "CC CC PP PP …" (command code low byte first, then the payload) as a whole
     * frame: head 73 00, type 01 00 (set), address 00 00, command, payload length, checksum,
     * payload.
     */
    public static String getconnm(String command) {
        String[] bytes = command.trim().split(" +");
        StringBuilder payload = new StringBuilder();
        for (int i = 2; i < bytes.length; i++) {
            payload.append(bytes[i]).append(' ');
        }
        return "73 00 01 00 00 00 " + bytes[0] + " " + bytes[1] + " " + littleEndian(bytes.length - 2)
                + getfinaljym(payload.toString()) + payload;
    }

    private static int crc(byte[] buf, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= buf[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    private static String littleEndian(int value) {
        return String.format("%02X %02X ", value & 0xff, (value >> 8) & 0xff);
    }
}
