package com.welvenix.jitatiaoyinchun.utils;

import java.util.UUID;

public class RandomUtils {

    /** A random user name: "user_" and eight hex digits. */
    public static String getRundom() {
        return "user_" + UUID.randomUUID().toString().substring(0, 8);
    }
}
