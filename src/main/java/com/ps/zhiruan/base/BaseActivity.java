/*
 * A base screen for the app's activities. onCreate sets the layout, binds the views, prepares a
 * loading dialog and reads the token, then calls createPresenter and then initEventAndData. It
 * also offers a one-permission request that toasts a refusal, a title bar with a back action, and
 * status-bar colouring.
 */
package com.ps.zhiruan.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.common.util.SPUtils;
import com.common.util.ToastUtil;
import com.ps.zhiruan.R;

public abstract class BaseActivity<P> extends AppCompatActivity {
    protected Context mContext;
    protected P mPresenter;
    protected ProgressDialog loadingDialog;
    /** The stored login token, read again whenever the screen resumes. */
    protected String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        // Binding needs the views that setContentView has just inflated.
        ButterKnife.bind(this);
        mContext = this;
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("加载中...");
        // The "" default makes get return a String, so toString never meets null.
        token = SPUtils.get(this, "token", "").toString();
        // createPresenter runs before initEventAndData, so setup code can use the presenter along
        // with the token.
        createPresenter();
        initEventAndData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a login or logout that was saved while another screen was in front.
        token = SPUtils.get(this, "token", "").toString();
    }

    protected abstract void createPresenter();

    protected abstract int getLayout();

    protected abstract void initEventAndData();

    public void errorMsg(String msg) {
        ToastUtil.getInstance().showErrorMsg(msg);
    }

    protected boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for one permission; name is what a refusal toasts. */
    protected void requestPermission(String permission, String name) {
        // Stored before the request, because the answer arrives later in
        // onRequestPermissionsResult.
        permissionName = name;
        ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST);
    }

    private static final int PERMISSION_REQUEST = 100;
    private String permissionName;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, matching the single permission asked for; an empty
        // result, as when the request is interrupted, shows nothing.
        if (requestCode == PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.getInstance().showErrorMsg("未获得" + permissionName + ",将影响部分功能使用");
        }
    }

    /** Shows title in the title bar, whose back text closes the screen. */
    protected void setTitleBar(String title) {
        ((TextView) findViewById(R.id.txt_title)).setText(title);
        findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setStatusBar(int color) {
        // Below Lollipop the window has no status-bar colour call, so the colour is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }
}
