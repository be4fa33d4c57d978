/*
 * Binds each poster template's title and image into the list layout passed in.
 */
package com.ps.zhiruan.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ps.zhiruan.R;
import com.ps.zhiruan.domain.HbBean;

import java.util.List;

/** The poster templates: each one's image and title. */
public class HbListAdapter extends BaseQuickAdapter<HbBean.PddRpBeanItem, BaseViewHolder> {

    public HbListAdapter(int layoutResId, List<HbBean.PddRpBeanItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HbBean.PddRpBeanItem item) {
        helper.setText(R.id.hb_title, item.templateTitle);
        ImageView image = helper.getView(R.id.hb_img);
        // Glide ties the load to the image view, so a recycled row drops its old load before the
        // new image arrives.
        Glide.with(image.getContext()).load(item.designTemplateImageUrl).into(image);
    }
}
