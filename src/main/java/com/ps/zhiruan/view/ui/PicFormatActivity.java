/*
 * Sets the format that PicToolActivity.saveResult compresses to and takes the file extension from;
 * the shown result stays unchanged.
 */
package com.ps.zhiruan.view.ui;

import android.graphics.Bitmap;

/** Saves the picture as JPG, PNG or WEBP. */
public class PicFormatActivity extends PicToolActivity {
    /**
     * Same order as options(), so index 0, "JPG", maps to JPEG.
     */
    private static final Bitmap.CompressFormat[] FORMATS = {
            Bitmap.CompressFormat.JPEG, Bitmap.CompressFormat.PNG, Bitmap.CompressFormat.WEBP};

    @Override
    protected String title() {
        return "格式转换";
    }

    @Override
    protected String[] options() {
        return new String[]{"JPG", "PNG", "WEBP"};
    }

    @Override
    protected void onOption(int index) {
        format = FORMATS[index];
        picInfo.setText("格式：" + options()[index]);
    }
}
