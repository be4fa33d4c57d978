/*
 * Scales the whole source, stretching it if the aspect differs, to the width and height typed into
 * two fields that this tool reveals below the options.
 */
package com.ps.zhiruan.view.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.common.util.ToastUtil;
import com.ps.zhiruan.R;

/** Scales the picture to a width and height in pixels. */
public class PicSizeActivity extends PicToolActivity {

    @Override
    protected String title() {
        return "修改尺寸";
    }

    @Override
    protected String[] options() {
        return new String[]{"确定尺寸"};
    }

    @Override
    protected void initEventAndData() {
        // The base setup runs first, building the option row and loading the source; only then is
        // the hidden size row shown.
        super.initEventAndData();
        findViewById(R.id.pic_size_row).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onOption(int index) {
        int width = number(R.id.et_width);
        int height = number(R.id.et_height);
        // Empty, non-numeric and negative input all come out as zero or below, so this one check
        // rejects them all.
        if (width <= 0 || height <= 0) {
            ToastUtil.getInstance().showErrorMsg("请输入正确的宽和高");
            return;
        }
        showResult(Bitmap.createScaledBitmap(source, width, height, true));
        picInfo.setText(width + " x " + height);
    }

    private int number(int id) {
        String text = ((EditText) findViewById(id)).getText().toString().trim();
        try {
            return text.isEmpty() ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
