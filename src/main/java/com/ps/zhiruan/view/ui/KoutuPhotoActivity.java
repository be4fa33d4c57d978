package com.ps.zhiruan.view.ui;

/** Cut-out: the picture's subject on a transparent background, saved as PNG. */
public class KoutuPhotoActivity extends CutoutActivity {

    @Override
    protected String title() {
        return "智能抠图";
    }

    @Override
    protected String[] options() {
        return new String[0];
    }

    @Override
    protected void onOption(int index) {
    }

    @Override
    protected int orderType() {
        return 3;
    }
}
