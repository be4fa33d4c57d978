/*
 * Hosts the app's two main fragments and routes picked images to the editing screens. Setup shows
 * a consent dialog while the "isfirstu" preference is still "1", asks for the phone-state
 * permission, and on grant may run the MiCommplatform login. That login's account fields pass
 * through the shared map and loginHandler into a server login, which stores the returned uid and
 * token. Setup also checks the remote Android version and swaps the fragments found at ids two and
 * three, driven by the radio group or EventBus messages. An image result is dispatched on
 * IndexFragment.current, and mode 6 uploads the image for cut-out before opening the result
 * screen.
 */
package com.ps.zhiruan;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.common.dialog.ZDYDialog;
import com.common.event.MessageEvent;
import com.common.net.entity.SubjectPost;
import com.common.net.listener.HttpOnNextListener;
import com.common.net.subscribers.ProgressSubscriber;
import com.common.net.util.JSONUtils;
import com.common.util.LogUtil;
import com.common.util.SPUtils;
import com.common.util.StartActivityUtil;
import com.common.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ps.zhiruan.base.BaseActivity;
import com.ps.zhiruan.domain.QuestionBean;
import com.ps.zhiruan.fragment.ui.IndexFragment;
import com.ps.zhiruan.http.HttpManager;
import com.ps.zhiruan.util.BitmapUtils;
import com.ps.zhiruan.util.SelectPicUtil;
import com.ps.zhiruan.view.ui.ChangeBgPhotoActivity;
import com.ps.zhiruan.view.ui.ChangeColorZhenJianZhaoActivity;
import com.ps.zhiruan.view.ui.CompressSizeActivity;
import com.ps.zhiruan.view.ui.KoutuPhotoActivity;
import com.ps.zhiruan.view.ui.NewsDetailActivity;
import com.ps.zhiruan.view.ui.PicCutActivity;
import com.ps.zhiruan.view.ui.PicFormatActivity;
import com.ps.zhiruan.view.ui.PicPaiBanActivity;
import com.ps.zhiruan.view.ui.PicSizeActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.zhihu.matisse.Matisse;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Holds whichever ZDYDialog was built last; the click listeners dismiss through this field, so
     * they act on the dialog that is current at click time.
     */
    private ZDYDialog dialog;

    /**
     * Looked up by the ids two and three in initEventAndData; the transactions there show one and
     * hide the other.
     */
    private Fragment hbMallFragment;
    private Fragment serviceFragment;
    private FragmentManager fragmentManager;
    FragmentTransaction ft;

    @BindView(R.id.rg_nav)
    RadioGroup rgNav;

    /**
     * The fragment switchFragment last added or showed, kept so the next switch can hide it.
     */
    private Fragment currentFragment = new Fragment();

    /**
     * On Android 8.0 and later, notifications count as enabled when the app's importance is
     * anything but IMPORTANCE_NONE; older versions use areNotificationsEnabled.
     */
    public static boolean isPermissionOpen(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return NotificationManagerCompat.from(context).getImportance() != NotificationManagerCompat.IMPORTANCE_NONE;
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    /**
     * Builds a settings intent by API level: the app notification settings page on 8.0+ (package
     * in EXTRA_APP_PACKAGE), the same action with "app_package" and "app_uid" extras on 5.0–7.x,
     * and the app details page before that. NEW_TASK lets the settings screen start in its own
     * task.
     */
    public void gotoSet() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Fetches article 7 from the server, parses its "article_msg" object into a QuestionBean and
     * shows its content in a dialog. The two buttons behave the same way: each one dismisses the
     * dialog and asks for any of the three permissions that is still missing.
     */
    private void getar() {
        Map<String, Object> map = new HashMap<>();
        map.put("article_id", "7");
        ProgressSubscriber subscriber = new ProgressSubscriber(new HttpOnNextListener() {
            @Override
            public void onNext(Object resulte) {
                JsonObject result = JSONUtils.getAsJsonObject(resulte);
                QuestionBean bean = new Gson().fromJson(result.getAsJsonObject("article_msg").toString(), QuestionBean.class);
                dialog = new ZDYDialog(MainActivity.this, "温馨提示", bean.content, "取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                // Each permission is checked and requested on its own, so one tap
                                // can start up to three separate requests, and granted ones are
                                // skipped.
                                if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限");
                                }
                                if (!checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "存储权限");
                                }
                                if (!checkPermission(Manifest.permission.CAMERA)) {
                                    requestPermission(Manifest.permission.CAMERA, "相机权限");
                                }
                            }
                        },
                        "知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限");
                        }
                        if (!checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "存储权限");
                        }
                        if (!checkPermission(Manifest.permission.CAMERA)) {
                            requestPermission(Manifest.permission.CAMERA, "相机权限");
                        }
                    }
                });
                dialog.show();
            }

            @Override
            public void onFail(Object resulte) {
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onStart() {

            }
        }, MainActivity.this, false, false, "获取详情...");
        SubjectPost post = new SubjectPost(subscriber, map);
        HttpManager.getInstance().getArticleMsg(post);
    }

    /**
     * Requests READ_PHONE_STATE only on Android 6.0+, where runtime requests exist; request code
     * 13 is returned with the result.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                    13);
        }
    }


    /**
     * Runs the consent-or-permission step first, then always wires EventBus, the fragments, the
     * status bar, the version check and the nav listener, whatever the dialog outcome.
     */
    @Override
    protected void initEventAndData() {
        // A missing preference defaults to "1", so a fresh install counts as a first run and gets
        // the consent dialog.
        if ("1".equals(SPUtils.get(MainActivity.this, "isfirstu", "1"))) {
            dialog = new ZDYDialog(MainActivity.this, "温馨提示", "欢迎使用本APP！我们非常重视您的隐私和个人信息保护。在您使用之前，请认真阅读《服务条款》及《隐私政策》，您同意并接受全部条款后访客才可开始使用。", "不同意", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Declining closes this activity, so the app can't be used without consent.
                    finish();
                }
            },
                    "同意并继续", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The flag is written before the permission request, so the consent dialog is
                    // not shown again even if the permission is then denied.
                    SPUtils.put(MainActivity.this, "isfirstu", "0");
                    // startMiLogin runs only from hasPermission; if the phone-state permission is
                    // denied, no login is tried.
                    XXPermissions.with(MainActivity.this).permission(Permission.READ_PHONE_STATE).request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            startMiLogin();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // The error toast appears only when quick is false.
                            if (!quick) {
                                ToastUtil.getInstance().showErrorMsg(
                                        "应用未获得该权限,将影响部分功能使用");
                            }
                        }
                    });
                }
            }, 2,
                    new View.OnClickListener() {
                        // The last two listeners open NewsDetailActivity with article ids 14 and
                        // 13.
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", "14");
                            StartActivityUtil.startActivity(MainActivity.this, NewsDetailActivity.class, bundle);
                        }
                    }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", "13");
                    StartActivityUtil.startActivity(MainActivity.this, NewsDetailActivity.class, bundle);
                }
            });
            dialog.show();
        } else {
            // Later launches skip the dialog and go straight to the permission request and the
            // optional login.
            XXPermissions.with(this).permission(Permission.READ_PHONE_STATE).request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean isAll) {
                    startMiLogin();
                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                    if (!quick) {
                        ToastUtil.getInstance().showErrorMsg(
                                "应用未获得该权限,将影响部分功能使用");
                    }
                }
            });
        }

        // Registered on every setup; onDestroy unregisters it, and the two must stay paired.
        EventBus.getDefault().register(this);
        fragmentManager = getSupportFragmentManager();
        hbMallFragment = fragmentManager.findFragmentById(R.id.two);
        serviceFragment = fragmentManager.findFragmentById(R.id.three);
        // Starting state: the fragment at id two is visible and the one at id three is hidden,
        // with a dark status bar. Both radio branches switch the status bar to white.
        fragmentManager.beginTransaction().hide(serviceFragment).show(hbMallFragment).commit();
        setStatusBar(Color.parseColor("#334761"));
        checkVersion();
        rgNav.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only rg_service and hb_mall are handled; any other checked id leaves the
                // fragments as they are.
                switch (checkedId) {
                    case R.id.rg_service:
                        // 切换Fragment
                        fragmentManager.beginTransaction()
                                .hide(hbMallFragment)
                                .show(serviceFragment)
                                .commit();
                        setStatusBar(getResources().getColor(R.color.white));
                        break;
                    case R.id.hb_mall:
                        fragmentManager.beginTransaction()
                                .hide(serviceFragment)
                                .show(hbMallFragment)
                                .commit();
                        setStatusBar(getResources().getColor(R.color.white));
                        break;
                }
            }
        });
    }

    /**
     * Logs in through MiCommplatform only when the "miok" preference is "1"; its default of "0"
     * skips login entirely.
     */
    private void startMiLogin() {
        if ("1".equals(SPUtils.get(MainActivity.this, "miok", "0").toString())) {
            MiCommplatform.getInstance().miLogin(MainActivity.this, new OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                    // Only code -3007 sets "mi_login" to "1" and continues to the server login
                    // with the account's uid, nickname and avatar; every other code stores "0".
                    switch (code) {
                        case -3007:
                            SPUtils.put(MainActivity.this, "mi_login", "1");
                            loginMi(accountInfo.getUid(), accountInfo.getNickName(), accountInfo.getHeadImg());
                            break;
                        default:
                            SPUtils.put(MainActivity.this, "mi_login", "0");
                            break;
                    }
                }
            }, 0, "mi_sdk", null);
        }
    }

    /**
     * EventBus entry point: "3" selects the service tab, "hb" the mall tab, "pic" opens the
     * picker. Checking a radio button fires the listener set in setup, which swaps the fragments.
     * Other messages are ignored.
     */
    @Subscribe
    public void getInfo(MessageEvent messageEvent) {
        if ("3".equals(messageEvent.getMessage())) {
            rgNav.check(R.id.rg_service);
        } else if ("hb".equals(messageEvent.getMessage())) {
            rgNav.check(R.id.hb_mall);
        } else if ("pic".equals(messageEvent.getMessage())) {
            // The result of this pick arrives in onActivityResult, which acts on requestCode 1.
            SelectPicUtil.selectPic(this, 1, 1);
        }
    }

    /**
     * Builds, but does not commit, a transaction that adds the given fragment to R.id.frame on its
     * first use or else shows it, hiding the fragment tracked in the field. The field is updated
     * before the caller commits.
     */
    private FragmentTransaction switchFragment(Fragment currentFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();
        if (!currentFragment.isAdded()) {    // 先判断是否被add过
            if (this.currentFragment != null) {
                fragmentTransaction.hide(this.currentFragment);   // 隐藏当前的fragment，add下一个到Activity中
            }
            // The class name is used as the tag, so each fragment class has one tag.
            fragmentTransaction.add(R.id.frame, currentFragment, currentFragment.getClass().getName());
        } else {
            fragmentTransaction.hide(this.currentFragment).show(currentFragment);    // 隐藏当前的fragment，显示下一个
        }
        this.currentFragment = currentFragment;
        return fragmentTransaction;
    }

    @Override
    protected void createPresenter() {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initEventAndData, so this activity receives no events
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends the fields that loginMi put into map to the login endpoint. On success it stores
     * openid, nickname and avatar from the map, plus uid and token from the response, and marks
     * the login type as "mi". On failure it shows the result as an error toast.
     */
    private void loginToServer() {
        LogUtil.d("dsfads", map.toString());
        ProgressSubscriber subscriber = new ProgressSubscriber(new HttpOnNextListener() {
            @Override
            public void onNext(Object resulte) {
                JsonObject result = JSONUtils.getAsJsonObject(resulte);
                // The profile values come from the request map, not from the response, so they are
                // the ones the SDK reported.
                SPUtils.put(MainActivity.this, "openId", map.get("openid").toString());
                SPUtils.put(MainActivity.this, "nickname", map.get("nickname").toString());
                SPUtils.put(MainActivity.this, "av", map.get("avatar").toString());
                SPUtils.put(MainActivity.this, "login_type", "mi");
                // getAsString is called directly, so the response must contain both uid and token.
                SPUtils.put(MainActivity.this, "user_id", result.get("uid").getAsString());
                SPUtils.put(MainActivity.this, "token", result.get("token").getAsString());
                ToastUtil.getInstance().showSuccessMsg("登录成功");
            }

            @Override
            public void onFail(Object resulte) {
                ToastUtil.getInstance().showErrorMsg(resulte.toString());
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onStart() {

            }
        }, this, true, false, "登录中...");
        SubjectPost post = new SubjectPost(subscriber, map);
        HttpManager.getInstance().userLogin(post);
    }

    /**
     * Shared between loginMi, which fills it, and loginToServer, which sends and reads it.
     */
    Map<String, Object> map = new HashMap<>();
    /**
     * A Handler built with no Looper argument is bound to the thread that created the activity, so
     * loginToServer runs there and not on the SDK callback's thread.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loginToServer();
        }
    };

    /**
     * Fills the shared map, then posts an empty message so loginToServer runs later through
     * loginHandler.
     */
    private void loginMi(String openId, String nickname, String headImg) {
        map.put("openid", openId);
        map.put("type", "mi");
        map.put("nickname", nickname);
        map.put("avatar", headImg);
        loginHandler.sendEmptyMessage(0);
    }

    /**
     * Asks the server for the latest Android version, download URL and update notes. If the
     * installed versionName is older, it shows the update dialog on the UI thread.
     */
    private void checkVersion() {
        // This local, empty map shadows the field, so the version request carries no login data.
        HashMap<String, Object> map = new HashMap<>();
        ProgressSubscriber subscriber = new ProgressSubscriber(new HttpOnNextListener() {
            @Override
            public void onNext(Object resulte) {
                JsonObject jsonObject = JSONUtils.getAsJsonObject(resulte);
                String url = jsonObject.get("down_android").getAsString();
                // If the package lookup fails, "1.0" is used as the local version.
                String version = "1.0";
                try {
                    version = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String remoteVersion = jsonObject.get("version_android").getAsString();
                String content = jsonObject.get("update_content_android").getAsString();
                String[] verOld = version.split("\\.");
                String[] verRemote = remoteVersion.split("\\.");
                // Versions are compared part by part as integers, with a missing part counted as
                // 0. For example, "1.2" against "1.10" compares 2 with 10, so diff is -1 and the
                // dialog is offered. "1.0" against "1.0.1" reaches i=2 and compares 0 with 1, also
                // -1. A non-numeric part makes parseInt throw, and the empty catch then skips the
                // dialog.
                try {
                    int diff = 0;
                    for (int i = 0; diff == 0 && i < Math.max(verOld.length, verRemote.length); i++) {
                        diff = Integer.compare(i < verOld.length ? Integer.parseInt(verOld[i]) : 0,
                                i < verRemote.length ? Integer.parseInt(verRemote[i]) : 0);
                    }
                    // Only a strictly older local version (diff < 0) triggers the dialog; equal or
                    // newer versions do nothing.
                    if (diff < 0) {
                        // 可升级
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showVersionDialog(content, url);
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }


            @Override

            public void onFail(Object resulte) {

            }


            @Override

            public void onComplete() {

            }


            @Override

            public void onStart() {

            }
        }, MainActivity.this, true, false, "登录中");

        SubjectPost post = new SubjectPost(subscriber, map);
        HttpManager.getInstance().version(post);
    }

    /**
     * Without write-storage permission it only requests the permission and starts no download; the
     * update is offered again only when checkVersion runs again.
     */
    private void showVersionDialog(String content, String url) {
        if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限");
        } else {
            // The download is visible with a notification, and setForceRedownload(true) fetches
            // the file again even if it was downloaded before.
            AllenVersionChecker
                    .getInstance()
                    .downloadOnly(UIData.create().setTitle("智能抠图").setContent(content).setDownloadUrl(url)).setSilentDownload(false).setShowNotification(true).setForceRedownload(true).executeMission(this);
        }
    }

    /**
     * Set from the picked image's shape before the cut-out upload, and read when the upload
     * succeeds, so it is passed on to ChangeColorZhenJianZhaoActivity.
     */
    private boolean isxuanzhuan = false;

    /**
     * Handles only a successful result with requestCode 1. It takes the first picked Uri, resolves
     * its file path, and picks the target screen from the static IndexFragment.current (1–8).
     * Values outside 1–8 do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            List<Uri> mSelected = Matisse.obtainResult(data);
            Uri uri = mSelected.get(0);
            String path = IndexFragment.getRealFilePath(mContext, uri);
            Bundle bundle = new Bundle();
            bundle.putString("path", path);
            bundle.putString("uri", uri.toString());
            // Modes 1–5, 7 and 8 just pass "path" and "uri" to their screen; mode 6 does the
            // cut-out upload here.
            if (IndexFragment.current == 1) {
                StartActivityUtil.startActivity(mContext, PicCutActivity.class, bundle);
            } else if (IndexFragment.current == 2) {
                StartActivityUtil.startActivity(mContext, PicFormatActivity.class, bundle);
            } else if (IndexFragment.current == 3) {
                StartActivityUtil.startActivity(mContext, PicSizeActivity.class, bundle);
            } else if (IndexFragment.current == 4) {
                StartActivityUtil.startActivity(mContext, CompressSizeActivity.class, bundle);
            } else if (IndexFragment.current == 5) {
                StartActivityUtil.startActivity(mContext, PicPaiBanActivity.class, bundle);
            } else if (IndexFragment.current == 6) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    ToastUtil.getInstance().showErrorMsg("图片读取失败");
                    return;
                }
                // Landscape images set the flag. For example, 3000×2000 gives true and 1500×1999
                // gives false.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    isxuanzhuan = true;
                } else {
                    isxuanzhuan = false;
                }
                // Both sides must be under 2000 to upload the file as is. A 1500×1999 image is
                // sent unchanged, while 3000×2000 fails the check (2000 is not < 2000) and is
                // first resized with BitmapUtils.createBitmap(path, 1080, 1920) and saved as a
                // PNG.
                if (bitmap.getWidth() < 2000 && bitmap.getHeight() < 2000) {
                    KouTu(new File(path));
                } else {
                    String resizedPath = saveImage(BitmapUtils.createBitmap(path, 1080, 1920));
                    if (resizedPath == null) {
                        ToastUtil.getInstance().showErrorMsg("图片保存失败");
                        return;
                    }
                    KouTu(new File(resizedPath));
                }
            } else if (IndexFragment.current == 7) {
                StartActivityUtil.startActivity(mContext, KoutuPhotoActivity.class, bundle);
            } else if (IndexFragment.current == 8) {
                StartActivityUtil.startActivity(mContext, ChangeBgPhotoActivity.class, bundle);
            }
        }
    }

    /**
     * Writes the bitmap as a PNG at quality 100 to the root of external storage. The file is named
     * after the current time in milliseconds, and the method returns its absolute path. Any
     * IOException, including a file that can't be opened, returns null, which the caller reports
     * as a save failure.
     */
    public String saveImage(Bitmap bmp) {
        File appDir = new File(Environment.getExternalStorageDirectory().getPath());
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uploads the image as multipart field "img" to the cut-out endpoint and shows loadingDialog
     * from start to finish. On code 0 it opens ChangeColorZhenJianZhaoActivity with the returned
     * data.url as "path" and the orientation flag.
     */
    private void KouTu(File file) {
        try {
            RequestParams params = new RequestParams();
            params.put("img", file);
            final AsyncHttpClient client = new AsyncHttpClient();
            // The token is sent both as a header and as a form field.
            client.addHeader("token", token);
            params.put("token", token);
            // AsyncHttpClient calls these handlers back asynchronously, so isxuanzhuan is read
            // when the response arrives, not when the upload starts.
            client.post(HttpManager.KOU + "/app.php?c=Photo&a=koutu", params, new TextHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The server's response text is shown directly as the error message.
                    ToastUtil.getInstance().showErrorMsg(responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    LogUtil.e("backdata", responseString);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        int code = jsonObject.getInt("code");
                        // Any non-zero code shows the server's "msg"; a malformed body or missing
                        // keys end in the generic failure toast.
                        if (code == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isxuanzhuan", isxuanzhuan);
                            bundle.putString("path", jsonObject.getJSONObject("data").getString("url"));
                            StartActivityUtil.startActivity(MainActivity.this, ChangeColorZhenJianZhaoActivity.class, bundle);
                        } else {
                            ToastUtil.getInstance().showErrorMsg(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showErrorMsg("抠图失败");
                    }
                }
            });
        } catch (FileNotFoundException e) {
            // params.put throws this when the file can't be opened; it is only logged, so the user
            // sees no message.
            LogUtil.e("backdata", e.toString());
        }
    }
}
