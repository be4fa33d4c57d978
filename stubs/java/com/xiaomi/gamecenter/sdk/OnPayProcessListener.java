// Stand-in for the Mi game SDK (not served by any registry): see README.md.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code, String msg);
}
