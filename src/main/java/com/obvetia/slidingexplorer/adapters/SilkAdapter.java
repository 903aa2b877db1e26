/*
 * Keeps items in an in-memory list and tells the attached list view to redraw after every change.
 * Rows are made by inflating the subclass's layout for the item's view type, then passing that
 * view to onViewCreated for binding.
 */
package com.obvetia.slidingexplorer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List adapter base: each row is inflated from getLayout(view type) and bound by onViewCreated.
 */
public abstract class SilkAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final List<T> mItems = new ArrayList<T>();

    public SilkAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract int getLayout(int viewType);

    public abstract View onViewCreated(int index, View recycled, T item);

    public void add(T item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void set(T[] items) {
        mItems.clear();
        mItems.addAll(Arrays.asList(items));
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void remove(int index) {
        mItems.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int index) {
        return mItems.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Positions double as ids, so an id no longer names the same item once rows are removed or
        // replaced.
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, so onViewCreated must reset every field it sets; the
        // recycled view matches the row's layout only when the subclass reports getViewTypeCount
        // and getItemViewType consistently.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(getLayout(getItemViewType(index)), parent, false);
        }
        return onViewCreated(index, convertView, getItem(index));
    }
}
