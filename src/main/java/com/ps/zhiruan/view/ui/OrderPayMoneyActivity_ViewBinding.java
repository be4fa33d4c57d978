/*
 * Binds thirteen views of the payment layout to OrderPayMoneyActivity's fields and routes taps on
 * txt_back and btn_ok to the activity's onViewClicked(View). The passed view lets that method
 * switch on the id. Both listeners debounce, so a fast double tap is collapsed into a single call.
 * unbind() nulls every field, detaches both listeners and may run only once.
 */
package com.ps.zhiruan.view.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ps.zhiruan.R;

public class OrderPayMoneyActivity_ViewBinding implements Unbinder {
  private OrderPayMoneyActivity target;

  /**
   * The back view and the confirm view are both kept so that unbind() can remove their listeners.
   */
  private View view2131231247;

  private View view2131230788;

  @UiThread
  public OrderPayMoneyActivity_ViewBinding(OrderPayMoneyActivity target) {
    // With no root given, lookups use the window's decor view, so the content view must be set
    // before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderPayMoneyActivity_ViewBinding(final OrderPayMoneyActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws at once if the layout lacks the id or the view has a different type,
    // instead of leaving a null field for later code.
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    target.rbPayZfb = Utils.findRequiredViewAsType(source, R.id.rb_pay_zfb, "field 'rbPayZfb'", RadioButton.class);
    target.rbPayWx = Utils.findRequiredViewAsType(source, R.id.rb_pay_wx, "field 'rbPayWx'", RadioButton.class);
    target.txtRight = Utils.findRequiredViewAsType(source, R.id.txt_right, "field 'txtRight'", TextView.class);
    target.txtPrice = Utils.findRequiredViewAsType(source, R.id.txt_price, "field 'txtPrice'", TextView.class);
    target.txt_price1 = Utils.findRequiredViewAsType(source, R.id.txt_price1, "field 'txt_price1'", TextView.class);
    target.txt_price2 = Utils.findRequiredViewAsType(source, R.id.txt_price2, "field 'txt_price2'", TextView.class);
    target.realImg = Utils.findRequiredViewAsType(source, R.id.realImg, "field 'realImg'", ImageView.class);
    target.xkxy_check = Utils.findRequiredViewAsType(source, R.id.xkxy_check, "field 'xkxy_check'", LinearLayout.class);
    target.oneRbtn = Utils.findRequiredViewAsType(source, R.id.oneRbtn, "field 'oneRbtn'", RadioButton.class);
    target.twoRbtn = Utils.findRequiredViewAsType(source, R.id.twoRbtn, "field 'twoRbtn'", RadioButton.class);
    target.threeRbtn = Utils.findRequiredViewAsType(source, R.id.threeRbtn, "field 'threeRbtn'", RadioButton.class);
    target.rb_pay_mi = Utils.findRequiredViewAsType(source, R.id.rb_pay_mi, "field 'rb_pay_mi'", RadioButton.class);
    // txt_back and btn_ok share onViewClicked(View), which tells them apart by the id of the view
    // passed in.
    view = Utils.findRequiredView(source, R.id.txt_back, "method 'onViewClicked'");
    view2131231247 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onViewClicked'");
    view2131230788 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderPayMoneyActivity target = this.target;
    // Because target is nulled before the fields are cleared, a repeated unbind() ends up here and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTitle = null;
    target.rbPayZfb = null;
    target.rbPayWx = null;
    target.txtRight = null;
    target.txtPrice = null;
    target.txt_price1 = null;
    target.txt_price2 = null;
    target.realImg = null;
    target.xkxy_check = null;
    target.oneRbtn = null;
    target.twoRbtn = null;
    target.threeRbtn = null;
    target.rb_pay_mi = null;

    // Removing the listeners keeps the detached views from calling into the activity after
    // unbinding.
    view2131231247.setOnClickListener(null);
    view2131231247 = null;
    view2131230788.setOnClickListener(null);
    view2131230788 = null;
  }
}
