package com.ps.zhiruan.view.ui;

/** ID photo: the cut-out of the "path" url, turned when "isxuanzhuan", in front of white, blue or red. */
public class ChangeColorZhenJianZhaoActivity extends CutoutActivity {

    @Override
    protected String title() {
        return "证件照";
    }

    @Override
    protected void loadSource() {
        loadCutout(getIntent().getStringExtra("path"));
    }

    @Override
    protected void onCutout() {
        showOnBackground(0);
    }

    @Override
    protected int orderType() {
        return 2;
    }
}
