/*
 * Home fragment with four header buttons that each require a stored login token and the app's
 * permission set. Once both are present, the first button posts an "hb" MessageEvent, the second
 * and third record a mode (7 or 8) in the static current field and then start picture selection,
 * and the fourth opens TempActivity. onActivityResult resolves the first picked image Uri to a
 * file path with getRealFilePath and shows it. login saves an identity plus the returned uid and
 * token in SPUtils, which is where the click checks read the token.
 */
package com.ps.zhiruan.fragment.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.common.event.MessageEvent;
import com.common.mvpbase.BaseFragment;
import com.common.net.entity.SubjectPost;
import com.common.net.listener.HttpOnNextListener;
import com.common.net.subscribers.ProgressSubscriber;
import com.common.net.util.JSONUtils;
import com.common.util.LogUtil;
import com.common.util.SPUtils;
import com.common.util.StartActivityUtil;
import com.common.util.ToastUtil;
import com.google.gson.JsonObject;
import com.ps.zhiruan.R;
import com.ps.zhiruan.http.HttpManager;
import com.ps.zhiruan.util.PermissUtil;
import com.ps.zhiruan.util.SelectPicUtil;
import com.ps.zhiruan.view.ui.LoginActivity;
import com.ps.zhiruan.view.ui.TempActivity;
import com.zhihu.matisse.Matisse;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class IndexFragment extends BaseFragment {
    private FragmentTransaction ft;
    private FragmentManager fm;
    private Fragment fragment;

    private String flag = "1";
    private Fragment f4;
    private FragmentManager fragmentManager;


    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied; the
        // ButterKnife bind that follows is what wires the header clicks to onViewClicked.
        view = inflater.inflate(R.layout.fragment_index, null);

        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void lazyload() {
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void errorMsg(String msg) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick({R.id.head_one, R.id.head_two, R.id.head_three, R.id.head_four})
    public void onViewClicked(View view) {
        // Every case uses the same gate. Without a token the user gets a toast and LoginActivity.
        // With a token but missing permissions, checkPermissions is called again and the click
        // does nothing more. The case's own action runs only when both are present.
        switch (view.getId()) {
            case R.id.head_one:
                // The token is read with "" as its default, so a missing token and an empty stored
                // token both send the user to log in.
                if ("".equals(SPUtils.get(mContext, "token", "").toString())) {
                    ToastUtil.getInstance().showErrorMsg("请先登录");
                    StartActivityUtil.startActivity(mContext, LoginActivity.class);
                } else {
                    if (PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions)) {
                        // Posts an event tagged "hb" for whichever EventBus subscriber handles it;
                        // nothing here waits for a reply.
                        EventBus.getDefault().post(new MessageEvent("hb"));
                    } else {
                        PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions);
                    }
                }

                break;
            case R.id.head_two:
                if ("".equals(SPUtils.get(mContext, "token", "").toString())) {
                    ToastUtil.getInstance().showErrorMsg("请先登录");
                    StartActivityUtil.startActivity(mContext, LoginActivity.class);
                } else {
                    if (PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions)) {
                        // Set before selectPic, so the mode (7 here, 8 for the third button) is
                        // already recorded when the picked image returns; the field is static and
                        // shared by every instance.
                        current = 7;
                        SelectPicUtil.selectPic(getActivity(), 1, 1);
                    } else {
                        PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions);
                    }
                }

                break;
            case R.id.head_three:
                if ("".equals(SPUtils.get(mContext, "token", "").toString())) {
                    ToastUtil.getInstance().showErrorMsg("请先登录");
                    StartActivityUtil.startActivity(mContext, LoginActivity.class);
                } else {
                    if (PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions)) {
                        current = 8;
                        SelectPicUtil.selectPic(getActivity(), 1, 1);
                    } else {
                        PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions);
                    }
                }
                break;
            case R.id.head_four:
                if ("".equals(SPUtils.get(mContext, "token", "").toString())) {
                    ToastUtil.getInstance().showErrorMsg("请先登录");
                    StartActivityUtil.startActivity(mContext, LoginActivity.class);
                } else {
                    if (PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions)) {
                        StartActivityUtil.startActivity(mContext, TempActivity.class);
                    } else {
                        PermissUtil.checkPermissions(getActivity(), PermissUtil.appNeedPermissions);
                    }
                }


                break;
        }
    }


    private OnButtonClick onButtonClick;

    public interface OnButtonClick {
        void onClick(View view);
    }

    public OnButtonClick getOnButtonClick() {
        return onButtonClick;
    }

    public void setOnButtonClick(OnButtonClick onButtonClick) {
        this.onButtonClick = onButtonClick;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with request code INPUT_FILE_REQUEST_CODE (1) are handled;
        // cancelled picks and other codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == INPUT_FILE_REQUEST_CODE) {
                // Takes only the first Uri, so the result must hold at least one selection; get(0)
                // throws on an empty list.
                Uri uri = Matisse.obtainResult(data).get(0);
                // The path can be null for unsupported schemes or an empty query result.
                String realFilePath = getRealFilePath(mContext, uri);
                LogUtil.d("dsafasdf", realFilePath);
                ToastUtil.getInstance().showErrorMsg(realFilePath);
            }
        }
    }

    public static int current;

    public static String getRealFilePath(final Context context, final Uri uri) {
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Queries only the DATA column; a null cursor, no rows or a missing column all leave
            // data null.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Sends a fixed wx-type identity to the login endpoint with a progress message. On success it
     * stores that identity plus the server's uid and token, after which the header buttons pass
     * their token check.
     */
    private void login() {
        Map<String, Object> map = new HashMap<>();
        map.put("openid", "123465789465789465");//openid
        map.put("type", "wx");//类型 wx 微信登录
        map.put("nickname", "测试用户");//网名
        map.put("avatar", "https://ss0.bdstatic.com/-0U0b8Sm1A5BphGlnYG/kmarketingadslogo/6221504f043b7c57e64cfcb785f0f1a4_259_194.jpg");//头像地址

        LogUtil.d("sdfsad",map.toString());
        SubjectPost subjectPost = new SubjectPost(new ProgressSubscriber(new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {
                // The response must be a JSON object carrying uid and token; Gson's get returns
                // null for an absent key, which makes getAsString throw.
                JsonObject asJsonObject = JSONUtils.getAsJsonObject(o);

                SPUtils.put(mContext, "openId", "123465789465789465");
                SPUtils.put(mContext, "nickname", "测试用户");
                SPUtils.put(mContext, "av", "https://ss0.bdstatic.com/-0U0b8Sm1A5BphGlnYG/kmarketingadslogo/6221504f043b7c57e64cfcb785f0f1a4_259_194.jpg");
                SPUtils.put(mContext, "login_type", "wx");
                SPUtils.put(mContext, "uid", asJsonObject.get("uid").getAsString());
                SPUtils.put(mContext, "token", asJsonObject.get("token").getAsString());
                ToastUtil.getInstance().showSuccessMsg("登录成功");
            }

            @Override
            public void onFail(Object error) {
                // On failure only error.toString() is shown and nothing is stored, so the user
                // stays logged out.
                ToastUtil.getInstance().showErrorMsg(error.toString());
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }
        }, mContext, true, false, "登录中..."), map);
        HttpManager.getInstance().userLogin(subjectPost);
    }

    private static final int FILECHOOSER_RESULTCODE = 2;
    private String mCameraPhotoPath;

    private ValueCallback<Uri[]> mFilePathCallback;
    private ValueCallback<Uri> mUploadMessage;

    String saveImageUrl;
    String urlDemo;

    /**
     * Request code matched in onActivityResult to recognise the image picker's result.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;


}
