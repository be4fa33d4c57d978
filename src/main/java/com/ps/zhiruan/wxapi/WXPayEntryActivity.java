/*
 * Receives WeChat's payment answer. onCreate and onNewIntent pass the intent to the app's IWXAPI,
 * which calls onResp; onResp records a successful payment and closes the screen.
 */
package com.ps.zhiruan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.common.util.SPUtils;
import com.ps.zhiruan.app.TimeControlApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/** WeChat starts this screen with its answer to a payment; a paid one is stored as "pay" = "1" for OrderPayMoneyActivity. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimeControlApplication.getIwxapi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when the same screen is reused for a later answer.
        setIntent(intent);
        TimeControlApplication.getIwxapi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a pay response with ERR_OK writes the flag; failure or cancel writes nothing, and
        // the screen finishes either way.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SPUtils.put(this, "pay", "1");
        }
        finish();
    }
}
