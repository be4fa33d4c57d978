// Stand-in for the Mi game SDK (not served by any registry): see README.md.
package com.xiaomi.gamecenter.sdk;

public interface OnInitProcessListener {
    /** code 0: the SDK is ready. */
    void finishInitProcess(int code);
}
