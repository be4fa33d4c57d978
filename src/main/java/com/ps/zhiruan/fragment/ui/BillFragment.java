/*
 * Drives a home screen that shows design templates from a remote API in a two-column grid. The
 * grid is filtered by a fixed category list on the left and a search keyword, and it pages with
 * pull-to-refresh. getApiToken first gets a token through an MD5-signed request; its success
 * stores accessToken and calls queryTemplateForApiUser, which refresh, load-more and category taps
 * later reuse together with the shared page_no counter. Tapping a template opens WebviewActivity
 * when a login token is stored in SPUtils; otherwise it starts a MiCommplatform login whose
 * account details pass through loginMi, loginHandler and loginToServer, which saves the server's
 * token. The fragment also sets up a WebView with a JavaScript bridge that places orders, handles
 * file-chooser and camera results through onActivityResult, and downloads images in the background
 * on long press.
 */
package com.ps.zhiruan.fragment.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.mvpbase.BaseFragment;
import com.common.net.entity.SubjectPost;
import com.common.net.listener.HttpOnNextListener;
import com.common.net.subscribers.ProgressSubscriber;
import com.common.net.util.JSONUtils;
import com.common.util.KeyboardUtil;
import com.common.util.LogUtil;
import com.common.util.SPUtils;
import com.common.util.StartActivityUtil;
import com.common.util.ToastUtil;
import com.common.wx.HttpUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ps.zhiruan.R;
import com.ps.zhiruan.adapter.HbLeftListAdapter;
import com.ps.zhiruan.adapter.HbListAdapter;
import com.ps.zhiruan.domain.HbBean;
import com.ps.zhiruan.domain.LeftBean;
import com.ps.zhiruan.http.HttpManager;
import com.ps.zhiruan.view.ui.LoginActivity;
import com.ps.zhiruan.view.ui.OrderPayMoneyActivity;
import com.ps.zhiruan.view.ui.WebviewActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * view, mContext and loadingDialog are not declared here, so they are inherited from BaseFragment
 * or its ancestors.
 */
public class BillFragment extends BaseFragment {

    /**
     * Left empty: no presenter is created, and data loading starts from initView instead.
     */
    @Override
    public void initPresenter() {

    }

    private WebView mWebView;
    private TextView txtTitle;
    private TextView txt_back;
    private EditText et_four;
    private Handler mHandler = new Handler();

    private String flag = "1";
    /**
     * This same list instance is handed to templateAdapter, so queryTemplateForApiUser clears and
     * appends to it in place and then notifies the adapter.
     */
    private List<HbBean.PddRpBeanItem> templates = new ArrayList<>();
    RecyclerView hb_rectcleview;

    private GridLayoutManager templateLayoutManager;
    private HbListAdapter templateAdapter;
    private HbLeftListAdapter leftAdapter;

    private ListView id_listview_list;
    private SmartRefreshLayout refresh;
    /**
     * create() is called once per parsed item, so every template gets a fresh Gson built from this
     * builder.
     */
    GsonBuilder builder =new GsonBuilder();

    ArrayList<HashMap<String, Object>> leftBeans = new ArrayList<>();

    /**
     * Rebuilt in loadData with indexes that match leftAdapter's rows, so
     * leftAdapter.getmCurrentItem() is used as an index here to find the selected kind id.
     */
    private List<LeftBean> leftBeansList = new ArrayList<>();
    String urlDemo;


    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bill, null);
        mWebView = view.findViewById(R.id.webview_bill);
        txtTitle = view.findViewById(R.id.txt_title);
        txt_back = view.findViewById(R.id.txt_back);
        txt_back.setVisibility(View.INVISIBLE);
        hb_rectcleview = view.findViewById(R.id.hb_rectcleview);
        id_listview_list = view.findViewById(R.id.id_listview_list);
        refresh = view.findViewById(R.id.refresh);
        et_four = view.findViewById(R.id.et_four);
        // The search button does not query directly: autoRefresh fires onRefresh, which resets
        // page_no to 1 and sends et_four's current text as the keyword.
        view.findViewById(R.id.search_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh.autoRefresh();
                KeyboardUtil.hideSoftInput(getActivity());
            }
        });
        txtTitle.setText("首页");

        // loadData must run before getApiToken, because the token's success handler reads
        // leftAdapter and leftBeansList, and loadData creates both.
        loadData();
        getApiToken();
        return view;
    }

    private void loadData() {
        templateAdapter = new HbListAdapter(R.layout.hb_grid_item, templates);
        templateLayoutManager = new GridLayoutManager(getActivity(), 2);
        templateLayoutManager.setOrientation(RecyclerView.VERTICAL);

        hb_rectcleview.setLayoutManager(templateLayoutManager);
        hb_rectcleview.setAdapter(templateAdapter);
        templateAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // An empty stored token means nobody is signed in, so the tap starts the login
                // flow instead of opening the template; the tap is not repeated after the login
                // finishes.
                if ("".equals(SPUtils.get(mContext, "token", "").toString())) {
                    startMiLogin();
                } else {
                    // The chosen template's image URL, title and id are passed to WebviewActivity
                    // as the url, title and kindId extras.
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", templates.get(position).designTemplateImageUrl);
                    bundle.putString("title", templates.get(position).templateTitle);
                    bundle.putString("kindId", templates.get(position).designTemplateId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        refresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                    // page_no advances before the request, so the first load-more after page 1
                    // asks for page 2; if the token is missing, getApiToken's success handler runs
                    // the query with this advanced page.
                    page_no ++;
                if (TextUtils.isEmpty(accessToken)){
                    getApiToken();
                }else{
                    // Queries the category that is currently highlighted in the left list, not a
                    // stored id.
                    queryTemplateForApiUser(accessToken,leftBeansList.get(leftAdapter.getmCurrentItem()).getId());
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always restarts at page 1, which makes the success handler clear
                // templates before appending.
                page_no = 1;
                if (TextUtils.isEmpty(accessToken)){
                    getApiToken();
                }else{
                    queryTemplateForApiUser(accessToken,leftBeansList.get(leftAdapter.getmCurrentItem()).getId());
                }
                            }
        });

        // Category entries are (kind id, title) pairs; their order here is the display order, and
        // index 0 is selected by default below.
        leftBeansList = new ArrayList<>();
        leftBeansList.add(new LeftBean("166","手机海报"));
        leftBeansList.add(new LeftBean("35","长图海报"));
        leftBeansList.add(new LeftBean("209","每日一签"));
        leftBeansList.add(new LeftBean("20","横版海报"));
        leftBeansList.add(new LeftBean("487","动态横版海报"));
        leftBeansList.add(new LeftBean("170","邀请函"));
        leftBeansList.add(new LeftBean("18","方形海报"));
        leftBeansList.add(new LeftBean("447","手机海报Pro"));
        leftBeansList.add(new LeftBean("216","公众号封面首图"));
        leftBeansList.add(new LeftBean("40","公众号封面小图"));
        leftBeansList.add(new LeftBean("485","动态横版二维码"));
        leftBeansList.add(new LeftBean("277","横版二维码"));
        leftBeansList.add(new LeftBean("438","课程封面"));
        leftBeansList.add(new LeftBean("502","小红书封面配图"));
        leftBeansList.add(new LeftBean("501","抖音个人背景图"));
        leftBeansList.add(new LeftBean("41","方形二维码"));
        leftBeansList.add(new LeftBean("486","动态方形二维码"));
        leftBeansList.add(new LeftBean("474","动态分割线"));
        leftBeansList.add(new LeftBean("473","动态引导关注"));
        leftBeansList.add(new LeftBean("163","方形配图"));
        leftBeansList.add(new LeftBean("161","横版配图"));
        leftBeansList.add(new LeftBean("162","竖版配图"));
        leftBeansList.add(new LeftBean("131","超链接配图"));
        leftBeansList.add(new LeftBean("34","手机壁纸"));
        leftBeansList.add(new LeftBean("4","朋友圈封面"));
        leftBeansList.add(new LeftBean("213","头像"));
        leftBeansList.add(new LeftBean("513","竖版拼图"));
        leftBeansList.add(new LeftBean("504","方形拼图"));
        leftBeansList.add(new LeftBean("484","动态表情包"));
        leftBeansList.add(new LeftBean("483","表情包"));
        leftBeansList.add(new LeftBean("508","iWatch表盘背景"));
        leftBeansList.add(new LeftBean("365","红包封面"));
        leftBeansList.add(new LeftBean("503","主图图标"));
        leftBeansList.add(new LeftBean("29","主图/直通车"));
        leftBeansList.add(new LeftBean("482","胶囊banner"));
        leftBeansList.add(new LeftBean("159","全屏海报"));
        leftBeansList.add(new LeftBean("302","电商横版海报"));
        leftBeansList.add(new LeftBean("301","电商竖版海报"));
        leftBeansList.add(new LeftBean("481","竖版主图"));
        leftBeansList.add(new LeftBean("511","直播悬浮标"));
        leftBeansList.add(new LeftBean("489","美团店招"));
        leftBeansList.add(new LeftBean("490","美团海报"));
        leftBeansList.add(new LeftBean("491","美团商品主图"));
        leftBeansList.add(new LeftBean("492","饿了么店招"));
        leftBeansList.add(new LeftBean("493","饿了么海报"));
        leftBeansList.add(new LeftBean("494","饿了么商品主图"));

        // The adapter holds the highlight state; setCurrentItem(0) makes the first category the
        // one used by the first query after the token arrives.
        leftAdapter = new HbLeftListAdapter(getActivity());
        leftAdapter.setData(leftBeansList);
        leftAdapter.setCurrentItem(0);
        leftAdapter.setClick(true);
        id_listview_list.setAdapter(leftAdapter);

        id_listview_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The highlight is updated before the query, so getApiToken's success handler also
                // picks up this position if the token must be fetched again.
                leftAdapter.setCurrentItem(position);
                leftAdapter.setClick(true);
                leftAdapter.notifyDataSetChanged();
                // A category change restarts paging, so the new category's results replace the old
                // grid instead of being appended to it.
                page_no = 1;
                if (TextUtils.isEmpty(accessToken)){
                    ToastUtil.getInstance().showErrorMsg("获取失败");
                    getApiToken();
                }else{
                    queryTemplateForApiUser(accessToken,leftBeansList.get(position).getId());
                }
            }
        });
    }



    //登录接口参数
    Map<String, Object> map = new HashMap<>();

    /**
     * Posts the shared map that loginMi fills through HttpManager.userLogin, with a progress
     * dialog; on success, openid, nickname and avatar from the request and uid and token from the
     * response are saved through SPUtils.
     */
    private void loginToServer() {
        LogUtil.d("dsfads", map.toString());
        SubjectPost subscriber = new SubjectPost(new ProgressSubscriber(new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {
                JsonObject json = JSONUtils.getAsJsonObject(o);
                // map must already hold openid, nickname and avatar from loginMi, because each
                // value is read back with toString().
                SPUtils.put(mContext, "openId", map.get("openid").toString());
                SPUtils.put(mContext, "nickname", map.get("nickname").toString());
                SPUtils.put(mContext, "av", map.get("avatar").toString());
                SPUtils.put(mContext, "login_type", "mi");
                SPUtils.put(mContext, "user_id", json.get("uid").getAsString());
                // Saving this token is what lets later template taps open WebviewActivity instead
                // of starting the login again.
                SPUtils.put(mContext, "token", json.get("token").getAsString());
                ToastUtil.getInstance().showSuccessMsg("登录成功");
            }

            @Override
            public void onFail(Object o) {
                ToastUtil.getInstance().showErrorMsg(o.toString());
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {

            }
        }, mContext, true, false, "登录中..."), map);
        HttpManager.getInstance().userLogin(subscriber);
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * fragment; any message it receives, whatever its what value, runs loginToServer on that
     * thread.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loginToServer();
        }

        ;
    };

    //小米登录
    private void loginMi(String openid, String nickname, String avatar) {
        // Each login overwrites the same keys in the shared map field; type is always mi.
        map.put("openid", openid);
        map.put("type", "mi");
        map.put("nickname", nickname);
        map.put("avatar", avatar);
        // loginToServer is not called directly but is posted through loginHandler, so it runs on
        // that handler's thread after this callback returns.
        loginHandler.sendEmptyMessage(0);
    }

    /**
     * Login starts only when the stored flag miok is "1"; with the default "0" nothing happens and
     * the template tap has no visible effect.
     */
    private void startMiLogin() {
        if ("1".equals(SPUtils.get(mContext, "miok", "0").toString())) {
            MiCommplatform.getInstance().miLogin(getActivity(), new OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int code, @javax.annotation.Nullable MiAccountInfo accountInfo) {
                    // -3007 is the only code treated as success: it stores mi_login as "1" and
                    // passes uid, nickname and head image to loginMi, while every other code
                    // stores "0" and stops.
                    if (code != -3007) {//mi登录失败
                        SPUtils.put(mContext, "mi_login", "0");
                    } else {//mi登录成功
                        SPUtils.put(mContext, "mi_login", "1");
                        //mi登录获取信息
                        loginMi(accountInfo.getUid(), accountInfo.getNickName(), accountInfo.getHeadImg());
                    }


                }
            }, 0, "mi_sdk", null);
        }
    }

    /**
     * Configures mWebView (JavaScript, DOM storage, zoom, file access), loads a fixed remote
     * template page, registers the JavaScript bridge, and installs the back-key, client,
     * file-chooser and long-press handlers.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebview() {
        // Marks the whole activity window as secure, which keeps its contents out of screenshots
        // and non-secure displays.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        //设置WebView属性，能够执行Javascript脚本
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setAppCacheEnabled(true);//设置是否缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//缓存模式
        webSettings.setDisplayZoomControls(true);
        webSettings.setDefaultFontSize(12);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // This call comes after the earlier LOAD_CACHE_ELSE_NETWORK, so it is the cache mode in
        // effect and pages are loaded without the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置缓存
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSavePassword(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl("https://m.gaoding.com/webview/templates");
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Back is consumed only on ACTION_DOWN when the page has history; ACTION_UP and a
                // Back press with empty history return false, so the host activity handles them.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
        // Resets the payment flag that onResume checks, so the page's onPaySuccess is called only
        // after isSuccess has been stored as "0".
        SPUtils.put(mContext, "isSuccess", "1");

        androidToJs();

        // The WebView still loads without a token; the user is only told to sign in and sent to
        // LoginActivity.
        if (("").equals(SPUtils.get(mContext, "token", "").toString())) {
            ToastUtil.getInstance().showErrorMsg("请先登录");
            StartActivityUtil.startActivity(mContext, LoginActivity.class);
        }

        // Each override only calls super, so navigation, errors and resource requests keep
        // WebViewClient's default behaviour.
        mWebView.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

        });

        //处理文件选择
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A callback still waiting from an earlier request is answered with null first, so
                // that request is closed before the new callback replaces it.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera option is offered only when some installed activity can handle image
                // capture.
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = createImageFile();
                    // createImageFile has just set mCameraPhotoPath to the plain absolute path, so
                    // this extra carries that form; the lines below then replace it with the file:
                    // form that onActivityResult returns.
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        // Without a target file the camera entry is dropped, and the chooser
                        // offers only the gallery picker.
                        takePictureIntent = null;
                    }
                }
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray;
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                // The chooser's main entry is the image picker, and the camera capture is listed
                // as an extra initial intent when it is available; the result comes back under
                // INPUT_FILE_REQUEST_CODE.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

                // Returning true tells WebView that filePathCallback will be answered later, from
                // onActivityResult.
                return true;
            }

            // These openFileChooser overloads are not WebChromeClient overrides; older WebView
            // releases from before onShowFileChooser call these signatures, and the result is
            // delivered to mUploadMessage under FILECHOOSER_RESULTCODE.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);

            }

            // Same handling as the two-argument form; capture is ignored, so no camera option is
            // offered.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);
            }

            // Single-argument form of the same legacy callback, handled the same way.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILECHOOSER_RESULTCODE);
            }
        });

        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {


                // The listener is registered on mWebView, so the cast to WebView always holds.
                WebView webView = (WebView) view;
                WebView.HitTestResult hitTestResult = webView.getHitTestResult();

                //hitTestResult为空，或者如果不是图片类型就直接返回。
                if (hitTestResult == null) {
                    return false;
                }
                int hitType = hitTestResult.getType();

                switch (hitType) {
                    case WebView.HitTestResult.UNKNOWN_TYPE:
                        Log.d("WEBVIEWCLICK", "未知0");
                        break;
                    case WebView.HitTestResult.PHONE_TYPE:
                        Log.d("WEBVIEWCLICK", "处理拨号2");
                        break;
                    case WebView.HitTestResult.GEO_TYPE:
                        Log.d("WEBVIEWCLICK", "地图类型3");
                        break;
                    case WebView.HitTestResult.EMAIL_TYPE:
                        Log.d("WEBVIEWCLICK", "处理Email4");
                        break;
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        Log.d("WEBVIEWCLICK", " 带有链接的图片类型8");
                    // SRC_IMAGE_ANCHOR_TYPE has no break and falls through here, so a linked image
                    // is saved the same way as a plain one.
                    case WebView.HitTestResult.IMAGE_TYPE:
                        //处理长按图片的菜单项
                        Log.d("WEBVIEWCLICK", "处理长按图片的菜单项5");
                        // For both image types getExtra returns the image URL; it is stored in a
                        // field because SaveImage reads saveImageUrl instead of taking execute
                        // arguments.
                        saveImageUrl = hitTestResult.getExtra();

                        new SaveImage().execute();
                        // Returning true consumes the long press; every other hit type only logs
                        // and returns false.
                        return true;
                    case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                        Log.d("WEBVIEWCLICK", "超链接7");
                        break;
                    case WebView.HitTestResult.EDIT_TEXT_TYPE:
                        Log.d("WEBVIEWCLICK", "选中的文字类型9");
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Set only by getApiToken's success handler; while it is empty, refresh, load-more and
     * category taps fetch a new token instead of querying.
     */
    String accessToken;

    //获取accessToken
    private void getApiToken() {
        RequestParams params = new RequestParams();
        // The timestamp is 100000 ms (100 s) behind the device clock; for example, a clock reading
        // of 1000100000 gives 1000000000. The same value is sent as timestamp and used in the
        // signed string.
        long time = System.currentTimeMillis() - 100000;
        params.put("api_id", "YOUR_API_ID");
        params.put("timestamp", time + "");
        // The signature is the MD5 hex of appId&, the id, timestamp&, the time, # and the secret
        // joined with no other separators; toUpperCase is needed because getMd5 returns lowercase.
        params.put("sign", getMd5("appId&" + "YOUR_API_ID" + "timestamp&" + time + "#" + "YOUR_API_SECRET").toUpperCase());
        HttpUtils.post(HttpManager.CKT + "/apiToken/getApiToken.do", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure only shows the raw response text; accessToken stays unset, so the next
                // refresh or page load tries again.
                ToastUtil.getInstance().showErrorMsg(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    // code is read with getString, which JSONObject coerces, so both a numeric 200
                    // and the string "200" pass.
                    JSONObject json = new JSONObject(responseString).getJSONObject("body");
                    if ("200".equals(json.getString("code"))) {
                        accessToken = json.getJSONObject("data").getString("accessToken");
                        // The first query runs straight from here, which is how the grid fills
                        // after initView and after every token refetch.
                        queryTemplateForApiUser(json.getJSONObject("data").getString("accessToken"),leftBeansList.get(leftAdapter.getmCurrentItem()).getId());
                    } else {
                        ToastUtil.getInstance().showErrorMsg(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed; no token is stored and no message is
                    // shown.
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * One-based page number shared by every query path: refresh and category taps set it to 1, and
     * load-more increments it before querying.
     */
    private int page_no =  1;
    private void queryTemplateForApiUser(String accessToken,String kindId) {

        try {
            RequestParams params = new RequestParams();
            params.put("kind_id", kindId);//列表页ID 文件夹标识
            params.put("page_no", page_no);//页码
            params.put("api_token", accessToken);
            params.put("terminal_type", 1);
            // The keyword is read from the search box on every request, so paging and category
            // changes keep the current search text.
            params.put("keyword", et_four.getText().toString().trim());
            HttpUtils.post(HttpManager.CKT + "/api/queryTemplateForApiUser", params, new TextHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    // Both indicators are finished whichever one started the request, and this
                    // runs after success and after failure.
                    super.onFinish();
                    refresh.finishLoadMore();
                    refresh.finishRefresh();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                   ToastUtil.getInstance().showErrorMsg(responseString);
                     loadingDialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                      loadingDialog.dismiss();
                    try {
                        JSONObject jsonBody = new JSONObject(responseString).getJSONObject("body");
                        // Here code is read with getInt, unlike the token request, which compares
                        // it as a string.
                        if (200 == jsonBody.getInt("code")) {
                            // Page 1 replaces the grid contents; later pages append to the
                            // existing list.
                            if (page_no == 1) {
                                templates.clear();
                            }
                            // mPosition is the size before appending: 20 existing items plus 20
                            // parsed ones give notifyItemRangeInserted(20, 20). When the list
                            // started empty, including right after the page-1 clear,
                            // notifyDataSetChanged is used instead.
                            int mPosition = templates.size();
                            JSONArray json = jsonBody.getJSONObject("data").getJSONArray("queryDesignTemplateBeanList");
                            for (int i = 0; i < json.length(); i++) {
                                templates.add(builder.create().fromJson(json.getJSONObject(i).toString(), HbBean.PddRpBeanItem.class));
                            }
                            if (mPosition == 0) {
                                templateAdapter.notifyDataSetChanged();
                            } else {
                                templateAdapter.notifyItemRangeInserted(mPosition, templates.size() - mPosition);
                            }
                        } else {
                            // On a non-200 code the list and the adapter are left unchanged and
                            // the server's msg is shown.
                            ToastUtil.getInstance().showErrorMsg(jsonBody.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request are only logged.
            LogUtil.e("backdata", e.toString());
        }
    }

    public void androidToJs() {
        mWebView.addJavascriptInterface(new JsInterface(getActivity()), "test");
    }

    /**
     * 自定义方法被JS调用
     */
    private class JsInterface {
        private Context mContext;
        WebView webView;

        public JsInterface(Context context) {
            this.mContext = context;
            webView = mWebView;
        }

        /**
         * Called by page JavaScript on a WebView background thread, not the main thread; it keeps
         * the URL in payBeforImg for the payment screen and then places the order.
         */
        @JavascriptInterface
        public void onPay(String surl) {
            Log.d("WEBVIEWCLICK", "onPay" + surl);
            payBeforImg = surl;
            order(surl);

        }
    }


    /**
     * When the stored isSuccess is "0", calls the page's test.onPaySuccess() once and sets the
     * flag back to "1" so later resumes do not repeat the call.
     */
    @Override
    public void onResume() {
        if ("0".equals(SPUtils.get(mContext, "isSuccess", ""))) {
            mWebView.loadUrl("javascript:test.onPaySuccess()");
            SPUtils.put(mContext, "isSuccess", "1");
        }
        super.onResume();
    }

    /**
     * Uses its own local map, separate from the login map field, and posts the stored login token
     * and the image URL through HttpManager.orderBill.
     */
    private void order(String photo_url) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", SPUtils.get(mContext, "token", "").toString());
        // Concatenating with "" turns a null URL into the text null instead of throwing.
        map.put("photo_url", photo_url + "");
        LogUtil.d("order", String.valueOf(map.get("photo_url")));
        SubjectPost subscriber = new SubjectPost(new ProgressSubscriber(new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {
                JsonObject json = JSONUtils.getAsJsonObject(o);
                Bundle bundle = new Bundle();
                // The response's order_id and allprice are passed on as order_id and price, with
                // imgSrc taken from payBeforImg, which onPay set.
                bundle.putString("order_id", json.get("order_id").getAsString());
                bundle.putString("price", json.get("allprice").getAsString());
                bundle.putString("imgSrc", payBeforImg);
                bundle.putString("qqqq", "qqqq");
                StartActivityUtil.startActivity(getActivity(), OrderPayMoneyActivity.class, bundle);
            }

            @Override
            public void onFail(Object o) {
                ToastUtil.getInstance().showErrorMsg(o.toString());
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {

            }
        }, mContext, true, false, "支付中..."), map);
        HttpManager.getInstance().orderBill(subscriber);
    }

    private ValueCallback<Uri> mUploadMessage;  // 表单的数据信息
    private ValueCallback<Uri[]> mFilePathCallback; // 表单的数据信息
    /**
     * createImageFile first sets this to a plain path, then onShowFileChooser sets it to a file:
     * URI string; it is read when a camera result arrives with no data.
     */
    private String mCameraPhotoPath;  // 照相机拍照路径
    /**
     * The two request codes tell onActivityResult which callback field to answer: 1 for
     * mFilePathCallback, 2 for mUploadMessage.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1;  // 表单的结果回调
    private final static int FILECHOOSER_RESULTCODE = 2;  // 表单的结果回调

    /**
     * Always points at the same tmp.png at the root of external storage and creates it empty if it
     * is absent; a creation error is only printed and the File is still returned, so every capture
     * overwrites the previous one.
     */
    @SuppressLint("SdCardPath")
    private File createImageFile() {
        File imageStorageDir = new File(Environment.getExternalStorageDirectory() + "/", "tmp.png");
        mCameraPhotoPath = imageStorageDir.getAbsolutePath();

        if (!imageStorageDir.exists()) {
            try {
                imageStorageDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return imageStorageDir;
    }

    //计算字符串的MD5摘要，返回小写十六进制字符串
    public String getMd5(String str) {
        // getBytes uses the default charset, which is UTF-8 on Android; any exception is printed
        // and null is returned.
        try {
            // 生成一个MD5加密计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 计算md5函数
            md.update(str.getBytes());
            byte[] digest = md.digest();

            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < digest.length; i++) {
                // Each signed byte is mapped to 0..255 and written as two hex digits: byte -1
                // becomes 255, giving ff, and byte 10 gets a leading zero, giving 0a, so the 16
                // bytes give 32 characters.
                int c = digest[i];
                if (c < 0) {
                    c += 256;
                }
                if (c < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(c));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //将String 类型转为时间戳
    public static String dateToStamp(String s) throws ParseException {
        String res;
        // Parses in the device's default time zone, so the same text gives different results in
        // different zones; the epoch start plus one second, parsed in a UTC zone, gives "1000".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(s);
        } catch (java.text.ParseException e) {
            // The checked java.text.ParseException is rethrown as android.net.ParseException,
            // which is unchecked, so callers need no catch.
            throw new ParseException(e.getMessage());
        }

        long ts = date.getTime();
        res = String.valueOf(ts);
        return res;
    }

    /**
     * Sends a chooser or camera result back to whichever WebView callback is waiting, chosen by
     * request code, and then clears that callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Without a waiting legacy callback the result is dropped, and this early return skips
            // super.
            if (null == this.mUploadMessage) {
                return;
            }
            Uri result = null;

            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }

            if (result != null) {
                String imgFilePath = IndexFragment.getRealFilePath(getActivity(), result);
                if(!TextUtils.isEmpty(imgFilePath)){
                    result = Uri.parse("file:///" + imgFilePath);
                }
            }

            // The callback is always answered, with null when the user cancels, and then cleared
            // so the next chooser can store a fresh one.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == INPUT_FILE_REQUEST_CODE) {
            if (null == mFilePathCallback) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK with no data is taken as a camera capture written to the EXTRA_OUTPUT
                // file, so the stored file: path is returned.
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // results stays null when the user cancels or no URI can be found, and WebView
            // receives that null as "nothing chosen".
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }
        // super also runs after either request code has been handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set by JsInterface.onPay and read when the order response opens the payment screen.
     */
    String payBeforImg;
    /**
     * Written by the long-press handler just before SaveImage runs; SaveImage reads this field,
     * not its varargs.
     */
    String saveImageUrl;

    /**
     * Downloads the long-pressed image into the Download folder of external storage off the main
     * thread, then reports the saved path or the error in a toast.
     */
    private class SaveImage extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            String result;
            try {
                String sdcard = Environment.getExternalStorageDirectory().toString();
                File file = new File(sdcard + "/Download");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The extension is everything from the URL's last dot onward, including any query
                // text after it; a URL with no dot makes substring(-1) throw, which ends up as the
                // failure message.
                int idx = saveImageUrl.lastIndexOf(".");
                String ext = saveImageUrl.substring(idx);
                // Names the file with the current time in milliseconds, so repeated saves of the
                // same image create separate files.
                file = new File(sdcard + "/Download/" + new Date().getTime() + ext);
                InputStream inputStream = null;
                URL imageurl = new URL(saveImageUrl);
                HttpURLConnection conn = (HttpURLConnection) imageurl.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(20000);
                // For any status other than 200 inputStream stays null, so the read below throws
                // and the catch reports the failure.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                }
                byte[] buffer = new byte[4096];
                int len = 0;
                FileOutputStream outStream = new FileOutputStream(file);
                while ((len = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                outStream.close();
                result = "图片已保存至：" + file.getAbsolutePath();
            } catch (Exception e) {
                result = "保存失败！" + e.getLocalizedMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread with either the saved path or the failure text from
            // doInBackground.
            Toast.makeText(getActivity(), "" + result, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Left empty: loading starts in initView, not when the fragment first becomes visible.
     */
    @Override
    protected void lazyload() {

    }
    /**
     * These BaseFragment view callbacks are empty; progress is shown through loadingDialog, the
     * refresh layout and the subscribers' own dialogs instead.
     */
    @Override
    public void showProgress() {
    }
    @Override
    public void hideProgress() {
    }
    @Override
    public void errorMsg(String msg) {
    }

}
