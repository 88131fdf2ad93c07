/*
 * Adapter that shows a list of strings, one per row, in the list_item_selection layout.
 */
package com.fensatro.hdclass.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensatro.hdclass.common.ResourceIds;

import java.util.ArrayList;

public class SelectionListAdapter extends BaseAdapter {

    private ArrayList<String> items;
    private LayoutInflater inflater;

    public SelectionListAdapter(Context context, ArrayList<String> items) {
        inflater = LayoutInflater.from(context);
        // Keeps the caller's list itself, so later changes to it show once notifyDataSetChanged is
        // called.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, e.g. the third row has id 2.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list passes one and inflates only when it is null.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceIds.Layout.list_item_selection, parent, false);
        }

        TextView textView = convertView.findViewById(ResourceIds.Id.tv_selection);
        textView.setText(items.get(position));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
