package com.ps.zhiruan.view.ui;

import android.graphics.Bitmap;

/** Crops the picture, centred, to 1:1, 3:4, 4:3 or 16:9. */
public class PicCutActivity extends PicToolActivity {
    private static final int[][] RATIOS = {{1, 1}, {3, 4}, {4, 3}, {16, 9}};

    @Override
    protected String title() {
        return "图片裁剪";
    }

    @Override
    protected String[] options() {
        return new String[]{"1:1", "3:4", "4:3", "16:9"};
    }

    @Override
    protected void onOption(int index) {
        int w = source.getWidth();
        int h = source.getHeight();
        int rw = RATIOS[index][0];
        int rh = RATIOS[index][1];
        int cw = w;
        int ch = w * rh / rw;
        if (ch > h) {
            ch = h;
            cw = h * rw / rh;
        }
        showResult(Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch));
        picInfo.setText(cw + " x " + ch);
    }
}
