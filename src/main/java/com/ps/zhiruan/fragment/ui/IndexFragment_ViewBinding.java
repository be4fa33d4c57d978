/*
 * Connects the four header views of an IndexFragment's layout to its onViewClicked method, and
 * undoes that in unbind. The constructor looks up each id, keeps the view in its own field and
 * sets a listener that forwards the click. unbind clears those listeners and references so the
 * views stop holding the fragment.
 */
package com.ps.zhiruan.fragment.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ps.zhiruan.R;

public class IndexFragment_ViewBinding implements Unbinder {
  private IndexFragment target;

  private View view2131230916;

  private View view2131230918;

  private View view2131230917;

  private View view2131230915;

  @UiThread
  public IndexFragment_ViewBinding(final IndexFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not found in source, so the layout must contain all
    // four headers.
    view = Utils.findRequiredView(source, R.id.head_one, "method 'onViewClicked'");
    view2131230916 = view;
    // DebouncingOnClickListener drops rapid repeat clicks before forwarding to target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.head_two, "method 'onViewClicked'");
    view2131230918 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.head_three, "method 'onViewClicked'");
    view2131230917 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.head_four, "method 'onViewClicked'");
    view2131230915 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is set to null first, so a second unbind call hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131230916.setOnClickListener(null);
    view2131230916 = null;
    view2131230918.setOnClickListener(null);
    view2131230918 = null;
    view2131230917.setOnClickListener(null);
    view2131230917 = null;
    view2131230915.setOnClickListener(null);
    view2131230915 = null;
  }
}
