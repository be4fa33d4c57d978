package com.ps.zhiruan.view.ui;

/** Background change: the cut-out in front of white, blue or red. */
public class ChangeBgPhotoActivity extends CutoutActivity {

    @Override
    protected String title() {
        return "更换背景";
    }

    @Override
    protected int orderType() {
        return 3;
    }
}
