/*
 * Turns an int, or a float's IEEE 754 bit pattern, into four little-endian bytes; for example,
 * 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
 */
package com.quadanex.cleanrobot.util;

public class ByteUtil {
    public static byte[] toBytes(int value) {
        byte[] ret = new byte[4];
        ret[3] = (byte) ((value & 0xff000000) >> 24);
        ret[2] = (byte) ((value & 0x00ff0000) >> 16);
        ret[1] = (byte) ((value & 0x0000ff00) >> 8);
        ret[0] = (byte) ((value & 0x000000ff));
        return ret;
    }

    public static byte[] toBytes(float value) {
        return toBytes(Float.floatToIntBits(value));
    }
}
