/*
 * Re-encodes the tool's source bitmap as JPEG at the chosen quality and compares the file size
 * before with the encoded size after.
 */
package com.ps.zhiruan.view.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Compresses the picture as JPEG at a chosen quality, showing the size before and after. */
public class CompressSizeActivity extends PicToolActivity {
    private static final int[] QUALITIES = {80, 50, 20};

    @Override
    protected String title() {
        return "图片压缩";
    }

    @Override
    protected String[] options() {
        return new String[]{"清晰(80)", "标准(50)", "最小(20)"};
    }

    @Override
    protected void onOption(int index) {
        // The options and QUALITIES share an index: 0 is 80, 1 is 50 and 2 is 20.
        quality = QUALITIES[index];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] bytes = out.toByteArray();
        showResult(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        long before = new File(getIntent().getStringExtra("path")).length();
        // Sizes are whole KB by integer division: 2,560,000 bytes shows as 2500KB, and anything
        // under 1024 bytes shows as 0KB.
        picInfo.setText("压缩前：" + before / 1024 + "KB  压缩后：" + bytes.length / 1024 + "KB");
    }
}
