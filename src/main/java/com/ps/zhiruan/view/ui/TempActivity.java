/*
 * Tool picker page: each tool view stores the chosen tool number, posts a "pic" MessageEvent on
 * the default EventBus and closes the page.
 */
package com.ps.zhiruan.view.ui;

import android.view.View;

import com.common.event.MessageEvent;
import com.ps.zhiruan.R;
import com.ps.zhiruan.base.BaseActivity;
import com.ps.zhiruan.fragment.ui.IndexFragment;

import org.greenrobot.eventbus.EventBus;

/** The tools page: a tap picks the tool (IndexFragment.current) and has MainActivity open the picker. */
public class TempActivity extends BaseActivity {
    /**
     * Array order sets the tool number, from tool_cut as 1 through tool_idphoto as 6.
     */
    private static final int[] TOOLS = {R.id.tool_cut, R.id.tool_format, R.id.tool_size,
            R.id.tool_compress, R.id.tool_paiban, R.id.tool_idphoto};

    @Override
    protected void createPresenter() {
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_temp;
    }

    @Override
    protected void initEventAndData() {
        setTitleBar("工具");
        for (int i = 0; i < TOOLS.length; i++) {
            // Copied into a final local because the listener runs after the loop has moved on.
            final int tool = i + 1;
            findViewById(TOOLS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the post, so the value is in place when subscribers handle the
                    // event.
                    IndexFragment.current = tool;
                    EventBus.getDefault().post(new MessageEvent("pic"));
                    finish();
                }
            });
        }
    }
}
