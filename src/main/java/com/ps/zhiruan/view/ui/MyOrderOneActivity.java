/*
 * Lists the user's orders of the type given in the intent and lets the user pay for unpaid ones.
 * The orders list is shared: getOrderList refills it from the backend reply, the adapter draws it,
 * and the click handler reads from it by position, so all three stay in step. A tap on an order
 * whose status is not "1" opens OrderPayMoneyActivity for a result, passing the order's id, price
 * and picture. A RESULT_OK answer reloads the list, so the paid order then shows as paid.
 */
package com.ps.zhiruan.view.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.net.entity.SubjectPost;
import com.common.net.listener.HttpOnNextListener;
import com.common.net.subscribers.ProgressSubscriber;
import com.common.util.ToastUtil;
import com.google.gson.Gson;
import com.ps.zhiruan.R;
import com.ps.zhiruan.base.BaseActivity;
import com.ps.zhiruan.domain.OrderListBean;
import com.ps.zhiruan.http.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The user's orders of one type ("type"); an unpaid one opens its payment. */
public class MyOrderOneActivity extends BaseActivity {
    /**
     * Request code that picks out the payment screen's answer in onActivityResult.
     */
    private static final int PAY_REQUEST = 10;
    /**
     * Backs the adapter directly, so it is cleared and refilled in place rather than replaced; the
     * adapter holds this same list.
     */
    private final List<OrderListBean.Item> orders = new ArrayList<>();
    private BaseQuickAdapter<OrderListBean.Item, BaseViewHolder> adapter;
    private TextView empty;

    @Override
    protected void createPresenter() {
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_my_order_one;
    }

    @Override
    protected void initEventAndData() {
        setTitleBar(getIntent().getStringExtra("title"));
        // Shown only when the list is empty after a load, including when the reply carries no list
        // at all.
        empty = findViewById(R.id.order_empty);
        RecyclerView list = findViewById(R.id.order_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<OrderListBean.Item, BaseViewHolder>(R.layout.order_item, orders) {
            @Override
            protected void convert(BaseViewHolder helper, OrderListBean.Item item) {
                // Status "1" reads as paid; any other value, null included, reads as unpaid and
                // makes the row tappable for payment.
                helper.setText(R.id.order_title, item.title)
                        .setText(R.id.order_num, "订单号：" + item.order_num)
                        .setText(R.id.order_time, item.create_time)
                        .setText(R.id.order_price, "￥" + item.allprice)
                        .setText(R.id.order_status, "1".equals(item.status) ? "已支付" : "待支付");
                ImageView image = helper.getView(R.id.order_img);
                Glide.with(image.getContext()).load(item.photo_url).into(image);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                OrderListBean.Item item = orders.get(position);
                // Taps on paid orders do nothing; only unpaid ones go to payment.
                if (!"1".equals(item.status)) {
                    Intent intent = new Intent(mContext, OrderPayMoneyActivity.class);
                    intent.putExtra("order_id", item.id);
                    intent.putExtra("price", item.allprice);
                    intent.putExtra("imgSrc", item.photo_url);
                    startActivityForResult(intent, PAY_REQUEST);
                }
            }
        });
        list.setAdapter(adapter);
        getOrderList();
    }

    private void getOrderList() {
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        // Without a "type" extra the request asks for type 2; the account page opens this screen
        // with type 3 for its second order entry.
        map.put("type", getIntent().getIntExtra("type", 2));
        HttpManager.getInstance().getOrderList(new SubjectPost(new ProgressSubscriber(new HttpOnNextListener() {
            @Override
            public void onNext(Object result) {
                OrderListBean bean = new Gson().fromJson(result.toString(), OrderListBean.class);
                // Old rows are dropped before adding, so a reload after payment does not duplicate
                // orders.
                orders.clear();
                if (bean.list != null) {
                    orders.addAll(bean.list);
                }
                adapter.notifyDataSetChanged();
                empty.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(Object error) {
                ToastUtil.getInstance().showErrorMsg(error.toString());
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onStart() {
            }
        }, this, true, false, "获取订单..."), map));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer from the payment screen reloads; any other result leaves the
        // list as it is.
        if (requestCode == PAY_REQUEST && resultCode == RESULT_OK) {
            getOrderList();
        }
    }
}
