/*
 * Base screen for the single-picture tools. initEventAndData creates one equal-width button per
 * entry of options(), wires 保存 to save, and decodes the "path" file into source, which is also
 * shown as the first result. Subclasses turn a tap into a new result through showResult, or change
 * format, and saveResult writes whatever result holds at that moment. If decoding fails, source
 * stays null: the option buttons do nothing and saving reports there is nothing to save.
 */
package com.ps.zhiruan.view.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.util.ToastUtil;
import com.ps.zhiruan.R;
import com.ps.zhiruan.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A photo tool: the picture of the "path" extra, a row of options that each make the result, and
 * 保存, which writes the result into the pictures folder.
 */
public abstract class PicToolActivity extends BaseActivity {
    /**
     * The decoded picture; the tools shown here only read it.
     */
    protected Bitmap source;
    /**
     * What is on screen and what saveResult writes; it starts as source itself.
     */
    protected Bitmap result;
    protected ImageView picImg;
    protected TextView picInfo;
    /**
     * Compression settings and extension used by saveResult; JPEG at quality 100 unless a tool
     * changes them.
     */
    protected Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    protected int quality = 100;

    protected abstract String title();

    protected abstract String[] options();

    /** Makes the result of the option at index. */
    protected abstract void onOption(int index);

    @Override
    protected void createPresenter() {
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_pic_tool;
    }

    @Override
    protected void initEventAndData() {
        setTitleBar(title());
        picImg = findViewById(R.id.pic_img);
        picInfo = findViewById(R.id.pic_info);
        LinearLayout row = findViewById(R.id.pic_options);
        String[] names = options();
        for (int i = 0; i < names.length; i++) {
            final int index = i;
            Button button = new Button(this);
            button.setText(names[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until a picture has loaded, since every tool reads source.
                    if (source != null) {
                        onOption(index);
                    }
                }
            });
            // Width 0 with weight 1 splits the row equally among the buttons.
            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        loadSource();
    }

    protected void loadSource() {
        String path = getIntent().getStringExtra("path");
        source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            ToastUtil.getInstance().showErrorMsg("图片读取失败");
            return;
        }
        showResult(source);
    }

    /** The picture's centred part of ratio rw:rh, as large as it fits. */
    protected Bitmap centredPart(int rw, int rh) {
        int w = source.getWidth();
        int h = source.getHeight();
        int cw = w;
        // Tries full width first, with the height taken from the ratio; if that is taller than the
        // picture, it fits the height instead. For a 1000 x 800 picture at 16:9, ch = 562 and the
        // part starts at y = 119. At 3:4, ch = 1333 is too tall, so the part is 600 x 800 starting
        // at x = 200. Integer division rounds down.
        int ch = w * rh / rw;
        if (ch > h) {
            ch = h;
            cw = h * rw / rh;
        }
        return Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    protected void showResult(Bitmap bitmap) {
        result = bitmap;
        picImg.setImageBitmap(bitmap);
    }

    protected void save() {
        saveResult();
    }

    /** Writes the result into the pictures folder and toasts its path. */
    protected String saveResult() {
        if (result == null) {
            ToastUtil.getInstance().showErrorMsg("没有可保存的图片");
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Any format other than PNG or JPEG gets .webp.
        String ext = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        // The current time in milliseconds keeps successive saves from overwriting each other.
        File file = new File(dir, "zhiruan_" + System.currentTimeMillis() + ext);
        try (FileOutputStream out = new FileOutputStream(file)) {
            result.compress(format, quality, out);
        } catch (IOException e) {
            ToastUtil.getInstance().showErrorMsg("保存失败：" + e.getMessage());
            return null;
        }
        ToastUtil.getInstance().showSuccessMsg("已保存至：" + file.getAbsolutePath());
        // Returns the saved path, or null after either error toast.
        return file.getAbsolutePath();
    }
}
