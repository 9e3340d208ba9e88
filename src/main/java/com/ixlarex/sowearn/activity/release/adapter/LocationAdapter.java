/*
 * Lists location choices taken from a Baidu BDLocation. Row 0 is a fixed option to hide the
 * location, row 1 is the location's description, and each later row is one nearby point of
 * interest. The adapter returns no items or ids of its own, so callers must work from the row
 * position.
 */
package com.ixlarex.sowearn.activity.release.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.ixlarex.sowearn.R;

public class LocationAdapter extends BaseAdapter{

    private BDLocation mLocation;
    private Context mContext;
    private LayoutInflater mInflater;

    public LocationAdapter(Context context, BDLocation location) {
        this.mContext = context;
        this.mLocation = location;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Rows are the POI list size plus the two fixed rows, e.g. 3 POIs give 5 rows. Without a
        // location or a POI list the list is empty.
        int size = 0;
        if(null != mLocation && null != mLocation.getPoiList()) {
           size = mLocation.getPoiList().size() + 2;
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(null == convertView) {
            convertView = mInflater.inflate(R.layout.list_item_location, parent, false);
        }
        // The inflated item layout's root view is used directly as the text view.
        TextView view = (TextView)convertView;
        if(1 < position) {
            // Rows from 2 onward map to POI index position - 2, so row 2 shows the first POI.
            Poi p = mLocation.getPoiList().get(position - 2);
            view.setText(p.getName());
        } else if(0 == position) {
            view.setText("不显示位置");
        } else if(1 == position ) {
            view.setText(mLocation.getLocationDescribe());
        }
        return convertView;
    }
}
