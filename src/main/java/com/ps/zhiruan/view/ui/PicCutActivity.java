/*
 * Crops the source to the centred part of the tapped button's ratio, using
 * PicToolActivity.centredPart, and shows the part's pixel size.
 */
package com.ps.zhiruan.view.ui;

import android.graphics.Bitmap;

/** Crops the picture, centred, to 1:1, 3:4, 4:3 or 16:9. */
public class PicCutActivity extends PicToolActivity {
    /**
     * Rows match options() by index, width first, so "3:4" gives a portrait part.
     */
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
        Bitmap part = centredPart(RATIOS[index][0], RATIOS[index][1]);
        showResult(part);
        picInfo.setText(part.getWidth() + " x " + part.getHeight());
    }
}
