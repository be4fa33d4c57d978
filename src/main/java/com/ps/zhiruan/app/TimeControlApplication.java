/*
 * Sets up app-wide services when the process starts: the toast helper, the WeChat API and the
 * game-center SDK.
 */
package com.ps.zhiruan.app;

import android.app.Application;

import com.common.util.SPUtils;
import com.common.util.ToastUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;

public class TimeControlApplication extends Application {
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Null until onCreate runs; getIwxapi returns this shared instance.
     */
    private static IWXAPI iwxapi;

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtil.getInstance().init(this);
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        iwxapi.registerApp(WX_APP_ID);
        MiCommplatform.Init(this, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(int code) {
                if (code == 0) {
                    // Only a zero result code stores "miok" as "1"; any other code leaves the
                    // stored value as it was.
                    SPUtils.put(TimeControlApplication.this, "miok", "1");
                }
            }
        });
    }

    public static IWXAPI getIwxapi() {
        return iwxapi;
    }
}
