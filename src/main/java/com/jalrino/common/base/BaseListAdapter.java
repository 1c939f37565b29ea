/*
 * Adapts the mutable dataList for a ListView: count, item and id come from the list and the
 * position, and every row request in getView goes straight to the subclass's bindItemView, which
 * must inflate or reuse convertView itself.
 */
package com.jalrino.common.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over dataList; subclasses build each row in bindItemView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> dataList = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null dataList counts as zero rows, so the list shows nothing rather than failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindItemView(position, convertView, parent);
    }

    protected abstract View bindItemView(int position, View convertView, ViewGroup parent);
}
