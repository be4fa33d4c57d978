/*
 * Builds a printable sheet of identical one-inch photos and shows it as the result to save.
 */
package com.ps.zhiruan.view.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/** Tiles one-inch copies (295 x 413 px) of the picture's centred 295:413 part on a six-inch sheet (1800 x 1200 px). */
public class PicPaiBanActivity extends PicToolActivity {
    static final int SHEET_W = 1800;
    static final int SHEET_H = 1200;
    static final int PHOTO_W = 295;
    static final int PHOTO_H = 413;

    @Override
    protected String title() {
        return "冲印排版";
    }

    @Override
    protected String[] options() {
        return new String[]{"一寸排版"};
    }

    @Override
    protected void onOption(int index) {
        // The centred part already has the photo's aspect, so scaling it to 295 x 413 does not
        // distort it.
        Bitmap photo = Bitmap.createScaledBitmap(centredPart(PHOTO_W, PHOTO_H), PHOTO_W, PHOTO_H, true);
        Bitmap sheet = Bitmap.createBitmap(SHEET_W, SHEET_H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sheet);
        canvas.drawColor(Color.WHITE);
        // 1800 / 295 gives 6 columns and 1200 / 413 gives 2 rows, so the sheet holds 12 photos.
        int cols = SHEET_W / PHOTO_W;
        int rows = SHEET_H / PHOTO_H;
        // Leftover space is split into equal gaps around and between cells: (1800 - 1770) / 7 = 4
        // px across and (1200 - 826) / 3 = 124 px down, so the last column ends at 1794.
        int gapX = (SHEET_W - cols * PHOTO_W) / (cols + 1);
        int gapY = (SHEET_H - rows * PHOTO_H) / (rows + 1);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                canvas.drawBitmap(photo, gapX + c * (PHOTO_W + gapX), gapY + r * (PHOTO_H + gapY), null);
            }
        }
        showResult(sheet);
        picInfo.setText(cols * rows + " 张一寸照");
    }
}
