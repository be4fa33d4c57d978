// Stand-in for the Mi game SDK (not served by any registry): see README.md.
// Sign-in answers success (-3007) with an account made once per device and kept; billing answers
// unpaid unless a test's own call asked for one paid answer.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {
    public static final int LOGIN_SUCCESS = -3007;
    public static final int LOGIN_CANCEL = -12;
    public static final int PAY_SUCCESS = -4006;
    public static final int PAY_CANCEL = -18004;

    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean nextPayPaid;
    private int nextLoginCode = LOGIN_SUCCESS;

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public static void Init(Context context, final OnInitProcessListener listener) {
        INSTANCE.main.post(new Runnable() {
            @Override
            public void run() {
                listener.finishInitProcess(0);
            }
        });
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener, int type, String account, String extra) {
        SharedPreferences sp = activity.getSharedPreferences("mi_account", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()) % 1000000000L);
            sp.edit().putString("uid", uid).apply();
        }
        final int code = nextLoginCode;
        nextLoginCode = LOGIN_SUCCESS;
        final MiAccountInfo info = code == LOGIN_SUCCESS
                ? new MiAccountInfo(uid, "小米用户" + uid.substring(Math.max(0, uid.length() - 4)))
                : null;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(code, info);
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        boolean paid = nextPayPaid;
        nextPayPaid = false;
        listener.finishPayProcess(paid ? PAY_SUCCESS : PAY_CANCEL, paid ? "paid" : "unpaid");
    }

    /** For tests only: the next sign-in answers this code. */
    public void answerNextLogin(int code) {
        nextLoginCode = code;
    }

    /** For tests only: the next payment answers paid. */
    public void answerNextPayPaid() {
        nextPayPaid = true;
    }
}
