/*
 * Signs the user in with the Mi SDK, then with the app's backend, and stores the account in
 * SPUtils. The login button starts miLogin. Its listener records the Mi result under "mi_login"
 * and, only on code -3007, passes the Mi uid, nickname and avatar to loginToServer. That request
 * posts them with type "mi". On success, the reply's uid and token are stored along with the Mi
 * fields and the activity finishes. Any other Mi code, or a failed request, leaves the screen open
 * with an error toast.
 */
package com.ps.zhiruan.view.ui;

import android.view.View;

import com.common.net.entity.SubjectPost;
import com.common.net.listener.HttpOnNextListener;
import com.common.net.subscribers.ProgressSubscriber;
import com.common.net.util.JSONUtils;
import com.common.util.SPUtils;
import com.common.util.ToastUtil;
import com.google.gson.JsonObject;
import com.ps.zhiruan.R;
import com.ps.zhiruan.base.BaseActivity;
import com.ps.zhiruan.http.HttpManager;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.HashMap;
import java.util.Map;

/** Mi sign-in, then the backend login; closes once the token is stored. */
public class LoginActivity extends BaseActivity {

    @Override
    protected void createPresenter() {
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initEventAndData() {
        setTitleBar("登录");
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMiLogin();
            }
        });
    }

    private void startMiLogin() {
        MiCommplatform.getInstance().miLogin(this, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo info) {
                // Only code -3007 counts as a successful Mi sign-in; every other code, cancel
                // included, stores "0" and stops here.
                if (code != -3007) {
                    SPUtils.put(mContext, "mi_login", "0");
                    ToastUtil.getInstance().showErrorMsg("登录失败");
                } else {
                    SPUtils.put(mContext, "mi_login", "1");
                    loginToServer(info.getUid(), info.getNickName(), info.getHeadImg());
                }
            }
        }, 0, "mi_sdk", null);
    }

    /**
     * The parameters are final because the response listener captures them and stores them only
     * after the backend accepts the login.
     */
    private void loginToServer(final String openId, final String nickname, final String avatar) {
        Map<String, Object> map = new HashMap<>();
        map.put("openid", openId);
        map.put("type", "mi");
        map.put("nickname", nickname);
        map.put("avatar", avatar);
        HttpManager.getInstance().userLogin(new SubjectPost(new ProgressSubscriber(new HttpOnNextListener() {
            @Override
            public void onNext(Object result) {
                JsonObject json = JSONUtils.getAsJsonObject(result);
                SPUtils.put(mContext, "openId", openId);
                SPUtils.put(mContext, "nickname", nickname);
                SPUtils.put(mContext, "av", avatar);
                SPUtils.put(mContext, "login_type", "mi");
                // The backend's uid and token are written before the toast, and the screen
                // finishes only after every key has been stored.
                SPUtils.put(mContext, "user_id", json.get("uid").getAsString());
                SPUtils.put(mContext, "token", json.get("token").getAsString());
                ToastUtil.getInstance().showSuccessMsg("登录成功");
                finish();
            }

            @Override
            public void onFail(Object error) {
                ToastUtil.getInstance().showErrorMsg(error.toString());
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onStart() {
            }
        }, this, true, false, "登录中..."), map));
    }
}
