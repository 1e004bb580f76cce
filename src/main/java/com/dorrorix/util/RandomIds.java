/*
 * Builds a non-negative int id from the low 16 bits of the current millisecond clock, with a
 * secure random value below 256 placed in bits 16 to 23.
 */
package com.dorrorix.util;

import java.security.SecureRandom;

public class RandomIds {
    /**
     * 获取随机id
     */
    public static int nextRandomId() {
        //获取一个随机数产生器
        SecureRandom secureRandom = new SecureRandom();
        //获取系统的毫秒时间数
        long millis = System.currentTimeMillis();
        //获取我们指定界限内的随机数
        int i = secureRandom.nextInt((int) Math.pow(2, 8));
        //将系统时间short和随机数合成一个int
        int result = (int) (millis & 0xFFFF) | (i << 16);
        //记录日志,同时为了不出现负数，我们取绝对值。
        RobotLog.info("MapUtils", "getRandomId : " + Math.abs(result));

        // Example: a clock ending in 0x1234 with random 5 gives 0x51234, and the result never
        // exceeds 0xFFFFFF.
        return Math.abs(result);
    }

}
