package com.ps.zhiruan.app;

import android.os.Build;

public class MIUIUtils {
    /** Whether this device runs Xiaomi's system. */
    public static boolean isMIUI() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
