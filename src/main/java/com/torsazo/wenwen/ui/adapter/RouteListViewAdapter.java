/*
 * Adapter that turns the RouteItem list given at construction into ListView rows. The list is held
 * by reference, not copied. getView inflates route_list_item only for a new row, keeps its three
 * child views in a ViewHolder stored as the row's tag, and on every call refills them from the
 * item at that position.
 */
package com.torsazo.wenwen.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.map.RouteItem;

import java.util.List;

/**
 * One row per route step. A step shows its icon when icon is a drawable id, or its number when
 * index is set; -1 in either field means that part is not shown.
 */
public class RouteListViewAdapter extends BaseAdapter {
    private Activity activity;
    private List<RouteItem> routeItems;

    public RouteListViewAdapter(Activity activity, List<RouteItem> routeItems) {
        this.activity = activity;
        this.routeItems = routeItems;
    }

    @Override
    public int getCount() {
        return routeItems.size();
    }

    @Override
    public Object getItem(int position) {
        return routeItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a step only while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as its tag, so findViewById runs only for
        // newly inflated rows.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.route_list_item, null);
            viewHolder.iconImageView = (ImageView) convertView
                    .findViewById(R.id.route_icon_imageview);
            viewHolder.indexTextView = (TextView) convertView
                    .findViewById(R.id.route_index_textview);
            viewHolder.descTextView = (TextView) convertView
                    .findViewById(R.id.route_desc_textview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RouteItem routeItem = routeItems.get(position);
        // Each branch sets visibility every time, because a recycled row may still show the
        // previous step's icon or number. For example, a step with icon -1 drawn after a step with
        // an icon hides the old image.
        if (routeItem.icon != -1) {
            viewHolder.iconImageView.setImageResource(routeItem.icon);
            viewHolder.iconImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconImageView.setVisibility(View.GONE);
        }
        if (routeItem.index != -1) {
            // The int is turned into a String first, because setText with a bare int is read as a
            // string resource id.
            viewHolder.indexTextView.setText(String.valueOf(routeItem.index));
            viewHolder.indexTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.indexTextView.setVisibility(View.GONE);
        }
        viewHolder.descTextView.setText(routeItem.desc);
        return convertView;
    }

    /**
     * Holds the row's child views so a recycled row skips the view lookups.
     */
    private class ViewHolder {
        ImageView iconImageView;
        TextView indexTextView;
        TextView descTextView;
    }
}
