/*
 * A base class for the cut-out screens. loadSource uploads the file named by the "path" extra, and
 * loadCutout downloads the returned image into source and records its address in cutoutUrl. The
 * options repaint it over a solid colour. save orders through HttpManager.orderBill, opens
 * OrderPayMoneyActivity, and calls saveResult only when that screen returns RESULT_OK. Subclasses
 * supply the title and orderType and may override loadSource and onCutout.
 */
package com.ps.zhiruan.view.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import com.common.net.entity.SubjectPost;
import com.common.net.listener.HttpOnNextListener;
import com.common.net.subscribers.ProgressSubscriber;
import com.common.net.util.JSONUtils;
import com.common.util.ToastUtil;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ps.zhiruan.http.HttpManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cut-out screens: the picture goes to the cut-out service (as MainActivity.KouTu sends it),
 * the answer's transparent cut-out is shown, and 保存 goes through an order and its payment.
 */
public abstract class CutoutActivity extends PicToolActivity {
    /**
     * Shares its index with BACKGROUND_NAMES: 0 is white, 1 blue and 2 red, and an index outside 0
     * to 2 throws.
     */
    static final int[] BACKGROUNDS = {Color.WHITE, Color.parseColor("#438EDB"), Color.parseColor("#D9001B")};
    static final String[] BACKGROUND_NAMES = {"白底", "蓝底", "红底"};
    /**
     * The request code that ties the payment screen's result back to onActivityResult.
     */
    private static final int PAY_REQUEST = 20;
    /**
     * Null until a cut-out has loaded, and save refuses to order without it.
     */
    protected String cutoutUrl;

    /** Order type of HttpManager.orderBill: 2 ID photo, 3 picture. */
    protected abstract int orderType();

    @Override
    protected void loadSource() {
        // PNG, unlike JPEG, can keep the cut-out's transparent pixels.
        format = Bitmap.CompressFormat.PNG;
        upload(new File(getIntent().getStringExtra("path")));
    }

    private void upload(File file) {
        try {
            RequestParams params = new RequestParams();
            params.put("img", file);
            // The token goes both as a form field and as a header on this request's own client.
            params.put("token", token);
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", token);
            client.post(HttpManager.KOU + "/app.php?c=Photo&a=koutu", params, new TextHttpResponseHandler() {
                @Override
                public void onStart() {
                    // onStart and onFinish bracket the upload with the loading dialog, whatever
                    // the outcome.
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastUtil.getInstance().showErrorMsg(responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        if (json.getInt("code") == 0) {
                            // Code 0 carries the cut-out's address in data.url, which is then
                            // fetched.
                            loadCutout(json.getJSONObject("data").getString("url"));
                        } else {
                            ToastUtil.getInstance().showErrorMsg(json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // A reply that isn't JSON, or that lacks code, url or, on failure, msg,
                        // ends here.
                        ToastUtil.getInstance().showErrorMsg("抠图失败");
                    }
                }
            });
        } catch (FileNotFoundException e) {
            // params.put throws when the file is missing or unreadable, before anything is sent.
            ToastUtil.getInstance().showErrorMsg("图片读取失败");
        }
    }

    /** Fetches the cut-out at url; turned a quarter when the "isxuanzhuan" extra asks. */
    protected void loadCutout(final String url) {
        new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // Bytes that aren't an image decode to null.
                Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
                if (bitmap == null) {
                    ToastUtil.getInstance().showErrorMsg("图片读取失败");
                    return;
                }
                if (getIntent().getBooleanExtra("isxuanzhuan", false)) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);
                    // A 90-degree turn swaps the sides, so a 300x400 cut-out becomes 400x300.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                // cutoutUrl is set only after a successful decode, so save stays blocked until
                // then.
                cutoutUrl = url;
                source = bitmap;
                showResult(bitmap);
                // onCutout runs last, after source is set, so a subclass can draw from source
                // there, as showOnBackground does.
                onCutout();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                ToastUtil.getInstance().showErrorMsg("图片读取失败");
            }
        });
    }

    /** Called once the cut-out is shown. */
    protected void onCutout() {
    }

    /** The options: a background colour behind the cut-out. */
    @Override
    protected String[] options() {
        return BACKGROUND_NAMES;
    }

    @Override
    protected void onOption(int index) {
        showOnBackground(index);
    }

    /** The cut-out in front of a solid background colour. */
    protected void showOnBackground(int index) {
        // The same size as the cut-out, so the colour shows through every transparent pixel drawn
        // over it.
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BACKGROUNDS[index]);
        canvas.drawBitmap(source, 0, 0, null);
        // JPEG now, because the solid fill leaves the picture fully opaque.
        format = Bitmap.CompressFormat.JPEG;
        showResult(bitmap);
        picInfo.setText(BACKGROUND_NAMES[index]);
    }

    /** 保存: an order for the cut-out, its payment, then the save. */
    @Override
    protected void save() {
        // Before a cut-out has loaded there is nothing to order.
        if (cutoutUrl == null) {
            ToastUtil.getInstance().showErrorMsg("没有可保存的图片");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        // The order carries the remote cut-out address, not the recoloured bitmap.
        map.put("photo_url", cutoutUrl);
        map.put("type", orderType());
        HttpManager.getInstance().orderBill(new SubjectPost(new ProgressSubscriber(new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {
                JsonObject json = JSONUtils.getAsJsonObject(o);
                Intent intent = new Intent(mContext, OrderPayMoneyActivity.class);
                // The data must hold order_id and allprice, and allprice is passed on as the
                // "price" extra.
                intent.putExtra("order_id", json.get("order_id").getAsString());
                intent.putExtra("price", json.get("allprice").getAsString());
                intent.putExtra("imgSrc", cutoutUrl);
                // Started for a result, so the payment outcome comes back under PAY_REQUEST.
                startActivityForResult(intent, PAY_REQUEST);
            }

            @Override
            public void onFail(Object o) {
                // HttpManager passes a message string here, so toString shows it unchanged.
                ToastUtil.getInstance().showErrorMsg(o.toString());
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onStart() {
            }
        }, this, true, false, "下单中..."), map));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAY_REQUEST && resultCode == RESULT_OK) {
            // Only a RESULT_OK return from the payment screen triggers the save; any other return
            // saves nothing.
            saveResult();
        }
    }
}
