/*
 * A list adapter for template categories that shows each LeftBean's name in a TextView row. A row
 * is styled as current only when setClick(true) is set and setCurrentItem names it. The setters
 * don't refresh the list, so callers notify it afterwards.
 */
package com.ps.zhiruan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ps.zhiruan.R;
import com.ps.zhiruan.domain.LeftBean;

import java.util.ArrayList;
import java.util.List;

/** The template categories; the current one is marked. */
public class HbLeftListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so getCount is 0 until setData is called; setData must get a non-null list,
     * since getCount reads it.
     */
    private List<LeftBean> data = new ArrayList<>();
    private int mCurrentItem;
    private boolean isClick;

    public HbLeftListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<LeftBean> data) {
        this.data = data;
    }

    public void setCurrentItem(int currentItem) {
        this.mCurrentItem = currentItem;
    }

    public int getmCurrentItem() {
        return mCurrentItem;
    }

    public void setClick(boolean click) {
        this.isClick = click;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public LeftBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of hb_left_item must be a TextView, because both fresh and recycled views are
        // cast to one.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.hb_left_item, parent, false));
        view.setText(data.get(position).getName());
        // Example: with setClick(true) and item 2 current, only row 2 gets the white background
        // and blue text; with isClick false, no row is marked.
        boolean current = isClick && position == mCurrentItem;
        view.setSelected(current);
        // Colours are set on every row, because a recycled view may still carry another row's
        // current style.
        view.setBackgroundColor(current ? Color.WHITE : Color.parseColor("#EEEEEE"));
        view.setTextColor(current ? Color.parseColor("#1E88E5") : Color.parseColor("#212121"));
        return view;
    }
}
