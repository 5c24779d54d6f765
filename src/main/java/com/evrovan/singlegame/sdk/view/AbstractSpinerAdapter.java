/*
 * Keeps its own copy of the items, so later changes to the caller's list show only after
 * refreshData is called again; rows use the platform's one-line layout, whose root is a TextView,
 * and reuse any row the list passes back.
 */
package com.evrovan.singlegame.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter for a spinner's drop-down; each row shows its item's text (String.valueOf).
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mObjects = new ArrayList<T>();

    public AbstractSpinerAdapter(Context context) {
        mContext = context;
    }

    /** Shows these items in place of the ones before. */
    public void refreshData(List<T> objects) {
        mObjects.clear();
        mObjects.addAll(objects);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow items across refreshData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list adds the row itself; the cast below relies on
            // this layout's root being a TextView.
            convertView = LayoutInflater.from(mContext).inflate(
                    android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(String.valueOf(mObjects.get(position)));
        return convertView;
    }
}
